/*
 * Exercises the tab screen of a chosen market end to end. It covers the theme's colours on the tab
 * bar, labels that brighten when their tab is chosen, command tabs that log out, restart or return
 * to the markets, the More tab for tabs beyond the bar, document lists that start viewer
 * activities with file URLs, web and feed tabs, image layout, and an image load cut short. Most
 * tests start from market(...), which leaves them on that market's tab activity; the rest build
 * tab data by hand after initApplication and a blank theme. Viewers are checked through the
 * intents they start, read back with nextIntent, and asynchronous loads are waited on with until.
 */
package com.telnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telnerel.activities.LoginActivity;
import com.telnerel.activities.MoreViewActivity;
import com.telnerel.activities.PDFViewActivity;
import com.telnerel.activities.RootActivity;
import com.telnerel.activities.SelectMarketActivity;
import com.telnerel.activities.TabViewActivity;
import com.telnerel.activities.VideoPlayerActivity;
import com.telnerel.activities.WebViewActivity;
import com.telnerel.appbuilder.ui.BannerImageView;
import com.telnerel.appbuilder.ui.DocumentGrid;
import com.telnerel.appbuilder.ui.DocumentList;
import com.telnerel.appbuilder.ui.FeedView;
import com.telnerel.appbuilder.ui.MoreTabsView;
import com.telnerel.data.XLib;
import com.telnerel.presenter.R;
import com.telnerel.theme.ThemeConfig;
import com.telnerel.ui.ImageDrawable;
import com.telnerel.ui.TabIcon;
import com.telnerel.ui.WebImage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.w3c.dom.Element;

public class TabViewTest extends AppFlow {

    @Test
    public void tabsShowTheirLabelsAndIconsInTheThemeAndChoosingOneBuildsItsContent() throws Exception {
        TabViewActivity tabs = market("United States");
        TabHost host = tabs.getTabHost();
        // The United States market has eleven tabs, the Media tab among them.
        assertEquals(11, host.getTabWidget().getTabCount());
        assertEquals(0xFF22313F, ((ColorDrawable) host.getTabWidget().getBackground()).getColor());
        assertEquals(0xFFEEF3F6, ((ColorDrawable) tabs.findViewById(R.id.tabBackgroundView).getBackground()).getColor());

        TabIcon home = (TabIcon) host.getTabWidget().getChildTabViewAt(0);
        TabIcon library = (TabIcon) host.getTabWidget().getChildTabViewAt(1);
        assertEquals("Home", views(home, TextView.class).get(0).getText().toString());
        // The chosen tab's label is opaque white, and the others are a dimmer white with alpha
        // 0xB3.
        assertEquals(0xFFFFFFFF, views(home, TextView.class).get(0).getCurrentTextColor());
        assertEquals(0xB3FFFFFF, views(library, TextView.class).get(0).getCurrentTextColor());
        WebImage icon = views(library, WebImage.class).get(0);
        // The icon loads asynchronously; the test waits for it so the tap below runs on a finished
        // tab.
        until(icon::isLoaded);

        // Tapping swaps the colours, so library turns bright and home dims, and the library tab's
        // content is a document grid.
        library.performClick();
        assertTrue(host.getCurrentView() instanceof DocumentGrid);
        assertEquals(0xFFFFFFFF, views(library, TextView.class).get(0).getCurrentTextColor());
        assertEquals(0xB3FFFFFF, views(home, TextView.class).get(0).getCurrentTextColor());
    }

