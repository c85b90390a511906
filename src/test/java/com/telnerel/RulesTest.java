/*
 * Checks, with no activity on screen, the parsing and lookup rules that the screen code builds on.
 * Each test builds its objects straight from short XML strings through XLib.loadXML and asserts on
 * their fields and lookups. The service and library tests first run app.initApplication(), so that
 * the configured service URL and the library manager are in place before they are used.
 */
package com.telnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.telnerel.appbuilder.ScreenBuilder;
import com.telnerel.data.ActionInfo;
import com.telnerel.data.DataService;
import com.telnerel.data.DataServiceResult;
import com.telnerel.data.Form;
import com.telnerel.data.ParamList;
import com.telnerel.data.ScreenDelegate;
import com.telnerel.data.ScreenInfo;
import com.telnerel.data.XLib;
import com.telnerel.events.EventListenerList;
import com.telnerel.events.TelnerelEvent;
import com.telnerel.events.TelnerelEventListener;
import com.telnerel.table.TableInfo;
import com.telnerel.theme.IconButtonStyle;
import com.telnerel.theme.TableViewStyle;
import com.telnerel.theme.ThemeConfig;
import com.telnerel.theme.ToolbarStyle;
import com.telnerel.util.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Element;

/** The rules that the screens rest on: values from attributes, actions, styles, forms and replies. */
public class RulesTest extends AppFlow {

    @Test
    public void attributeValuesParseColoursAlphasBooleansAndParams() {
        // A colour may carry an alpha after a dot as a percentage: .70 gives 0.70 × 255 = 178.5,
        // kept as 178, and the RGB part is unchanged.
        assertEquals(Color.argb(178, 255, 255, 255), Functions.getColor("#FFFFFF.70", 0));
        // Six hex digits without a hash read as an opaque colour, and text that is not a colour
        // returns the default passed in, here 7.
        assertEquals(0xFFFF0000, Functions.getColor("FF0000", 0));
        assertEquals(7, Functions.getColor("not a colour", 7));
        // Alpha strings are percentages scaled into 0 to 1, and anything above 100 is capped at
        // 1.0, as "250" shows.
        assertEquals(0.7f, Functions.getAlpha("70"), 0.0001f);
        assertEquals(1.0f, Functions.getAlpha("250"), 0.0001f);
        // Only "true" counts as true here, so "yes" is false; the two-argument form gives true for
        // an unrecognised word when true is passed as its default.
        assertTrue(Functions.getBool("true"));
        assertFalse(Functions.getBool("yes"));
        assertTrue(Functions.getBool("maybe", true));
        // A value with a bar holds a choice per orientation, and landscape gets the part after the
        // bar.
        assertEquals("b", Functions.getValueForOrientation("a|b", "landscape"));
        // Sizes format with one decimal place and a unit, so 1500 bytes shows as "1.5 kB".
        assertEquals("1.5 kB", Functions.formatFileSize(1500));

        // Pairs split at the first equals sign only, so b keeps "c=d"; the pair with an empty name
        // and the bare word without an equals sign are dropped, leaving two entries.
        ParamList params = ParamList.getFromString("a=1,b=c=d,=x,plain", ",");
        assertEquals(2, params.size());
        assertEquals("c=d", params.get("b"));
    }

