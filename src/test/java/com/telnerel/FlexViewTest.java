/*
 * Tests the server-defined flex screens. The Home tab shows a table of typed rows, and its form
 * posts values and loads them again. A contact form checks for a required name and returns a
 * result to its parent, which reloads. Rows and toolbar buttons close a screen, cancel it, go back
 * to the tabs, or ask a screen to reload now or when it next appears. Each step waits for text
 * from the server's screen data, because content loads asynchronously.
 */
package com.telnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnerel.activities.FlexViewActivity;
import com.telnerel.activities.TabViewActivity;
import com.telnerel.table.ButtonListRow;
import com.telnerel.table.DividerRow;
import com.telnerel.table.FormSelectRow;
import com.telnerel.table.FormTextRow;
import com.telnerel.table.InfoRow;
import com.telnerel.table.LabelRow;
import com.telnerel.table.SectionTitleRow;
import com.telnerel.table.SpacerRow;
import com.telnerel.table.TableView;
import com.telnerel.table.TextRow;
import com.telnerel.table.ValueRow;
import com.telnerel.ui.FlexView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FlexViewTest extends AppFlow {

    /** Logs in, opens the United States market and waits for the Home tab's screen. */
    private TabViewActivity home() throws Exception {
        TabViewActivity tabs = market("United States");
        // The welcome text appears only once the Home screen's data has arrived.
        untilShown(tabs, "Welcome, Dana Reyes");
        return tabs;
    }

    /** From the Home tab, opens the Contacts screen through the toolbar. */
    private FlexViewActivity contacts(TabViewActivity tabs) throws Exception {
        tapToolbar(tabs.getWindow().getDecorView(), "Contacts");
        FlexViewActivity contacts = next(FlexViewActivity.class);
        // Waiting for a row label makes sure the Contacts screen has loaded before the caller taps
        // anything.
        untilShown(contacts, "Back to the tabs");
        return contacts;
    }

    private static TableView table(Activity activity) {
        return views(activity.getWindow().getDecorView(), TableView.class).get(0);
    }

    private static boolean loading(Activity activity) {
        // The loading text shows while a screen fetches its data, so its presence marks a reload
        // in progress.
        return text(activity.getWindow().getDecorView(), "Loading...") != null;
    }

    @Test
    public void aFlexViewTabShowsItsToolbarAndARowOfEachType() throws Exception {
        TabViewActivity tabs = home();
        TableView table = table(tabs);
        List<Class<?>> types = new ArrayList<>();
        // Collects the row model classes in adapter order.
        for (int i = 0; i < table.getAdapter().getCount(); i++) types.add(table.getAdapter().getItem(i).getClass());
        // The contacts that other tests post follow these rows.
        assertEquals(Arrays.asList(SectionTitleRow.class, LabelRow.class, InfoRow.class, ValueRow.class, TextRow.class,
                SpacerRow.class, DividerRow.class, FormTextRow.class, FormSelectRow.class, ButtonListRow.class,
                LabelRow.class, LabelRow.class), types.subList(0, 12));
        View root = tabs.getWindow().getDecorView();
        assertNotNull(text(root, "Dana Reyes"));
        assertNotNull(text(root, "us"));
        assertNotNull(text(root, "Follow up within two days.\nPeople remember you."));
        // Row 9 is the button list row, and its two text views are its buttons.
        assertEquals(2, views(rowView(table, 9), TextView.class).size());
    }

    @Test
    public void homeFormPostsItsValuesShowsTheFinishMessageAndLoadsThemAgain() throws Exception {
        TabViewActivity tabs = home();
        TableView table = table(tabs);
        // By the row order checked above, row 7 is the text field and row 8 is the select.
        views(rowView(table, 7), EditText.class).get(0).setText("12");
        Spinner focus = views(rowView(table, 8), Spinner.class).get(0);
        focus.setSelection(1);
        // The spinner's choice reaches the form model asynchronously, so the test waits for the
        // field to read the second option before saving.
        until(() -> app.getScreenID("home").form.getField("focus").getValue().equals("follow"));
        text(rowView(table, 9), "Save").performClick();

        Intent finish = nextIntent();
        assertEquals(TabViewActivity.class.getName(), finish.getComponent().getClassName());
        // The finish action arrives at the tabs as a new intent, and the tabs then show the finish
        // message.
        tabs.onNewIntent(finish);
        assertEquals("Goal of 12 saved.", alertMessage());
        // The application, which is no activity, goes back to the tabs the same way.
        app.runMyToolsFinishAction();
        assertEquals(TabViewActivity.class.getName(), nextIntent().getComponent().getClassName());

        // A fresh tabs activity loads Home again, so the values it shows must come back from the
        // server.
        TabViewActivity again = Robolectric.buildActivity(TabViewActivity.class).setup().get();
        untilShown(again, "Welcome, Dana Reyes");
        TableView loaded = table(again);
        assertEquals("12", views(rowView(loaded, 7), EditText.class).get(0).getText().toString());
        assertEquals(1, views(rowView(loaded, 8), Spinner.class).get(0).getSelectedItemPosition());
    }

    @Test
    public void aContactFormNeedsItsNameAndOnceSavedTheParentReloadsWithIt() throws Exception {
        FlexViewActivity contacts = contacts(home());
        tapToolbar(contacts.getWindow().getDecorView(), "New");
        FlexViewActivity form = next(FlexViewActivity.class);
        untilShown(form, "Interest");
        TableView table = table(form);
        // The form shows what was last posted to it.
        views(rowView(table, 0), EditText.class).get(0).setText("");

        tapToolbar(form.getWindow().getDecorView(), "Save");
        // Validation stops the save, so the form stays open for the next input.
        assertEquals("Name is required.", alertMessage());

        views(rowView(table, 0), EditText.class).get(0).setText("Lee Park");
        views(rowView(table, 1), EditText.class).get(0).setText("lee@example.com");
        tapToolbar(form.getWindow().getDecorView(), "Save");
        until(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The result is handed to the parent through its shadow, and the parent then reloads and
        // lists the new contact.
        shadowOf(contacts).receiveResult(form.getIntent(), Activity.RESULT_OK,
                shadowOf(form).getResultIntent());
        untilShown(contacts, "Lee Park");
        assertNotNull(text(contacts.getWindow().getDecorView(), "lee@example.com"));
    }

    @Test
    public void aFormOpenedFromATabClosesAndTheTabReloadsWithWhatWasPosted() throws Exception {
        TabViewActivity tabs = home();
        tapRow(table(tabs), "New contact");
        FlexViewActivity form = next(FlexViewActivity.class);
        untilShown(form, "Interest");
        views(rowView(table(form), 0), EditText.class).get(0).setText("Kim Lau");
        tapToolbar(form.getWindow().getDecorView(), "Save");
        until(form::isFinishing);

        shadowOf((Activity) tabs).receiveResult(form.getIntent(), Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // The tab reloads at once when the form's result arrives, so the loading text shows
        // immediately.
        assertTrue(loading(tabs));
        untilShown(tabs, "Welcome, Dana Reyes");
        TableView table = table(tabs);
        // The row is found by its label in the model and then scrolled into view to check its
        // text.
        assertNotNull(text(rowView(table, row(table, "Kim Lau")), "Kim Lau"));
    }

    @Test
    public void contactsRowsCloseCancelGoHomeAndAskAnotherScreenToReload() throws Exception {
        TabViewActivity tabs = home();
        FlexViewActivity contacts = contacts(tabs);
        FlexView home = views(tabs.getWindow().getDecorView(), FlexView.class).get(0);

        tapRow(table(contacts), "Refresh Home later");
        // The reload flag is set on the Home screen while Contacts stays in front.
        assertTrue(home.screen.needsReload);
        tapRow(table(contacts), "Back to the tabs");
        Intent back = nextIntent();
        assertEquals(TabViewActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP asks for the screens above the tabs to be dropped.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        tapToolbar(contacts.getWindow().getDecorView(), "Close");
        assertTrue(contacts.isFinishing());

        FlexViewActivity other = contacts(tabs);
        tapRow(table(other), "Cancel");
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void reloadLaterWaitsForTheViewToAppearAndTheToolbarReloadsAtOnce() throws Exception {
        TabViewActivity tabs = home();
        // Saved now because controller is replaced whenever next() brings up another screen.
        org.robolectric.android.controller.ActivityController<?> tabsController = controller;
        tapRow(table(tabs), "Refresh when I come back");
        // Reload-later does nothing while the view stays shown; a pause and resume, as on coming
        // back, sets it off.
        assertFalse(loading(tabs));
        tabsController.pause().resume();
        assertTrue(loading(tabs));
        untilShown(tabs, "Welcome, Dana Reyes");

        tapToolbar(tabs.getWindow().getDecorView(), "Refresh");
        assertTrue(loading(tabs));
        untilShown(tabs, "Welcome, Dana Reyes");
    }
}
