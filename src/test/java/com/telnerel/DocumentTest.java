/*
 * Tests the Norrorio document viewer. A zpub archive downloaded into the library is unpacked and
 * opened from its folder. A document fetched from the server by path turns pages, shows hidden
 * elements and starts website and video screens. A library item with no document opens with no
 * pages. brochure() is the shared setup; it waits until the pages are counted, the loading dialog
 * has closed and the first page's six elements exist, and the tests then pick elements by index.
 */
package com.telnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.norrorio.ui.NorrorioDocumentView;
import com.norrorio.ui.NorrorioElementView;
import com.norrorio.ui.NorrorioPreloadView;
import com.telnerel.activities.NorrorioDocumentActivity;
import com.telnerel.activities.TabViewActivity;
import com.telnerel.activities.VideoPlayerActivity;
import com.telnerel.activities.WebViewActivity;
import com.telnerel.appbuilder.ui.DocumentGrid;
import com.telnerel.appbuilder.ui.DocumentGridItem;
import com.telnerel.data.XLib;
import com.telnerel.library.LibraryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

public class DocumentTest extends AppFlow {

    private static NorrorioDocumentView document(NorrorioDocumentActivity activity) {
        // Takes the first document view, as the activity is expected to hold just one.
        return views(activity.getWindow().getDecorView(), NorrorioDocumentView.class).get(0);
    }

    /** Opens the brochure from the document server and waits for its first page's elements. */
    private NorrorioDocumentView brochure() throws Exception {
        app.initApplication();
        Intent open = new Intent(app, NorrorioDocumentActivity.class).putExtra("com.telnerel.zipadiviewer.docpath", "brochure");
        NorrorioDocumentView document = document(Robolectric.buildActivity(NorrorioDocumentActivity.class, open).setup().get());
        // The page count alone is not enough; the dialog must also have closed before the element
        // views are awaited.
        until(() -> document.NumPages == 2 && !ShadowDialog.getLatestDialog().isShowing());
        until(() -> views(document, NorrorioElementView.class).size() == 6);
        return document;
    }

    private static boolean shows(View root, String prefix) {
        for (TextView view : views(root, TextView.class)) {
            // Matches a prefix, because progress text ends in a file size.
            if (view.getText().toString().startsWith(prefix)) return true;
        }
        return false;
    }

    @Test
    public void aDownloadedZpubOpensFromItsFolderAndPreloadsItsLinkedVideoWithProgress() throws Exception {
        TabViewActivity tabs = market("United States");
        tabs.getTabHost().setCurrentTab(1);
        DocumentGrid grid = (DocumentGrid) tabs.getTabHost().getCurrentView();
        DocumentGridItem catalog = gridItem(grid, "Catalog");
        LibraryItem item = catalog.ITEM;
        catalog.performClick();
        // The first tap starts the download, and the status reaches ok only after the archive has
        // been unpacked into the item folder.
        until(() -> item.currentStatus.equals("ok"));
        File folder = new File(item.itemPath());
        assertTrue(new File(folder, "document.xml").isFile());
        assertTrue(new File(folder, "page1.png").isFile());
        // The archive file is gone after unpacking, and only its contents remain.
        assertFalse(new File(folder, "catalog.zpub").exists());

        // The linked video's download is held until the preload view has been seen.
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask run is captured in the list instead of executing, so the preload view
        // can be checked before the video download makes any progress.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        catalog.performClick();
        NorrorioDocumentActivity activity = next(NorrorioDocumentActivity.class);
        NorrorioDocumentView document = document(activity);
        assertEquals(2, document.NumPages);
        NorrorioPreloadView preload = views(document, NorrorioPreloadView.class).get(0);
        // "1 of 1" shows that one linked file is waiting to be fetched.
        assertTrue(shows(preload, "1 of 1"));
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The normal executor is restored first, so tasks that the released ones start also run.
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        // The preload view removes itself from the document once the download is complete.
        until(() -> new File(folder, "promo.mp4").isFile() && preload.getParent() == null);
        assertTrue(shows(preload, "100% of "));

        views(document, NorrorioElementView.class).get(0).performClick();
        Intent video = nextIntent();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        // A downloaded document's video plays from the item folder through a file path extra, not
        // a URL.
        assertEquals(item.itemPath() + "/promo.mp4", video.getStringExtra("com.telnerel.video.filepath"));
    }

    @Test
    public void aDocumentFromTheServerTurnsPagesOpensWebsitesAndVideosAndChangesItsState() throws Exception {
        NorrorioDocumentView document = brochure();
        List<NorrorioElementView> elements = views(document, NorrorioElementView.class);
        View detail = elements.get(4);
        // Indices follow the brochure's first page: 0 turns the page, 1 opens a website, 2 reveals
        // element 4, 3 opens a video and 5 plays a video in place.
        assertEquals(View.INVISIBLE, detail.getVisibility());

        elements.get(2).performClick();
        assertEquals(View.VISIBLE, detail.getVisibility());
        elements.get(1).performClick();
        Intent website = nextIntent();
        assertEquals(WebViewActivity.class.getName(), website.getComponent().getClassName());
        assertEquals(FILES + "/welcome.html", website.getStringExtra("com.telnerel.webview.URL"));
        elements.get(3).performClick();
        Intent video = nextIntent();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(FILES + "/tour.mp4", video.getStringExtra("com.telnerel.video.URL"));
        elements.get(0).performClick();
        // A left page index of 1 means the page has turned.
        assertEquals(1, document.leftPageIndex);
    }

    @Test
    public void aVideoElementPlaysInPlaceUntilItsPageTurns() throws Exception {
        NorrorioDocumentView document = brochure();
        NorrorioElementView element = views(document, NorrorioElementView.class).get(5);

        element.performClick();
        element.performClick();
        assertEquals(1, views(element, VideoView.class).size());
        VideoView video = views(element, VideoView.class).get(0);
        ShadowVideoView player = shadowOf(video);
        assertEquals(FILES + "/intro.mp4", player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        ProgressBar indicator = views(element, ProgressBar.class).get(0);
        assertTrue(element.getWidth() > 0);
        assertEquals(element.getWidth(), video.getWidth());
        assertEquals(element.getHeight(), video.getHeight());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // The spinner's horizontal center must match the element's center to within one pixel.
        assertEquals(element.getWidth() / 2, (indicator.getLeft() + indicator.getRight()) / 2, 1);
        // Calling the prepared listener by hand stands for the player becoming ready, which must
        // hide the spinner.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, indicator.getVisibility());

        views(document, NorrorioElementView.class).get(0).performClick();
        assertEquals(1, document.leftPageIndex);
        // Turning the page stops playback and removes the video view, and a later tap builds a new
        // one.
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
        assertEquals(0, views(element, VideoView.class).size());
        element.performClick();
        assertEquals(1, views(element, VideoView.class).size());
    }

    @Test
    public void aLibraryItemWithoutItsDocumentOpensEmpty() throws Exception {
        app.initApplication();
        LibraryItem item = app.libraryManager.addLibraryItemXML("empty", XLib.loadXML("<item label=\"Empty\"/>"));
        assertTrue(new File(item.itemPath()).mkdirs());
        Intent open = new Intent(app, NorrorioDocumentActivity.class).putExtra("com.telnerel.zipadiviewer.ItemID", "empty");
        // With no document.xml in the item folder, the viewer still opens, showing zero pages.
        assertEquals(0, document(Robolectric.buildActivity(NorrorioDocumentActivity.class, open).setup().get()).NumPages);
    }
}