    @Test
    public void commandTabsLogOutAfterAskingRestartAndReturnToTheMarkets() throws Exception {
        TabViewActivity tabs = market("United States");
        // Tab 8 asks before logging out; confirming starts the login activity and finishes the tab
        // screen.
        tabs.getTabHost().setCurrentTab(8);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to log out?", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(LoginActivity.class);
        assertTrue(tabs.isFinishing());

        // Each command runs on a fresh tab activity because the earlier one is finishing; tab 9
        // starts the root activity and tab 10 goes back to the markets.
        tabs = Robolectric.buildActivity(TabViewActivity.class).setup().get();
        tabs.getTabHost().setCurrentTab(9);
        next(RootActivity.class);

        tabs = Robolectric.buildActivity(TabViewActivity.class).setup().get();
        tabs.getTabHost().setCurrentTab(10);
        next(SelectMarketActivity.class);
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void theMoreTabListsTheTabsWithoutASlotAndShowsTheOneTapped() throws Exception {
        app.initApplication();
        app.themeConfig = new ThemeConfig();
        // Written with indentation, as a person writes XML.
        StringBuilder xml = new StringBuilder("<tabview>");
        for (int i = 0; i < 100; i++) {
            xml.append("<tab label=\"Tab ").append(i).append("\">\n  <content>\n    <linearlayout>\n      <listview><items>")
                    .append("<item type=\"pdf\" label=\"Document ").append(i).append("\" url=\"u\"/>")
                    .append("</items></listview>\n    </linearlayout>\n  </content>\n</tab>");
        }
        app.tabViewData = XLib.loadXML(xml.append("</tabview>").toString());
        TabViewActivity tabs = Robolectric.buildActivity(TabViewActivity.class).setup().get();
        TabHost host = tabs.getTabHost();
        // One hundred tabs give 99 slots on the bar: 98 tabs plus the More tab, which holds the
        // last two.
        assertEquals(99, host.getTabWidget().getTabCount());

        host.setCurrentTabByTag("more");
        MoreTabsView more = (MoreTabsView) host.getCurrentView();
        ListView list = views(more, ListView.class).get(0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Tab 98", list.getAdapter().getItem(0));
        assertEquals("Tab 99", list.getAdapter().getItem(1));

        // Position 1 is Tab 99, whose content is built inside the More view and counts as shown
        // once "Document 99" appears.
        list.performItemClick(null, 1, 0);
        until(() -> text(more, "Document 99") != null);
    }

    @Test
    public void moreViewActivityShowsTheComponentInItsTempVar() throws Exception {
        app.initApplication();
        Element list = XLib.loadXML("<listview><items><item type=\"webview\" label=\"Company Site\" url=\"u\"/></items></listview>");
        // The component reaches the activity as the id returned by app.addTempVar, put in the
        // intent; the activity is expected to find the element by that id and build a DocumentList
        // from it.
        Intent intent = new Intent(app, MoreViewActivity.class).putExtra("com.telnerel.moretabs.tempvar.id", app.addTempVar(list));
        MoreViewActivity activity = Robolectric.buildActivity(MoreViewActivity.class, intent).setup().get();
        assertEquals(1, views(activity.getWindow().getDecorView(), DocumentList.class).size());
        assertNotNull(text(activity.getWindow().getDecorView(), "Company Site"));
    }

    @Test
    public void documentListItemsStartTheirViewersWithTheirUrls() throws Exception {
        TabViewActivity tabs = market("United States");
        // Tab 2 lists a video, a pdf and a web page, in that order; each tap starts the matching
        // viewer with the file URL under that viewer's own extra key.
        tabs.getTabHost().setCurrentTab(2);
        ListView list = views(tabs.getTabHost().getCurrentView(), ListView.class).get(0);

        list.performItemClick(null, 0, 0);
        Intent video = nextIntent();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(FILES + "/intro.mp4", video.getStringExtra("com.telnerel.video.URL"));
        list.performItemClick(null, 1, 0);
        Intent pdf = nextIntent();
        assertEquals(PDFViewActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(FILES + "/pricelist.pdf", pdf.getStringExtra("com.telnerel.pdf.URL"));
        list.performItemClick(null, 2, 0);
        Intent web = nextIntent();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(FILES + "/welcome.html", web.getStringExtra("com.telnerel.webview.URL"));

        // Typed into, the list shows only the matching rows, and a tap opens the row tapped.
        list.setFilterText("Company");
        // Android list filtering runs off the main thread, so the test waits for the count to drop
        // to one; position 0 is then the filtered row, not the video.
        until(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals(WebViewActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void webTabsLoadTheirPagesAndTheFeedButtonsActOnIt() throws Exception {
        TabViewActivity tabs = market("United States");
        tabs.getTabHost().setCurrentTab(5);
        // Tab 5's content is the WebView itself, while tab 6 is a FeedView that wraps a WebView
        // between back and refresh buttons.
        WebView page = (WebView) tabs.getTabHost().getCurrentView();
        assertEquals(FILES + "/welcome.html", shadowOf(page).getLastLoadedUrl());

        tabs.getTabHost().setCurrentTab(6);
        FeedView feed = (FeedView) tabs.getTabHost().getCurrentView();
        WebView feedPage = views(feed, WebView.class).get(0);
        assertEquals(FILES + "/news.html", shadowOf(feedPage).getLastLoadedUrl());
        // The page is shown, then a link on it followed.
        shadowOf(feedPage).pushEntryToHistory(FILES + "/news.html");
        shadowOf(feedPage).pushEntryToHistory(FILES + "/welcome.html");
        feed.findViewById(R.id.FeedViewBackButton).performClick();
        feed.findViewById(R.id.FeedViewRefreshButton).performClick();
        // Each button makes exactly one call on the page.
        assertEquals(1, shadowOf(feedPage).getGoBackInvocations());
        assertEquals(1, shadowOf(feedPage).getReloadInvocations());

        String link = "androidbrowser://" + FILES + "/welcome.html";
        // A link with the androidbrowser scheme is taken over: loading reports true and a view
        // intent starts for the address after the scheme prefix.
        assertTrue(shadowOf(feedPage).getWebViewClient().shouldOverrideUrlLoading(feedPage, link));
        Intent outside = nextIntent();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(FILES + "/welcome.html", outside.getDataString());
    }

    @Test
    public void imagesAndTheSpacerShowAsLaidOutInsideTheLayouts() throws Exception {
        TabViewActivity tabs = market("United States");
        tabs.getTabHost().setCurrentTab(7);
        View media = tabs.getTabHost().getCurrentView();
        // Images load asynchronously and layout follows, so measurements are read only after every
        // image is loaded and no layout is pending.
        for (WebImage image : views(media, WebImage.class)) until(image::isLoaded);
        until(() -> !media.isLayoutRequested());

        BannerImageView banner = views(media, BannerImageView.class).get(0);
        WebImage bannerImage = views(banner, WebImage.class).get(0);
        // The 300-wide banner image is centred: a 1000-wide banner would place it at (1000 − 300)
        // / 2 = 350.
        assertEquals((banner.getWidth() - 300) / 2, bannerImage.getLeft());
        assertEquals(300, bannerImage.getWidth());
        TextView spacer = (TextView) ((android.view.ViewGroup) banner.getParent()).getChildAt(1);
        // The spacer is the TextView after the banner in the same parent, and its height is given
        // as a top padding of 20.
        assertEquals(20, spacer.getPaddingTop());
        WebImage photo = views(media, WebImage.class).get(1);
        // The photo starts right at the spacer's bottom, and the image in the relative layout
        // starts right below the photo, 75 high.
        assertEquals(spacer.getBottom(), photo.getTop());
        assertEquals(300, photo.getHeight());
        WebImage inRelative = views(media, WebImage.class).get(2);
        assertEquals(photo.getBottom(), ((View) inRelative.getParent()).getTop());
        assertEquals(75, inRelative.getHeight());
    }

    @Test
    public void anImageDrawableShowsItsImageAndAnImageUnloadedWhileLoadingStaysEmpty() throws Exception {
        ImageDrawable drawable = new ImageDrawable();
        drawable.src = FILES + "/photo1.png";
        drawable.load();
        // ImageDrawable's load leaves a bitmap in place right away, with no waiting.
        assertNotNull(drawable.getBitmap());

        List<Runnable> held = new ArrayList<>();
        WebImage image = new WebImage(app);
        image.src = FILES + "/photo1.png";
        // Tasks sent to the AsyncTask executor are kept in a list instead of running, so the load
        // starts but cannot finish; the finally block puts the executor back for the rest of the
        // run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            image.load();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Unloading happens while the load is still held; then the held work runs and its results
        // reach the main looper, and the image must still not count as loaded.
        image.unload();
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        finishTasks();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(image.isLoaded());
    }
}
