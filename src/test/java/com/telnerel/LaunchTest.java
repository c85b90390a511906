/*
 * Tests app startup. The root activity reads its bundled config and shows its background, and the
 * first load fetches the app config and leads to login. A failed load offers a retry, and a later
 * offline load is answered from the cache. An uncaught exception is saved to a log file and posted
 * before reaching the handler that was there before. Tests that stop the content server restart it
 * in a finally block, so later tests find it running.
 */
package com.telnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ImageView;

import com.bradetro.prospecting.R;
import com.telnerel.activities.LoginActivity;
import com.telnerel.activities.RootActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ContentServer;

public class LaunchTest extends AppFlow {

    @Test
    public void rootActivityReadsItsConfigAndShowsTheLoadingBackground() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        assertEquals("demo-prospecting", app.Config.AppKey);
        assertEquals("https://api.presenter.example/apps/presenter/v1/load", app.Config.ServiceURL);
        ImageView background = views(root.getWindow().getDecorView(), ImageView.class).get(0);
        // Checks the drawable's resource id rather than its pixels.
        assertEquals(R.drawable.load_bg, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void launchLoadsTheConfigAndShowsLogin() throws Exception {
        launch();
        assertTrue(app.isLoginRequired);
        assertTrue(app.hasLandingScreen);
        assertEquals("selectmarket", app.landingScreenID);
        assertTrue(app.features.favorites);
        assertTrue(app.features.favoriteOverlay);
        // Screen configs come from the loaded config, and main's first parameter names the app
        // variable it sets.
        assertEquals("landingvalue", app.getScreenConfig("main").params.get(0).appVarName);
        assertNotNull(app.getScreenConfig("home"));
    }

    @Test
    public void withNoServerUnableToConnectShowsAndRetryLoadsAgain() throws Exception {
        AlertDialog alert;
        ContentServer.stop();
        try {
            Robolectric.buildActivity(RootActivity.class).setup();
            until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            alert = ShadowAlertDialog.getLatestAlertDialog();
            // The check runs inside try so that the server restarts even when the assertion fails.
            assertEquals("Unable to Connect", shadowOf(alert).getTitle().toString());
        } finally {
            ContentServer.start();
        }
        // The positive button retries, and with the server running again the load succeeds and
        // login opens.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(LoginActivity.class);
    }

    @Test
    public void afterOneGoodLoadAnOfflineLoadIsAnsweredFromTheCache() throws Exception {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        next(LoginActivity.class);
        ContentServer.stop();
        try {
            // A second load with the server stopped; no error dialog appears, because the cached
            // copy is used.
            app.loadApplication(root);
            next(LoginActivity.class);
        } finally {
            ContentServer.start();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheLogFolderAndPostedThenEndsTheProcess() throws Exception {
        app.initApplication();
        // Stands for the platform's handler, which ends the process.
        List<Throwable> ended = new ArrayList<>();
        // Set before the app's handler is installed, so the app's handler has a previous handler
        // to pass the crash on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> ended.add(e));
        app.setExceptionHandler();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash on a background thread");
        });
        thread.start();
        // join makes sure the handler has finished writing and posting before the checks run.
        thread.join();

        File[] logs = new File(Environment.getExternalStorageDirectory(), "logs")
                .listFiles((dir, name) -> name.endsWith("_stacktrace.txt"));
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("crash on a background thread"));
        // The last posted entry is the one from this crash.
        Map<String, String> posted = ContentServer.errorLogs.get(ContentServer.errorLogs.size() - 1);
        assertEquals("demo-prospecting", posted.get("appkey"));
        assertTrue(posted.get("stacktrace").contains("crash on a background thread"));
        assertEquals("crash on a background thread", ended.get(0).getMessage());
    }
}
