/*
 * Tests the library on the market's tabs. The document grid on tab 1 opens photos, videos, server
 * documents and downloaded items. Downloads show progress and land in the item folder, and the
 * downloads tab (3) and favorites tab (4) list items and remove them. The download queue reports
 * errors and moves on after a cancel, and the slideshow follows a swipe. grid() keeps the tab
 * activity in a field for later tab switches, and download() waits for the item's status string to
 * go from queued or loading to ok.
 */
package com.telnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnerel.activities.NorrorioDocumentActivity;
import com.telnerel.activities.PDFViewActivity;
import com.telnerel.activities.SlideshowActivity;
import com.telnerel.activities.TabViewActivity;
import com.telnerel.activities.VideoPlayerActivity;
import com.telnerel.appbuilder.ui.DocumentGrid;
import com.telnerel.appbuilder.ui.DocumentGridItem;
import com.telnerel.appbuilder.ui.DocumentGridItemOverlay;
import com.telnerel.appbuilder.ui.SlideshowView;
import com.telnerel.data.XLib;
import com.telnerel.library.DownloadManager;
import com.telnerel.library.LibraryItem;
import com.telnerel.library.LibraryManager;
import com.telnerel.ui.WebImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class LibraryTest extends AppFlow {

    /**
     * Set by grid(), and used afterwards by tests that switch tabs.
     */
    private TabViewActivity tabs;

    private DocumentGrid grid() throws Exception {
        tabs = market("United States");
        tabs.getTabHost().setCurrentTab(1);
        return (DocumentGrid) tabs.getTabHost().getCurrentView();
    }

    /** Taps a downloadable item and waits until its download is done. */
    private LibraryItem download(DocumentGrid grid, String label) throws Exception {
        DocumentGridItem item = gridItem(grid, label);
        item.performClick();
        // Right after the tap the queue may or may not have started the item, so both statuses are
        // accepted.
        assertTrue(item.ITEM.currentStatus.equals("queued") || item.ITEM.currentStatus.equals("loading"));
        until(() -> item.ITEM.currentStatus.equals("ok"));
        return item.ITEM;
    }

    @Test
    public void theGridShowsThumbnailsAndLabelsAndOpensPhotosVideosAndDocuments() throws Exception {
        DocumentGrid grid = grid();
        assertEquals(7, views(grid, DocumentGridItem.class).size());
        assertNotNull(text(grid, "Spring Line"));
        assertNotNull(text(grid, "Product Tour"));
        // Waits for every thumbnail, so that image loading does not run on past the test.
        for (WebImage image : views(grid, WebImage.class)) until(image::isLoaded);

        gridItem(grid, "Summer Line").performClick();
        Intent slides = nextIntent();
        assertEquals(SlideshowActivity.class.getName(), slides.getComponent().getClassName());
        // Summer Line is the second photo, so the slideshow opens at index 1.
        assertEquals(1, slides.getIntExtra("com.telnerel.slideshow.slideindex", -1));
        gridItem(grid, "Welcome Video").performClick();
        Intent video = nextIntent();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(FILES + "/intro.mp4", video.getStringExtra("com.telnerel.video.URL"));
        gridItem(grid, "Brochure").performClick();
        Intent document = nextIntent();
        assertEquals(NorrorioDocumentActivity.class.getName(), document.getComponent().getClassName());
        assertEquals("brochure", document.getStringExtra("com.telnerel.zipadiviewer.docpath"));
    }

    @Test
    public void aDownloadableItemDownloadsWithProgressThenOpensFromTheLibraryAndTogglesFavorite() throws Exception {
        DocumentGrid grid = grid();
        DocumentGridItem item = gridItem(grid, "Price List");
        List<DocumentGridItemOverlay> favorite = views(item, DocumentGridItemOverlay.class);
        item.performClick();
        // Shown at once while the download waits its turn.
        assertNotNull(text(item, "Waiting..."));
        until(() -> item.ITEM.currentStatus.equals("ok"));
        assertTrue(item.ITEM.progressText.startsWith("100% of "));
        assertTrue(new File(item.ITEM.itemPath(), "pricelist.pdf").isFile());

        item.performClick();
        Intent open = nextIntent();
        assertEquals(PDFViewActivity.class.getName(), open.getComponent().getClassName());
        // A downloaded PDF opens by item ID, which the PDF activity turns into the file's path.
        assertEquals("pricelist", open.getStringExtra("com.telnerel.pdf.ItemID"));

        // Overlay 0 adds the favorite; overlay 1, hidden until then, removes it.
        assertEquals(View.VISIBLE, favorite.get(0).getVisibility());
        assertEquals(View.INVISIBLE, favorite.get(1).getVisibility());
        favorite.get(0).performClick();
        assertTrue(item.ITEM.isFavorite());
        assertEquals(View.VISIBLE, favorite.get(1).getVisibility());
        favorite.get(1).performClick();
        assertFalse(item.ITEM.isFavorite());
    }

    @Test
    public void downloadsListsTheDownloadedItemsDeleteRemovesOneAndATapOpensAFavorite() throws Exception {
        DocumentGrid grid = grid();
        LibraryItem pricelist = download(grid, "Price List");
        LibraryItem tour = download(grid, "Product Tour");
        tabs.getTabHost().setCurrentTab(3);
        View downloads = tabs.getTabHost().getCurrentView();
        TextView priceRow = text(downloads, "Price List");
        // The size label is checked against the same formatting helper, applied to the item's
        // length.
        assertNotNull(text((View) priceRow.getParent(), DownloadManager.humanReadableByteCount(pricelist.length, false)));

        // An item folder may hold folders, as an unpacked archive does.
        assertTrue(new File(pricelist.itemPath(), "pages").mkdir());
        // A subfolder holding a file is added, so the delete has to remove nested folders too.
        assertTrue(new File(pricelist.itemPath(), "pages/page1.png").createNewFile());
        AppFlow.button((View) priceRow.getParent(), "Delete").performClick();
        assertEquals(View.INVISIBLE, ((View) priceRow.getParent()).getVisibility());
        // Deleting puts the item back to new, so it can be downloaded again.
        assertEquals("new", pricelist.currentStatus);
        assertFalse(new File(pricelist.itemPath()).exists());

        // Chosen again, the downloads tab is built anew from what is downloaded.
        tabs.getTabHost().setCurrentTab(1);
        // Switching away and back rebuilds the list.
        tabs.getTabHost().setCurrentTab(3);
        assertNull(text(downloads, "Price List"));
        TextView tourRow = text(downloads, "Product Tour");
        ((View) tourRow.getParent()).performClick();
        // The tap on a downloads row leaves the item marked as a favorite and plays it by ID.
        assertTrue(tour.isFavorite());
        Intent open = nextIntent();
        assertEquals(VideoPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("tour", open.getStringExtra("com.telnerel.video.ItemID"));
    }

    @Test
    public void favoritesListsThemEditThenRemoveTakesOneOffAndNoItemsShowsWhenEmpty() throws Exception {
        DocumentGrid grid = grid();
        LibraryItem pricelist = download(grid, "Price List");
        pricelist.addFavorite();
        tabs.getTabHost().setCurrentTab(4);
        ViewGroup favorites = (ViewGroup) tabs.getTabHost().getCurrentView();
        View noItems = favorites.getChildAt(0);
        TextView row = text(favorites, "Price List");
        assertEquals(View.VISIBLE, ((View) row.getParent()).getVisibility());
        // The empty-list message stays hidden while a favorite exists.
        assertEquals(View.INVISIBLE, noItems.getVisibility());

        AppFlow.button(favorites, "Edit").performClick();
        AppFlow.button((View) row.getParent(), "Remove").performClick();
        assertFalse(pricelist.isFavorite());
        assertEquals(View.INVISIBLE, ((View) row.getParent()).getVisibility());
        assertEquals(View.VISIBLE, noItems.getVisibility());
        // Edit hides once nothing is left to edit.
        assertEquals(View.INVISIBLE, text(favorites, "Edit").getVisibility());

        // Once its screen has closed, the view no longer follows the favorites.
        controller.destroy();
        pricelist.addFavorite();
        assertEquals(View.INVISIBLE, ((View) row.getParent()).getVisibility());
    }

    @Test
    public void aBlankUrlEndsInAnErrorAndACancelledDownloadStartsTheNextOnlyOnce() throws Exception {
        app.initApplication();
        LibraryManager library = app.libraryManager;
        List<String> heard = new ArrayList<>();
        library.addEventListener("item.status", new LibraryManager.ItemEventListener() {
            public void onEvent(LibraryManager.ItemEvent event) {
                heard.add(event.item.currentStatus);
            }
        });
        LibraryItem blank = library.addLibraryItemXML("blank", XLib.loadXML("<item><download datafilename=\"a.pdf\"><url></url></download></item>"));
        library.queueItem(blank);
        // An empty URL fails as soon as the item is queued, and listeners hear the error status.
        assertEquals("error", blank.currentStatus);
        assertEquals("error", heard.get(heard.size() - 1));

        List<LibraryItem> items = new ArrayList<>();
        for (String name : new String[] {"first", "second", "third"}) {
            items.add(library.addLibraryItemXML(name, XLib.loadXML("<item><download datafilename=\"a.pdf\"><url>"
                    + FILES + "/pricelist.pdf</url></download></item>")));
        }
        // The downloads are held, so each stays loading until it is cancelled.
        ShadowPausedAsyncTask.overrideExecutor(runnable -> { });
        try {
            for (LibraryItem item : items) library.queueItem(item);
            assertEquals("loading", items.get(0).currentStatus);
            // Cancelling the running item puts it back to new and starts the next one in line.
            items.get(0).cancelDownload();
            assertEquals("new", items.get(0).currentStatus);
            assertEquals("loading", items.get(1).currentStatus);
            // A second cancel of the same item must not start the third, which stays queued.
            items.get(0).cancelDownload();
            assertEquals("queued", items.get(2).currentStatus);
        } finally {
            // Restored in finally so later tests run their tasks normally.
            ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Test
    public void theSlideshowOpensOnTheChosenPhotoAndASwipeMovesToTheNext() throws Exception {
        gridItem(grid(), "Spring Line").performClick();
        SlideshowActivity show = next(SlideshowActivity.class);
        SlideshowView slides = views(show.getWindow().getDecorView(), SlideshowView.class).get(0);
        // The page width is known only after layout, and the swipe needs it.
        until(() -> slides.pageWidth > 0);
        assertEquals(0, slides.selectedIndex);
        assertEquals(2, slides.NumPages);

        View scroller = slides.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        int y = scroller.getHeight() / 2;
        scroller.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 250, y, 0));
        // Drags left from x 250 to 50 in 20-pixel steps and lets go 300 ms after the press, far
        // enough to page to the next slide.
        for (int x = 230; x >= 50; x -= 20) {
            scroller.dispatchTouchEvent(MotionEvent.obtain(down, down + 250 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        scroller.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 50, y, 0));
        assertEquals(1, slides.selectedIndex);
    }
}
