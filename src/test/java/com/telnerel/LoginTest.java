/*
 * Drives the login screen through its real activities: each test launches the login activity,
 * enters a site name and activation code, and checks what follows. The outcomes checked are the
 * app's shared variables after a good login, an alert with the server's text, nothing sent for an
 * empty field, remembered values on a fresh launch, and the market list that leads to the tab
 * screen. The AppFlow helpers hand back the next started activity, so a test that expects
 * navigation asserts its class and one that expects none asserts that nothing was started.
 */
package com.telnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telnerel.activities.LoginActivity;
import com.telnerel.activities.SelectMarketActivity;
import com.telnerel.activities.TabViewActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.Phone;

public class LoginTest extends AppFlow {

    @Test
    public void theRightSiteAndCodeSetTheAppVarsAndMoveOnToTheMarkets() throws Exception {
        loggedIn();
        assertTrue(app.isLoggedIn);
        assertEquals("Dana Reyes", app.Vars.getValue("rep.name"));
        assertEquals("R-1001", app.Vars.getValue("rep.id"));
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() throws Exception {
        // A wrong code still reaches the server; the test expects the reply's message shown word
        // for word in the alert and no screen started after it.
        logIn(launch(), "bradetro", "1234");
        assertEquals("The site name or activation code is not valid.", alertMessage());
        assertNull(Phone.nextStarted());
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        logIn(launch(), "bradetro", "");
        // The checks come after settling, so work that is still pending cannot hide a dialog or a
        // started screen.
        Phone.settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(Phone.nextStarted());
    }

    @Test
    public void rememberMeFillsBothFieldsOnTheNextStart() throws Exception {
        LoginActivity login = launch();
        // The only check box on the login screen is taken as the remember-me box; it must be
        // checked before logging in for the next launch to fill the fields.
        views(login.getWindow().getDecorView(), CheckBox.class).get(0).setChecked(true);
        logIn(login, "bradetro", "4417");
        next(SelectMarketActivity.class);

        // A second login activity built from scratch can only fill its fields from what was
        // stored, read in screen order: site name first, then code.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<EditText> fields = views(again.getWindow().getDecorView(), EditText.class);
        assertEquals("bradetro", fields.get(0).getText().toString());
        assertEquals("4417", fields.get(1).getText().toString());
    }

    @Test
    public void theMarketListShowsTheOptionsAndATapLoadsThatMarketsTabs() throws Exception {
        SelectMarketActivity markets = loggedIn();
        View root = markets.getWindow().getDecorView();
        // The market names arrive asynchronously, so the test waits until one is on screen before
        // reading the list.
        until(() -> text(root, "Canada") != null);
        assertNotNull(text(root, "United States"));

        ((View) text(root, "Canada").getParent()).performClick();
        TabViewActivity tabs = next(TabViewActivity.class);
        assertEquals("ca", app.Vars.getValue("landingvalue"));
        // The Media tab is for the United States only.
        assertEquals(10, tabs.tabCount);
        assertNull(text(tabs.getWindow().getDecorView(), "Media"));
    }
}
