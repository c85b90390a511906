/*
 * Shows the "label" attributes of the item elements under the data's "items" child as a filterable
 * list, laid over a translucent dark backdrop. Tapping a row finds that item's element and opens a
 * video, PDF or web view activity according to its "type", passing its "url". Without an "items"
 * child, only the empty backdrop is built.
 */
package com.telnerel.appbuilder.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telnerel.activities.PDFViewActivity;
import com.telnerel.activities.VideoPlayerActivity;
import com.telnerel.activities.WebViewActivity;
import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.data.XLib;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DocumentList extends RelativeLayout {
  protected static final String TAG = "DocumentList";
  private RelativeLayout contentView;
  private Element data;
  private TelnerelApplication app;

  public DocumentList(TelnerelApplication app, Element data) {
    super(app);
    this.app = app;
    this.data = data;

    // The color is black with an alpha of 0x99, so the content behind stays partly visible.
    this.setBackgroundColor(Color.parseColor("#99000000"));

    contentView = new RelativeLayout(app);
    addView(contentView);

    ArrayList<String> items = new ArrayList<String>();
    Element itemsNode = XLib.getChildNode(data, "items");
    // Without an items node, the constructor stops here and contentView stays empty.
    if (itemsNode == null) return;
    // getElementsByTagName matches "item" elements at any depth below itemsNode, not only its
    // direct children. The list is final so that the click listener can read it.
    final NodeList itemNodes = itemsNode.getElementsByTagName("item");
    for (int i = 0; i < itemNodes.getLength(); i++) {
      items.add(((Element) itemNodes.item(i)).getAttribute("label"));
    }
    ListView listView = new ListView(app);
    listView.setScrollingCacheEnabled(false);
    listView
        .setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, items));
    // Because text filtering is on, a row's position can differ from its index in itemNodes.
    listView.setTextFilterEnabled(true);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is in the list as filtered, so the tapped label is found in items, which
        // holds the labels in itemNodes' order. The filter keeps the same label objects, so two
        // items with one label stay apart.
        int index = 0;
        while (items.get(index) != parent.getItemAtPosition(position)) index++;
        Element item = (Element) itemNodes.item(index);
        String itemType = item.getAttribute("type");
        // Any other type leaves intent null, so the tap does nothing.
        Intent intent = null;
        if (itemType.equals("video")) {
          intent = new Intent(app.getApplicationContext(), VideoPlayerActivity.class);
          intent.putExtra("com.telnerel.video.URL", item.getAttribute("url"));
        }
        if (itemType.equals("pdf")) {
          intent = new Intent(app.getApplicationContext(), PDFViewActivity.class);
          intent.putExtra("com.telnerel.pdf.URL", item.getAttribute("url"));
        }
        if (itemType.equals("webview")) {
          intent = new Intent(app.getApplicationContext(), WebViewActivity.class);
          intent.putExtra("com.telnerel.webview.URL", item.getAttribute("url"));
        }
        if (intent != null) {
          // The activity is started from the application rather than from an activity, and Android
          // then requires FLAG_ACTIVITY_NEW_TASK.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          app.startActivity(intent);
        }
      }
    });

    contentView.addView(listView);
  }

  public void Click(int position) {
  }
}
