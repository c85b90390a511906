/*
 * Base class for the end-to-end tests, which drive the real app under Robolectric from launch
 * through login and market choice. Phone hosts the activities and reports the intents the app
 * starts, and ContentServer answers the app's requests. Work runs on background AsyncTasks, so
 * helpers poll a condition through Phone.waitFor with a 15-second limit. next() pairs with
 * Phone.nextStarted() to follow each screen the app opens. The view finders walk the window's view
 * tree depth first, so tests can find widgets by type or by shown text.
 */
package com.telnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnerel.activities.LoginActivity;
import com.telnerel.activities.RootActivity;
import com.telnerel.activities.SelectMarketActivity;
import com.telnerel.activities.TabViewActivity;
import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.appbuilder.ui.DocumentGrid;
import com.telnerel.appbuilder.ui.DocumentGridItem;
import com.telnerel.table.TableRow;
import com.telnerel.table.TableView;
import com.telnerel.ui.IconButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ContentServer;
import stubs.Phone;

/**
 * Runs the app as the phone stand-in does, against the content server stand-in, with the demo
 * app's account and markets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {

    /** The content server stand-in's file folder. */
    protected static final String FILES = ContentServer.BASE + "/files";

    /**
     * Set anew before each test from Robolectric's application.
     */
    protected TelnerelApplication app;
    /** The controller of the activity that next() brought up last. */
    protected ActivityController<? extends Activity> controller;

    @BeforeClass
    public static void startHost() throws Exception {
        // Started once for the class, before any test starts the app.
        Phone.host();
    }

    /** Each test starts with the app's files on external storage gone, as on a new phone. */
    @Before
    public void setUpApp() {
        // Passing false keeps the storage root itself and removes only what is inside it.
        delete(Environment.getExternalStorageDirectory(), false);
        app = (TelnerelApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Waits for the app's background tasks to end, so that none posts to the main thread after
     * the test, where the next test's start would run it without an application. The crash
     * handler that the app installed goes too, as it would with the app's process, so that the
     * next test's app does not hand crashes on to it.
     */
    @After
    public void finishTasks() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls until no pool thread is running and nothing is queued, which means every task has
        // ended.
        until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        // Children go before their folder, since a folder that still holds files cannot be
        // deleted; listFiles gives null for a plain file, which ends the recursion.
        if (children != null) for (File child : children) delete(child, true);
        if (self) file.delete();
    }

    /** Waits for the app to start an activity, checks that it is of type, and brings it up. */
    protected <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = nextIntent();
        // Compares class names, so the test fails here when the app went to a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        controller = Phone.bringUp(intent);
        return type.cast(controller.get());
    }

    protected Intent nextIntent() throws Exception {
        Intent[] found = new Intent[1];
        // The one-element array lets the lambda pass the found intent out, because a lambda cannot
        // assign a local variable.
        until(() -> (found[0] = Phone.nextStarted()) != null);
        return found[0];
    }

    protected void until(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", Phone.waitFor(condition, 15000));
    }

    protected LoginActivity launch() throws Exception {
        // setup() runs create, start and resume, so the root activity begins loading and later
        // starts the login screen.
        Robolectric.buildActivity(RootActivity.class).setup();
        return next(LoginActivity.class);
    }

    /** Fills the login form and presses Log In. */
    protected void logIn(LoginActivity login, String site, String code) {
        // Relies on form order: the first EditText is the site field and the second is the code
        // field.
        List<EditText> fields = views(login.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(site);
        fields.get(1).setText(code);
        button(login.getWindow().getDecorView(), "Log In").performClick();
    }

    protected SelectMarketActivity loggedIn() throws Exception {
        logIn(launch(), "bradetro", "4417");
        return next(SelectMarketActivity.class);
    }

    /** Logs in and chooses the market whose row shows label. */
    protected TabViewActivity market(String label) throws Exception {
        SelectMarketActivity markets = loggedIn();
        View root = markets.getWindow().getDecorView();
        // Markets arrive from the server after the screen appears, so the label is waited for; its
        // parent is the row that takes the tap.
        until(() -> text(root, label) != null);
        ((View) text(root, label).getParent()).performClick();
        return next(TabViewActivity.class);
    }

    /** Waits until the activity shows text. */
    protected void untilShown(Activity activity, String text) throws InterruptedException {
        until(() -> text(activity.getWindow().getDecorView(), text) != null);
    }

    /** Waits for an alert other than a progress dialog and returns its message. */
    protected String alertMessage() throws InterruptedException {
        // Progress dialogs are alert dialogs too, so they are skipped to reach one that carries a
        // message.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The document grid's item whose label attribute is label. */
    protected static DocumentGridItem gridItem(DocumentGrid grid, String label) {
        for (DocumentGridItem item : views(grid, DocumentGridItem.class)) {
            // Throws rather than returning null, so a missing item fails with its label in the
            // message.
            if (item.DATA.getAttribute("label").equals(label)) return item;
        }
        throw new AssertionError("no item " + label);
    }

    /** Taps the toolbar button that shows label. */
    protected static void tapToolbar(View root, String label) {
        for (IconButton button : views(root, IconButton.class)) {
            if (text(button, label) != null) {
                button.performClick();
                return;
            }
        }
        fail("no toolbar button " + label);
    }

    /** The position of the table row whose label attribute is label. */
    protected static int row(TableView table, String label) {
        for (int i = 0; i < table.getAdapter().getCount(); i++) {
            // Reads the row models from the adapter rather than views, so rows that are scrolled
            // off screen are still found.
            if (label.equals(((TableRow) table.getAdapter().getItem(i)).data.getAttribute("label"))) return i;
        }
        throw new AssertionError("no row " + label);
    }

    protected static void tapRow(TableView table, String label) {
        // A null view with the position fires the table's item click listener as a tap would.
        table.performItemClick(null, row(table, label), 0);
    }

    /** Scrolls the table to the row at position and returns its view. */
    protected View rowView(TableView table, int position) throws InterruptedException {
        table.setSelection(position);
        // Only visible rows have child views, so the child index is the position minus the first
        // visible position; position 9 with row 4 first visible is child 5.
        until(() -> position >= table.getFirstVisiblePosition() && position <= table.getLastVisiblePosition());
        return table.getChildAt(position - table.getFirstVisiblePosition());
    }

    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root is added first when it matches, then children depth first, so results come in
        // layout order.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(views(group.getChildAt(i), type));
        }
        return found;
    }

    /** The text view that shows text, or null. */
    public static TextView text(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            // Matches the whole text exactly, and Buttons are TextViews, so they are found too.
            if (text.equals(view.getText().toString())) return view;
        }
        return null;
    }

    public static Button button(View root, String label) {
        TextView view = text(root, label);
        assertNotNull("no " + label, view);
        // The cast fails if the matching view is a plain label rather than a button.
        return (Button) view;
    }
}
