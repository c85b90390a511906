/*
 * Shows the library manager's favorite items as a scrolling list of rows under a title bar with an
 * Edit button. The constructor reads colors from the data element's attributes, adds overlay
 * images, then the header and the scroll view. It then takes the manager's favoriteItems list and
 * listens for "favorite.*" events; clean must be called to remove that listener. Each row is an
 * ItemView cached in ViewMap by libraryItemID. A favorite event only shows or hides a row, and
 * onLayout stacks the visible rows in list order. Edit mode shows every row's Remove button, and
 * an overlay with id "noitems" replaces the header and list while the list is empty.
 */
package com.telnerel.appbuilder.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.data.ImageReference;
import com.telnerel.data.XLib;
import com.telnerel.library.DownloadManager;
import com.telnerel.library.LibraryItem;
import com.telnerel.library.LibraryManager;
import com.telnerel.ui.WebImage;
import com.telnerel.util.Functions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;

public class DocumentManagerView extends RelativeLayout {
  protected static final String TAG = "DocumentManagerView";
  
  /**
   * Refers to the manager's own favoriteItems list, as assigned in the constructor, so its size
   * and order follow the manager's changes.
   */
  private ArrayList<LibraryItem> documentList;
  /**
   * Holds one row per libraryItemID. Rows are added but never removed here; a row whose item is no
   * longer a favorite is only hidden.
   */
  private HashMap<String, ItemView> ViewMap = new HashMap<String, ItemView>();
  public TelnerelApplication app;
  
  // Colors
  protected int bgColor = Color.TRANSPARENT;
  protected int overlayColor = Color.TRANSPARENT;
  protected int imageBorderColor = Color.argb(0x66, 0xff, 0xff, 0xff);
  protected int separatorColor = Color.argb(0x66, 0xff, 0xff, 0xff);
  protected int topLineColor =  Color.argb(0x66, 0xff, 0xff, 0xff);
  protected int titleColor = 0xFF008AB0;
  protected int buttonColor = 0xFF008AB0;
  protected int rowTextColor = 0xFF008AB0;

  private View noItemsOverlay = null;
  private Button editButton = null;
  private View topLine;
  private TextView topLabel;

  private ScrollView scrollView;
  private ScrollContentView contentView;
  /**
   * "" is normal mode and "edit" shows the Remove buttons. Each row keeps its own copy, set
   * through setMode.
   */
  private String mode = "";
  private Element data;

  public DocumentManagerView(TelnerelApplication app, Element data) {
    super(app);
    this.app = app;
    this.data = data;
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // The value already in each field is passed as the fallback color for its attribute.
    bgColor = Functions.getColor(data.getAttribute("bgcolor"), bgColor);
    overlayColor = Functions.getColor(data.getAttribute("overlaycolor"), overlayColor);
    imageBorderColor = Functions.getColor(data.getAttribute("imagebordercolor"), imageBorderColor);
    separatorColor = Functions.getColor(data.getAttribute("separatorcolor"), separatorColor);
    topLineColor = Functions.getColor(data.getAttribute("toplinecolor"), topLineColor);
    titleColor = Functions.getColor(data.getAttribute("titlecolor"), titleColor);
    
    // The background is only set when the resolved color is not transparent.
    if (bgColor != Color.TRANSPARENT) {
      setBackgroundColor(bgColor);
    }

    // Overlays are added first, so they are drawn beneath the header and the list, which are added
    // later.
    buildOverlays();

    topLine = new View(app);
    topLine.setBackgroundColor(topLineColor);
    addView(topLine);

    topLabel = new TextView(app);
    topLabel.setText(data.getAttribute("title"));
    topLabel.setTextColor(titleColor);
    topLabel.setMaxHeight(dip(40));
    topLabel.setMaxLines(1);
    topLabel.setGravity(Gravity.CENTER);
    topLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
    addView(topLabel);

    editButton = new Button(app);
    editButton.setText("Edit");
    editButton.setGravity(Gravity.CENTER);
    editButton.setWidth(dip(100));
    editButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    editButton.setOnClickListener(editClickListener);
    editButton.setBackgroundColor(buttonColor);
    editButton.setPadding(dip(10),  0, dip(10),  0);
    addView(editButton);

    scrollView = new ScrollView(app);
    scrollView.setHorizontalFadingEdgeEnabled(false);
    contentView = new ScrollContentView(app);
    scrollView.addView(contentView);
    addView(scrollView);

    documentList = app.libraryManager.favoriteItems;
    // This registration stays in place until clean removes it.
    app.libraryManager.addEventListener("favorite.*", favListener);

    // Rows are built before checkNoItems runs, so edit mode can be left on rows that already
    // exist.
    buildViews();
    checkNoItems();
  }

