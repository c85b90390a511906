/*
 * Stand-in for the phone that hosts the app: under Robolectric it does the host's part and no
 * more. It starts the content server stand-in, launches the manifest's launcher activity, brings
 * up each activity that the app starts with the app's own intent, runs the main looper until the
 * app waits for a person, and prints each screen's activity with a picture of it in
 * target/screens/. Run by `mvn test -Dtest=Phone`; the tests use its helpers too.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    private static boolean contentAsStreams;

    /** Starts the launcher and follows the app until it waits for a person. */
    @Test
    public void start() throws Exception {
        host();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        Intent intent = launch.setClassName(app, found.get(0).activityInfo.name);
        int screen = 0;
        while (intent != null) {
            Activity activity = bringUp(intent).get();
            settle();
            String name = activity.getClass().getSimpleName();
            System.out.println(name);
            File picture = picture(activity, String.format("%02d_%s.png", ++screen, name));
            System.out.println("  " + picture);
            intent = nextStarted();
        }
    }

    /**
     * Starts the content server, and gives URL contents as a phone does: as a stream, where the
     * JDK would turn an image into a desktop ImageProducer.
     */
    public static synchronized void host() throws Exception {
        ContentServer.start();
        if (!contentAsStreams) {
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
            contentAsStreams = true;
        }
    }

    /** Brings up the activity that intent names, as the host does when the app starts one. */
    public static ActivityController<? extends Activity> bringUp(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The next activity that the app asked to start, or null. */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Runs the main looper until condition holds; false after timeoutMillis. The app's clock moves
     * on with the time that passes, as a phone's does, so its animations play.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until it has stayed idle for half a second (ten seconds at most). */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 25 && System.currentTimeMillis() < end) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    /** Draws the activity's window into a PNG under target/screens. */
    public static File picture(Activity activity, String fileName) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = root.getHeight() > 0 ? root.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("stubs.screens", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
