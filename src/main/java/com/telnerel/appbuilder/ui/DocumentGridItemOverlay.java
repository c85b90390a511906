/*
 * Draws one web image as a tappable overlay on a grid item's thumbnail. The constructor sets the
 * image's source and opacity, adds it as the only child and starts loading it. When the image has
 * loaded, its load listener calls positionMe, which places this view inside the grid item's
 * thumbGroup using a position code and offsets from overlayInfo. A tap passes
 * overlayInfo.tapAction back to the owning grid item.
 */
package com.telnerel.appbuilder.ui;

import android.view.View;
import android.view.ViewGroup;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.theme.ThumbOverlayInfo;
import com.telnerel.ui.WebImage;
import com.telnerel.util.Functions;

public class DocumentGridItemOverlay extends ViewGroup {
  protected static final String TAG = "DocumentGridItemOverlay";
  /**
   * Supplies the image source, alpha, position code, x and y offsets and tap action used below.
   */
  public ThumbOverlayInfo overlayInfo;
  private DocumentGridItem gridItem;
  private WebImage overlayImage;

  public DocumentGridItemOverlay(TelnerelApplication app, ThumbOverlayInfo info, DocumentGridItem gridItem) {
    super(app);
    overlayInfo = info;
    this.gridItem = gridItem;

    overlayImage = new WebImage(app);
    overlayImage.src = info.src;
    overlayImage.setOnLoadListener(imageLoadListener);
    // Opacity is only changed when alpha is below 1.0; otherwise the image keeps its default
    // opacity.
    if (info.alpha < 1.0f) {
      overlayImage.setAlpha(Functions.floatToAlpha255(info.alpha));
    }
    addView(overlayImage);
    // The load listener is set before loading starts, so the finished load reaches positionMe.
    overlayImage.load();
    
    // A click listener is only attached when a tap action is given; without one, taps are not
    // handled here.
    if (Functions.isNotBlank(info.tapAction)) {
      setOnClickListener(clickListener);
    }
  }

  /**
   * Left empty so that layout passes from the parent do not move the image; placement is done only
   * by positionMe.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
  }

  /**
   * Does nothing until both thumbGroup exists and the bitmap has loaded, because it needs their
   * sizes. Offsets count inward from the anchored edges. For example, with "tr", a parent width of
   * 200, a bitmap width of 40 and offsetx 5, x = 200 - 40 - 5 = 155. Any unknown code is placed
   * like "tl".
   */
  public void positionMe() {
    ViewGroup thumbGroup = gridItem.thumbGroup;
    if (thumbGroup == null) return;

    if (!overlayImage.isLoaded()) return;

    int parentWidth = thumbGroup.getWidth();
    int parentHeight = thumbGroup.getHeight();
    int myWidth = overlayImage.getBitmapWidth();
    int myHeight = overlayImage.getBitmapHeight();
    int offsetx = overlayInfo.offsetx;
    int offsety = overlayInfo.offsety;
    String position = overlayInfo.position;

    // The integer division truncates. For example, (100 - 41) / 2 gives 29.
    int centerTop = (parentHeight - myHeight) / 2;
    int centerLeft = (parentWidth - myWidth) / 2;
    
    // The image sits at this view's own origin, and setOverlayFrame then moves the whole view.
    overlayImage.layout(0, 0, myWidth, myHeight);
    
    if (position.equals("c")) {
      setOverlayFrame(centerLeft + offsetx, centerTop + offsety, myWidth, myHeight);
    } else if (position.equals("tl")) {
      setOverlayFrame(offsetx, offsety, myWidth, myHeight);
    } else if (position.equals("tr")) {
      setOverlayFrame(parentWidth - myWidth - offsetx, offsety, myWidth, myHeight);
    } else if (position.equals("bl")) {
      setOverlayFrame(offsetx, parentHeight - myHeight - offsety, myWidth, myHeight);
    } else if (position.equals("br")) {
      setOverlayFrame(parentWidth - myWidth - offsetx, parentHeight - myHeight - offsety, myWidth, myHeight);
    } else if (position.equals("l")) {
      setOverlayFrame(offsetx, centerTop + offsety, myWidth, myHeight);
    } else if (position.equals("r")) {
      setOverlayFrame(parentWidth - myWidth - offsetx, centerTop + offsety, myWidth, myHeight);
    } else if (position.equals("t")) {
      setOverlayFrame(centerLeft + offsetx, offsety, myWidth, myHeight);
    } else if (position.equals("b")) {
      setOverlayFrame(centerLeft + offsetx, parentHeight - myHeight - offsety, myWidth, myHeight);
    } else {
      setOverlayFrame(offsetx, offsety, myWidth, myHeight);
    }
  }

  /**
   * Turns a width and height into the right and bottom edges that layout expects.
   */
  private void setOverlayFrame(int x, int y, int w, int h) {
    layout(x, y, x + w, y + h);
  }

  private WebImage.OnLoadListener imageLoadListener = new WebImage.OnLoadListener() {
    @Override
    public void onLoad(WebImage image) {
      positionMe();
    }
  };

  private OnClickListener clickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      runTapAction();
    }
  };

  private void runTapAction() {
    gridItem.runOverlayAction(overlayInfo.tapAction);
  }

}