    @Test
    public void actionsTakeSharedDefaultsThenTheItemsOwnAttributesAndServerData() {
        // The delegate does nothing; the screen only serves as the holder of the actions its reply
        // declares.
        ScreenInfo screen = new ScreenInfo(new ScreenDelegate() {
            public void onScreenResult(DataServiceResult result) {
            }

            public void onScreenError(DataServiceResult result) {
            }
        }, null, app);
        Element reply = XLib.loadXML("<response status=\"ok\"><screen><actions>"
                + "<action id=\"open\" action=\"open.flexview\" screencode=\"contacts\" module=\"crm\" screenparams=\"a=1\"/>"
                + "</actions></screen></response>");
        DataServiceResult result = new DataServiceResult();
        result.ok = true;
        result.root = reply;
        // Feeding a reply by hand through onReLoadResult registers the shared action "open" on the
        // screen without a network call.
        screen.onReLoadResult(result);

        // A row naming "open" starts from the shared action and then applies its own attributes:
        // screencode becomes "contact", module stays "crm", and the screen params merge, a=1 from
        // the shared action and b=2 from the row.
        ActionInfo shared = ActionInfo.getAction(screen, XLib.loadXML("<row action=\"open\" screencode=\"contact\" screenparams=\"b=2\"/>"));
        assertEquals("open.flexview", shared.action);
        assertEquals("contact", shared.screenCode);
        assertEquals("crm", shared.moduleID);
        assertEquals("1", shared.screenParams.get("a"));
        assertEquals("2", shared.screenParams.get("b"));

        // A command attribute stands in for the action name, data children become vars, and a data
        // child named screencode also sets the screen code.
        ActionInfo command = ActionInfo.getAction(screen, XLib.loadXML("<action command=\"mytools.send.finish\">"
                + "<data name=\"message\" value=\"Sent\"/><data name=\"screencode\" value=\"home\"/></action>"));
        assertEquals("mytools.send.finish", command.action);
        assertEquals("Sent", command.vars.get("message"));
        assertEquals("home", command.screenCode);
        // An element with neither an action nor a command yields null, not an empty action.
        assertNull(ActionInfo.getAction(screen, XLib.loadXML("<row label=\"plain\"/>")));
    }

    @Test
    public void stylesFallBackToTheirDefaultsAndTapColoursToTheirColours() {
        ThemeConfig theme = new ThemeConfig();
        theme.InitXML(XLib.loadXML("<theme><style type=\"tableview\" name=\"default\"><row labelcolor=\"#FF112233\"/></style>"
                + "<style type=\"toolbar\" name=\"dark\"><button><label color=\"#FF445566\"/></button></style></theme>"));
        // An empty style name falls back to the type's "default" style, so the label colour comes
        // from the XML.
        assertEquals(0xFF112233, ((TableViewStyle) theme.getStyle("tableview", "")).labelColor);
        // A type with no styles gives null even when the default name is asked for.
        assertNull(theme.getStyle("unknown", "default"));
        // An undefined name of a known type returns the same object on both calls.
        assertSame(theme.getStyle("tableview", "other"), theme.getStyle("tableview", "other"));
        IconButtonStyle button = ((ToolbarStyle) theme.getStyle("toolbar", "dark")).button;
        // The toolbar button sets no tap colour, so its tap colour takes its label colour.
        assertEquals(0xFF445566, button.labelTapColor);
    }

    @Test
    public void layoutParamsAndTableReuseTypesFollowTheScreenData() {
        View view = new View(app);
        // The spec is width, height, weight and gravity, comma separated; "fill" becomes
        // MATCH_PARENT and "wrap" WRAP_CONTENT.
        ScreenBuilder.setLinearLayoutParams(view, "fill,wrap,1,right");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, params.height);
        assertEquals(1f, params.weight, 0f);
        assertEquals(Gravity.RIGHT, params.gravity);

