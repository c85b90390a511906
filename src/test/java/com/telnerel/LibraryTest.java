package com.telnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
import com.telnerel.library.DownloadManager;
import com.telnerel.library.LibraryItem;
import com.telnerel.ui.WebImage;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class LibraryTest extends AppFlow {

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
        for (WebImage image : views(grid, WebImage.class)) until(image::isLoaded);

        gridItem(grid, "Summer Line").performClick();
        Intent slides = nextIntent();
        assertEquals(SlideshowActivity.class.getName(), slides.getComponent().getClassName());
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
        assertNotNull(text(item, "Waiting..."));
        until(() -> item.ITEM.currentStatus.equals("ok"));
        assertTrue(item.ITEM.progressText.startsWith("100% of "));
        assertTrue(new File(item.ITEM.itemPath(), "pricelist.pdf").isFile());

        item.performClick();
        Intent open = nextIntent();
        assertEquals(PDFViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("pricelist", open.getStringExtra("com.telnerel.pdf.ItemID"));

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
        TextView tourRow = text(downloads, "Product Tour");
        assertNotNull(text((View) priceRow.getParent(), DownloadManager.humanReadableByteCount(pricelist.length, false)));

        AppFlow.button((View) priceRow.getParent(), "Delete").performClick();
        assertEquals(View.INVISIBLE, ((View) priceRow.getParent()).getVisibility());
        assertEquals("new", pricelist.currentStatus);
        assertFalse(new File(pricelist.itemPath()).exists());

        ((View) tourRow.getParent()).performClick();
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
        assertEquals(View.INVISIBLE, noItems.getVisibility());

        AppFlow.button(favorites, "Edit").performClick();
        AppFlow.button((View) row.getParent(), "Remove").performClick();
        assertFalse(pricelist.isFavorite());
        assertEquals(View.INVISIBLE, ((View) row.getParent()).getVisibility());
        assertEquals(View.VISIBLE, noItems.getVisibility());
        assertEquals(View.INVISIBLE, text(favorites, "Edit").getVisibility());
    }

    @Test
    public void theSlideshowOpensOnTheChosenPhotoAndASwipeMovesToTheNext() throws Exception {
        gridItem(grid(), "Spring Line").performClick();
        SlideshowActivity show = next(SlideshowActivity.class);
        SlideshowView slides = views(show.getWindow().getDecorView(), SlideshowView.class).get(0);
        until(() -> slides.pageWidth > 0);
        assertEquals(0, slides.selectedIndex);
        assertEquals(2, slides.NumPages);

        View scroller = slides.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        int y = scroller.getHeight() / 2;
        scroller.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 250, y, 0));
        for (int x = 230; x >= 50; x -= 20) {
            scroller.dispatchTouchEvent(MotionEvent.obtain(down, down + 250 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        scroller.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 50, y, 0));
        assertEquals(1, slides.selectedIndex);
    }
}
