package com.telnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.VideoView;

import com.telnerel.activities.PDFViewActivity;
import com.telnerel.activities.VideoPlayerActivity;
import com.telnerel.activities.WebViewActivity;
import com.telnerel.data.XLib;
import com.telnerel.library.LibraryItem;
import com.telnerel.presenter.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.Phone;

public class ViewerTest extends AppFlow {

    private LibraryItem item(String id, String type, String fileName) {
        return app.libraryManager.addLibraryItemXML(id, XLib.loadXML("<item label=\"" + id + "\"><download itemtype=\""
                + type + "\" datafilename=\"" + fileName + "\"><url>" + FILES + "/" + fileName + "</url></download></item>"));
    }

    @Before
    public void setUpLibrary() {
        app.initApplication();
    }

    @Test
    public void thePdfViewerHandsTheUrlOrTheLibraryItemsFileToTheDevicesViewer() throws Exception {
        Intent byUrl = new Intent(app, PDFViewActivity.class).putExtra("com.telnerel.pdf.URL", FILES + "/pricelist.pdf");
        PDFViewActivity activity = Robolectric.buildActivity(PDFViewActivity.class, byUrl).setup().get();
        Intent viewer = Phone.nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(FILES + "/pricelist.pdf", viewer.getDataString());
        assertTrue(activity.isFinishing());

        LibraryItem guide = item("guide", "pdf", "guide.pdf");
        Intent byItem = new Intent(app, PDFViewActivity.class).putExtra("com.telnerel.pdf.ItemID", "guide");
        Robolectric.buildActivity(PDFViewActivity.class, byItem).setup();
        assertEquals(Uri.fromFile(new File(guide.itemPath() + "/guide.pdf")), Phone.nextStarted().getData());
    }

    private String playing(Intent intent) {
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        return shadowOf((VideoView) player.findViewById(R.id.VideoView)).getVideoURIString();
    }

    @Test
    public void theVideoPlayerPlaysFromAUrlALibraryItemAndALocalFile() {
        Intent intent = new Intent(app, VideoPlayerActivity.class);
        assertEquals(FILES + "/intro.mp4", playing(new Intent(intent).putExtra("com.telnerel.video.URL", FILES + "/intro.mp4")));
        LibraryItem tour = item("tour", "video", "tour.mp4");
        assertEquals(tour.itemPath() + "/tour.mp4", playing(new Intent(intent).putExtra("com.telnerel.video.ItemID", "tour")));
        assertEquals("/sdcard/clip.mp4", playing(new Intent(intent).putExtra("com.telnerel.video.filepath", "/sdcard/clip.mp4")));
    }

    @Test
    public void webViewActivityLoadsItsUrl() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("com.telnerel.webview.URL", FILES + "/welcome.html");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(FILES + "/welcome.html", shadowOf((WebView) activity.findViewById(R.id.WebView)).getLastLoadedUrl());
    }
}