        app.themeConfig = new ThemeConfig();
        ScreenInfo screen = new ScreenInfo(null, null, app);
        TableInfo table = new TableInfo(app, screen);
        // A spacer or divider without a height is built all the same.
        table.addDataXML(XLib.loadXML("<tableview><rows><row type=\"label\"/><row type=\"label\"/>"
                + "<row type=\"form.text\" name=\"a\"/><row type=\"text\" text=\"t\" label=\"l\"/>"
                + "<row type=\"spacer\"/><row type=\"divider\"/></rows></tableview>"));
        // Rows of the same type share a view type so their views can be reused: both labels map to
        // 1, the form text field to 2 and the text row to 3.
        assertEquals(1, table.getItemViewType(0));
        assertEquals(1, table.getItemViewType(1));
        assertEquals(2, table.getItemViewType(2));
        assertEquals(3, table.getItemViewType(3));
        // All six rows are counted, the spacer and divider included.
        assertEquals(6, table.getCount());
    }

    @Test
    public void formFieldsKeepOneFieldANameAndTakeTheirStartValues() {
        Form form = new Form();
        form.initData(XLib.loadXML("<formdata><field name=\"goal\"><value>12</value></field>"
                + "<field name=\"goal\"/><field name=\"\"><value>x</value></field>"
                + "<field name=\"note\"><value/></field></formdata>"));
        // The second "goal" neither replaces nor adds to the first, and the field with an empty
        // name is skipped, leaving goal and note.
        assertEquals(2, form.fields.size());
        assertEquals("12", form.getField("goal").getValue());
        // An empty value element gives an empty string, not null.
        assertEquals("", form.getField("note").getValue());
        // For a known name getFieldOrCreate returns the existing field instead of adding another.
        assertSame(form.getField("goal"), form.getFieldOrCreate("goal"));
        // Indented XML holds white space between its elements.
        assertEquals(2, XLib.getChildNodes(XLib.loadXML("<formdata>\n  <field/>\n  <field/>\n</formdata>")).size());
    }

    @Test
    public void listenersAreFoundWhateverTheCaseOfTheirEventNameAndMayLeaveWhileHearing() {
        EventListenerList listeners = new EventListenerList();
        List<String> heard = new ArrayList<>();
        TelnerelEventListener once = new TelnerelEventListener() {
            public void onEvent(TelnerelEvent event) {
                heard.add("once");
                // The listener removes itself from inside its own callback, so dispatch must cope
                // with the list changing while it is walked.
                listeners.remove("News.*", this);
            }
        };
        TelnerelEventListener other = new TelnerelEventListener() {
            public void onEvent(TelnerelEvent event) {
                heard.add("other");
            }
        };
        listeners.add("News.*", once);
        // Adding the same listener twice leaves it registered once, since "once" is heard a single
        // time.
        listeners.add("News.*", once);
        listeners.add("News.*", other);
        // The first dispatch reaches both listeners and "once" removes itself; the second reaches
        // only "other", giving once, other, other.
        listeners.dispatchEvent(this, new TelnerelEvent("News.item"));
        listeners.dispatchEvent(this, new TelnerelEvent("News.item"));
        assertEquals(Arrays.asList("once", "other", "other"), heard);
    }

    @Test
    public void serviceRepliesTellOkErrorsForThePersonAndFaults() {
        // The service URL used below comes from the app's configuration, read after
        // initApplication.
        app.initApplication();
        DataService service = new DataService(app);
        // An unknown app key gets a reply with status "error" whose first error is marked to be
        // shown to the person.
        service.setValue("appkey", "nobody");
        DataServiceResult error = service.sendToURLSynchronous(app.Config.ServiceURL);
        assertFalse(error.ok);
        assertEquals("error", error.status);
        assertEquals("Unknown application key.", error.firstError.message);
        assertTrue(error.firstError.displayToUser);

        // With a known key the reply is ok and its data element is exposed as data.
        service.setValue("appkey", "demo-prospecting");
        DataServiceResult ok = service.sendToURLSynchronous(app.Config.ServiceURL);
        assertTrue(ok.ok);
        assertEquals("data", ok.data.getNodeName());

        // An address with no service behind it gives status "fault", kept apart from an "error"
        // the server sent.
        DataServiceResult missing = new DataService(app).sendToURLSynchronous("https://api.presenter.example/nothing");
        assertFalse(missing.ok);
        assertEquals("fault", missing.status);
    }

    @Test
    public void libraryItemsStayInsideTheLibraryFolder() {
        app.initApplication();
        Element data = XLib.loadXML("<item><download datafilename=\"a.pdf\"><url>u</url></download></item>");
        // A name that climbs out of the library folder with ".." is refused with null, and a path
        // that climbs back out of an accepted item loads nothing.
        assertNull(app.libraryManager.addLibraryItemXML("../outside", data));
        assertNull(app.libraryManager.addLibraryItemXML("inside", data).loadFileFromPath("../../x"));
    }
}