  private OnClickListener editClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      editClicked();
    }
  };

  private void editClicked() {
    if (mode.equals("edit")) {
      setMode("");
    } else {
      setMode("edit");
    }
  }

  /**
   * Only "edit" and "" change the button text. Every cached row receives the new mode, hidden rows
   * included, so a row that comes back into view already matches.
   */
  private void setMode(String newMode) {
    mode = newMode;
    if (mode.equals("edit")) {
      editButton.setText("Done");
    }
    if (mode.equals("")) {
      editButton.setText("Edit");
    }

    // set mode of each row
    Collection<ItemView> rows = ViewMap.values();
    Iterator<ItemView> rowIter = rows.iterator();
    ItemView row;
    while (rowIter.hasNext()) {
      row = rowIter.next();
      row.setMode(newMode);
    }
  }

  private LibraryManager.ItemEventListener favListener = new LibraryManager.ItemEventListener() {
    @Override
    public void onEvent(LibraryManager.ItemEvent event) {
      changeFavorite(event.item);
    }
  };

  /**
   * Called as the view's screen closes: the application-wide manager lets go of the view.
   */
  public void clean() {
    app.libraryManager.removeEventListener("favorite.*", favListener);
  }

  /**
   * Creates a row for an item that has not been seen before, for example one that has just been
   * favorited, and then shows or hides it. A hidden row is INVISIBLE rather than GONE, but
   * onLayout skips every row that is not VISIBLE, so it leaves no gap. requestLayout makes the
   * remaining rows restack.
   */
  private void changeFavorite(LibraryItem item) {
    ItemView itemView = checkItemView(item);
    if (item.isFavorite()) {
      itemView.setVisibility(View.VISIBLE);
    } else {
      itemView.setVisibility(View.INVISIBLE);
    }

    checkNoItems();
    requestLayout();
  }

  /**
   * Does nothing unless an overlay with id "noitems" was built. The check uses the size of
   * documentList, not the number of visible rows. An empty list also ends edit mode.
   */
  private void checkNoItems() {
    if (noItemsOverlay != null) {
      int viewMode;
      if (documentList.size() == 0) {
        // show the noItems view and hide everything else
        noItemsOverlay.setVisibility(View.VISIBLE);
        viewMode = View.INVISIBLE;
        if (mode.equals("edit"))
          setMode("");
      } else {
        noItemsOverlay.setVisibility(View.INVISIBLE);
        viewMode = View.VISIBLE;
      }
      topLine.setVisibility(viewMode);
      topLabel.setVisibility(viewMode);
      scrollView.setVisibility(viewMode);
      editButton.setVisibility(viewMode);
    }
  }

  private void buildOverlays() {
    for (Element e : XLib.getChildNodes(data, "overlay")) {
      buildOverlay(e);
    }
  }

  /**
   * Overlays with an empty src are skipped. A placement other than "stretch" or "center" keeps the
   * default layout parameters from addView.
   */
  private void buildOverlay(Element e) {
    String src = e.getAttribute("src");
    if (src.equals(""))
      return;

    WebImage image = new WebImage(app);
    addView(image);

    image.src = src;

    String placement = e.getAttribute("placement");
    if (placement.equals("stretch")) {
      image.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      image.setScaleType(ImageView.ScaleType.FIT_XY);
    }
    if (placement.equals("center")) {
      image.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      image.setScaleType(ImageView.ScaleType.CENTER);
    }

    // As in the grid overlay, opacity is only changed for alpha values below 1.0.
    float alpha = Functions.getAlpha(e.getAttribute("alpha"));
    if (alpha < 1.0f) {
      image.setAlpha(Functions.floatToAlpha255(alpha));
    }

    // The "noitems" overlay starts hidden, and from then on checkNoItems alone shows or hides it.
    if (e.getAttribute("id").equals("noitems")) {
      image.setVisibility(View.INVISIBLE);
      noItemsOverlay = image;
    }

    image.load();
  }

  /**
   * Every size used in the layouts goes through app.getPixels by way of this helper.
   */
  private int dip(int pixels) {
    return app.getPixels(pixels);
  }

  /**
   * Places the header and scroll view by hand after the superclass pass. The header is 60 units
   * tall, with a 2-unit line at its bottom edge, and the scroll view fills the space below it.
   * Rows are 100 units tall. For example, with three favorites of which the second is hidden, rows
   * go at y = 0 and y = 100 and the content view becomes 200 tall.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    Log.d(TAG, "onLayout");

    int deviceWidth = r - l;
    int deviceHeight = b - t;

    int topLineHeight = dip(60);
    int topLineThickness = dip(2);
    int scrollWidth = deviceWidth;
    int scrollHeight = deviceHeight - topLineHeight;

    topLine.layout(0, topLineHeight - topLineThickness, deviceWidth, topLineHeight);

    topLabel.layout(dip(20), dip(9), deviceWidth, dip(58));

    scrollView.layout(0, topLineHeight, scrollWidth, deviceHeight);

    // The Edit button is 100 units wide and ends 10 units from the right edge.
    editButton.layout(deviceWidth - dip(110), dip(9), deviceWidth - dip(10), dip(54));

    // now go through each view-item and position it.
    int itemHeight = dip(100);
    int y = 0;
    ItemView itemView;
    for (LibraryItem item : documentList) {
      itemView = getItemView(item.libraryItemID);
      if (itemView != null) {
        int paddingRight = dip(10);
        // In edit mode rows run to the full width, and the right padding is dropped.
        if (mode.equals("edit")) {
          paddingRight = 0;
        }

        if (itemView.getVisibility() == View.VISIBLE) {
          Log.d(TAG, "onLayout ITEM");
          itemView.layout(0, y, scrollWidth - paddingRight, y + itemHeight);
          y += itemHeight;
        }
      }
    }
    // The content view's height is the total height of the visible rows, which gives the scroll
    // view its scroll range.
    contentView.layout(0, 0, scrollWidth, y);
  }

  private void buildViews() {
    for (LibraryItem item : documentList) {
      checkItemView(item);
    }
  }

  /**
   * Returns the cached row or creates one. A new row is added to the content view and given the
   * current mode so that it matches the others.
   */
  private ItemView checkItemView(LibraryItem item) {
    ItemView itemView;
    if (ViewMap.containsKey(item.libraryItemID)) {
      itemView = ViewMap.get(item.libraryItemID);
    } else {
      itemView = new ItemView(app, item);
      ViewMap.put(item.libraryItemID, itemView);
      contentView.addView(itemView);
      itemView.setMode(mode);
    }
    return itemView;
  }

  /**
   * Returns null for an id without a row; onLayout skips such items.
   */
  private ItemView getItemView(String id) {
    if (ViewMap.containsKey(id)) {
      return ViewMap.get(id);
    }
    return null;
  }

  /**
   * A single 100-unit row with a bordered thumbnail on the left, the title and status to its
   * right, a separator line along the bottom and a Remove button shown only in edit mode.
   */
  private class ItemView extends RelativeLayout {
    private WebImage thumbImage = null;
    private LibraryItem libraryItem;
    private View Line;
    private TextView titleLabel;
    private TextView statusLabel;
    private MyBorder ImageBorder;
    private Button deleteButton;
    private String mode = "";

    public ItemView(TelnerelApplication app, LibraryItem item) {
      super(app);
      libraryItem = item;

      Line = new View(app);
      Line.setBackgroundColor(separatorColor);
      addView(Line);

      titleLabel = new TextView(app);
      titleLabel.setText(item.getLabel());
      titleLabel.setTextColor(rowTextColor);
      titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
      titleLabel.setMaxLines(1);
      addView(titleLabel);

      statusLabel = new TextView(app);
      statusLabel.setTextColor(rowTextColor);
      statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
      statusLabel.setMaxLines(1);
      updateStatusText();
      addView(statusLabel);

      // A thumbnail is only created when the item has a "thumb60" image reference; otherwise the
      // border frames an empty square.
      ImageReference imageRef = item.getImageRef("thumb60");
      if (imageRef != null) {
        thumbImage = new WebImage(app);
        thumbImage.setOnLoadListener(thumbListener);
        thumbImage.loadImageRef(imageRef);
        addView(thumbImage);
      }

      ImageBorder = new MyBorder(app);
      addView(ImageBorder);

      deleteButton = new Button(app);
      deleteButton.setText("Remove");
      deleteButton.setGravity(Gravity.CENTER);
      deleteButton.setLayoutParams(getButtonParams());
      deleteButton.setIncludeFontPadding(false);
      deleteButton.setMaxWidth(dip(120));
      deleteButton.setMinWidth(dip(120));
      deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
      deleteButton.setOnClickListener(deleteClickListener);
      deleteButton.setBackgroundColor(0xff990000);
      deleteButton.setPadding(dip(2), dip(8), dip(2), dip(8));
      addView(deleteButton);

      setOnClickListener(itemClickListener);

      // Starts with the Remove button hidden; checkItemView then applies the parent's mode.
      setMode("");
    }

    private LinearLayout.LayoutParams getButtonParams() {
      LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      l.weight = 1.0f;
      l.gravity = Gravity.CENTER;
      return l;
    }


    /**
     * Shows the size as a byte count when the status is "ok" and the length is positive; otherwise
     * it shows the raw status string.
     */
    private void updateStatusText() {
      if (libraryItem.currentStatus.equals("ok") && libraryItem.length > 0) {
        statusLabel.setText(DownloadManager.humanReadableByteCount(libraryItem.length, false));
      } else {
        statusLabel.setText(libraryItem.currentStatus);
      }
    }

    /**
     * Taps open the item only in normal mode and are ignored in edit mode.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mode.equals("")) {
          libraryItem.OpenItem();
        }
      }
    };

    private OnClickListener deleteClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The row is not changed here; it is hidden only when changeFavorite runs for this item.
        libraryItem.removeFavorite();
      }
    };

    /**
     * requestLayout is needed because the label widths depend on the mode.
     */
    public void setMode(String newMode) {
      mode = newMode;

      if (mode.equals("edit")) {
        deleteButton.setVisibility(View.VISIBLE);
      } else {
        deleteButton.setVisibility(View.INVISIBLE);
      }
      requestLayout();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
      super.onLayout(changed, l, t, r, b);
      Log.d(TAG, "onLayout ItemView");

      int width = r - l;
      int height = b - t;

      int titleX = dip(100);
      int titleY = dip(25);
      int statusX = dip(100);
      int statusY = dip(55);

      int rightPadding = 0;
      if (mode.equals("edit")) {
        rightPadding = dip(120);
      }

      titleLabel.layout(titleX, titleY, width - rightPadding, dip(100));
      statusLabel.layout(statusX, statusY, width - rightPadding, dip(100));
      Line.layout(0, height - 1, width, height);
      deleteButton.layout(width - dip(110), dip(27), width - dip(10), dip(63));

      layoutThumb();
    }

    /**
     * A loaded bitmap is centered in a 60-unit box at (20, 20), with the border 1 pixel outside
     * it. For example, if dip returns its argument, a 40x30 bitmap gets x = (60 - 40) / 2 + 20 =
     * 30 and y = (60 - 30) / 2 + 20 = 35, with the border from (29, 34) to (71, 66). Until the
     * bitmap loads, the image and border fill the whole box.
     */
    private void layoutThumb() {
      if (thumbImage != null) {
        if (thumbImage.isLoaded()) {
          int w = thumbImage.getBitmapWidth();
          int h = thumbImage.getBitmapHeight();
          int x = (dip(60) - w) / 2 + dip(20);
          int y = (dip(60) - h) / 2 + dip(20);

          ImageBorder.layout(x - 1, y - 1, x + w + 1, y + h + 1);
          thumbImage.layout(x, y, x + w, y + h);
        } else {
          ImageBorder.layout(dip(20) - 1, dip(20) - 1, dip(80) + 1, dip(80) + 1);
          thumbImage.layout(dip(20), dip(20), dip(80), dip(80));
        }
      } else {
        ImageBorder.layout(dip(20) - 1, dip(20) - 1, dip(80) + 1, dip(80) + 1);
      }
    }

    private WebImage.OnLoadListener thumbListener = new WebImage.OnLoadListener() {
      @Override
      public void onLoad(WebImage image) {
        thumbLoaded(image);
      }
    };

    /**
     * Places the thumbnail again directly when its bitmap arrives, without a full layout pass.
     */
    protected void thumbLoaded(WebImage image) {
      layoutThumb();
    }
  }

  /**
   * Draws a stroked rectangle in imageBorderColor. Its bounds start at zero and are set to the
   * view's size on each layout, so nothing is visible before the first layout.
   */
  private class MyBorder extends View {
    public ShapeDrawable Border;

    public MyBorder(Context context) {
      super(context);
      Border = new ShapeDrawable(new RectShape());
      Paint paint = Border.getPaint();
      paint.setColor(imageBorderColor);
      paint.setStrokeWidth(2);
      paint.setStyle(Paint.Style.STROKE);
      Border.setBounds(0, 0, 0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
      int w = r - l;
      int h = b - t;
      Border.setBounds(0, 0, w, h);
      invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
      Border.draw(canvas);
    }
  }

  /**
   * Its onLayout is empty, so the rows stay where DocumentManagerView.onLayout put them.
   */
  private class ScrollContentView extends ViewGroup {
    public ScrollContentView(Context context) {
      super(context);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
      Log.d(TAG, "onLayout ScrollContentView");
    }
  }

}
