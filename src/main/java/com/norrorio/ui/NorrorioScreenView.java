package com.norrorio.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.ViewGroup;

/**
 * One displayed screen, a single page or a two-page spread, drawn in a canvas that is fitted to
 * the view and then pinch-zoomed.
 */
public class NorrorioScreenView extends ViewGroup{
    protected static final String TAG = "NorrorioScreenView";

    // parameters:
    public NorrorioDocumentView DocView;
    public NorrorioPageView leftPage;
    public NorrorioPageView rightPage;
    public NorrorioScreenCanvas screenCanvas;
    public int screenIndex = 0;

    public int pageWidth;
    public int pageHeight;
    public int screenWidth;

    /**
     * Fit scale, at most 1, set by sizeScreenToFit. Page elements and the hi-res check multiply by
     * it.
     */
    public float frameScale;
    private float StartZoom = 0;
    private int StartTouchX = 0;
    private int StartTouchY = 0;
    private int StartLeft = 0;
    private int StartTop = 0;

    // references
    public float CurrentZoom = 1;


    // constructor ----------------------------------
    public NorrorioScreenView(NorrorioDocumentView ZD, boolean isSpread){
        super(ZD.APP);

        // base size with no scale
        DocView = ZD;
        pageWidth = ZD.pageWidth;
        pageHeight = ZD.pageHeight;

        screenWidth = ZD.pageWidth;
        // A spread is two pages wide but still one page high.
        if (isSpread) screenWidth = ZD.pageWidth  * 2;

        // canvas
        this.screenCanvas = new NorrorioScreenCanvas(this);
        screenCanvas.setBackgroundColor(Color.WHITE);
        this.addView(screenCanvas);
    }


    public void addPageView(NorrorioPageView PG){
        // A page view can move between the single and spread screens. An Android view may have
        // only one parent, so it is detached first.
        PG.removeFromParent();
        this.screenCanvas.addView(PG);
        // Page elements read frameScale from this screen when they lay out.
        PG.currentScreen = this;
    }

    public void addChildPages(){
        if (leftPage != null) addPageView(leftPage);
        if (rightPage != null) addPageView(rightPage);
    }

    // layout is done in updateLayout
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b){
    }

    public void updateLayout(){
        sizeScreenToFit();
    }

    private void XsizeScreen(float width, float height){

        // get view width/height
        float viewWidth = this.DocView.viewWidth;
        float viewHeight = this.DocView.viewHeight;

        // round
        int w = Math.round(width);
        int h = Math.round(height);

        // centered
        int X = (int)Math.floor((viewWidth - w)/2f);
        int Y = (int)Math.floor((viewHeight - h)/2f);

        if (leftPage != null && rightPage != null) {
            // dual
        }

        screenCanvas.layout(X, Y, (X + w), (Y + h));

        if (leftPage != null){
            leftPage.layout(0, 0, w, h);
            leftPage.isLandscape = DocView.isLandscape;
        }

        if (rightPage != null){
            rightPage.layout(w, 0, w, h);
            rightPage.isLandscape = DocView.isLandscape;
        }
    }

    /**
     * Zoom is applied at draw time by the canvas. Hi-res depends on zoom times fit. Example: fit
     * 0.5 at zoom 2 gives 1.0, which keeps low-res; zoom 3 gives 1.5, which shows hi-res.
     */
    private void setZoom(float S){
        CurrentZoom = S;
        screenCanvas.SCALE = S;
        invalidate();

        // see if page should change resolution/visibility
        float PS = S * frameScale;
        if (leftPage != null){
            leftPage.checkImageScale(PS);
        }

        if (rightPage != null){
            rightPage.checkImageScale(PS);
        }
    }

    private void sizeScreenToFit(){
        // get view width/height
        float viewWidth = this.DocView.viewWidth;
        float viewHeight = this.DocView.viewHeight;

        // scale based on width or height
        float widthPercent = viewWidth / this.screenWidth;
        float heightPercent = viewHeight / this.pageHeight;

        float percent = 0;
        // The smaller ratio makes the whole screen fit. The cap at 1 stops it growing past its
        // natural size. Example: a 1024x768 view with a 1536x1024 spread uses 0.667.
        if (widthPercent <= heightPercent){
         percent = widthPercent;
        }else{
         percent = heightPercent;
        }
        if (percent > 1){
            percent = 1;
        }

        // rounded size
        int width = Math.round(this.screenWidth * percent);
        int height = Math.round(this.pageHeight * percent);

        // centered
        int X = (int)Math.floor((viewWidth - width)/2f);
        int Y = (int)Math.floor((viewHeight - height)/2f);

        // change size and position of screen
        this.frameScale = percent;

        // width of one scaled page
        int scaledPageWidth = (int)Math.floor(this.pageWidth * percent);
        // total scaled width
        int scaledScreenWidth = (int)Math.floor(this.screenWidth * percent);

        // Page rectangles are relative to the canvas, so the right page starts at one scaled page
        // width.
        int scaledScreenHeight = (int)Math.floor(this.pageHeight * percent);

        // position the screen
        screenCanvas.layout(X,Y, (X + scaledScreenWidth), (Y + scaledScreenHeight));

        // resize individual pages
        if (leftPage != null){
            leftPage.layout(0, 0, scaledPageWidth, scaledScreenHeight);
            leftPage.isLandscape = DocView.isLandscape;
        }

        if (rightPage != null){
            rightPage.layout(scaledPageWidth, 0, scaledScreenWidth, scaledScreenHeight);
            rightPage.isLandscape = DocView.isLandscape;
        }

        // default zoom
        setZoom(1);
    }


    // -------------------------------------------
    //   PAN & ZOOM
    // -------------------------------------------
    // called on first press
    public void startPinch(int VX, int VY){
        // save top left corner and scale of the canvas
        startPan(VX, VY);
    }
    /**
     * Deltas in setZoomPanDelta are measured from this captured state, not added call by call.
     */
    public void startPan(int VX, int VY){
        // save top left corner and scale of the canvas
        StartZoom = CurrentZoom;
        StartLeft = screenCanvas.getLeft();
        StartTop = screenCanvas.getTop();

        StartTouchX = VX;
        StartTouchY = VY;
    }


    // whether part of the screen is out of view in the given direction
    public boolean CanPanDirection(String direction){
        // Any unrecognised direction returns false. Widths include both fit and zoom.
        boolean r = true;
        int SL = screenCanvas.getLeft();

        if (direction.equals("left")){
         r = (SL < 0);
        }else{
         // positive is right side
         int VW = DocView.viewWidth;
         int W = (int)Math.floor(frameScale * screenWidth * CurrentZoom);

         if (direction.equals("right")){
          r = ((SL + W) > VW);
         }else{
          // vertical
          int VH = DocView.viewHeight;
          int H = (int)Math.floor(frameScale * pageHeight * CurrentZoom);
          if (direction.equals("vertical")){
            r = (H > VH);
          }else{
           r = false;
          }
         }
        }
        return r;
    }



    // called continually as user pinches or pans
    public void setZoomPanDelta(float ds, int dx, int dy){

        // this screen has a frame scale
        // zoom may be applied and over/under will affect position calculation


        // don't start if zoom is bad
        if (StartZoom <= 0){
         // StartZoom is 0 until the first press, so deltas before then are ignored.
         return;
        }

        float S;

        // get current zoom and constrain
        S = StartZoom * ds;
        // Zoom stays between 1 and 10 times the fitted size.
        if (S < 1){
         S = 1;
        }
        if (S > 10){
         S = 10;
        }

        // set zoom (triggers the resolution change)
        setZoom(S);

        // zoom change relative to the start, 1 = no difference
        float nds = S / StartZoom;

        // nds uses the clamped zoom, so position tracks the zoom actually shown. Example:
        // StartZoom 2 and ds 1.5 give S 3 and nds 1.5.
        positionScreen(nds, dx, dy);
    }







    // -------------------------------------------
    //   PAN & ZOOM Helpers
    // -------------------------------------------
    public void positionScreen(float DS, int DX, int DY){

        // preliminary
        // view width & height
        int VW = this.DocView.viewWidth;
        int VH = this.DocView.viewHeight;

        // current screen width and height
        int W = (int)Math.floor(frameScale * this.screenWidth * CurrentZoom);
        int H = (int)Math.floor(frameScale * this.pageHeight * CurrentZoom);


        // screen offsets at start
        int SL = StartLeft;
        int ST = StartTop;

        // touch position has not changed NO MATTER HOW BIG THE ZOOM GETS
        int SX = StartTouchX;
        int SY = StartTouchY;

        // start position is measured by matching the same point in the image to a single point on the page (SX)
        // the calc below shows this point's position
        // the import thing to know is that as you zoom in, if you want this position to stay over your finger
        // so that your finger appears to be "inside" the zoom, you need to shift the image over

        // the formula below allows the start point to appear to remain at the touch point over the card
        // when it is scrolling, it just has to also add the scroll amount,
        // if no scroll, it should stay centered based on the screen NOT the page
        int L;
        int T;

        // see if horizontal scrolling is allowed
        if (W >= VW){
            // Keeps the touched point under the finger. Example: SL 0, SX 100, DS 2 and DX 0 give
            // L = -100. The point scaled out to 200 moves back to 100.
            L = SL + DX - (int)Math.floor((SX - SL) * (DS - 1));

            // The clamps keep the canvas covering the view, with no gap at either edge.
            if (L > 0){
             L = 0;
            }
            if ((L + W) < VW){
             L = VW - W;
            }

        }else{
            // centered horizontally in the frame
            L = (VW - W)/2;
        }

        // see if vertical scrolling is allowed
        if (H >= VH){
            T = ST + DY - (int)Math.floor((SY - ST) * (DS - 1));

            if (T > 0){
             T = 0;
            }
            if ((T + H) < VH){
             T = VH - H;
            }

        }else{
            // centered vertically in the frame
            T = (VH - H)/2;
        }

        // adjusted position to (L, T) from above scrolling formulas
        screenCanvas.layout(L, T, (L + W), (T + H));
    }


    public void setScreenOffset(int offset){
        if (leftPage != null)
            leftPage.setScreenOffset(offset);
        if (rightPage != null)
            rightPage.setScreenOffset(offset);

        // fix position
        // reset zoom on non-zero screen offset
        if (offset != 0){
            // A screen moved off-centre drops its zoom and refits, so it shows at fit size when it
            // comes back.
            if (CurrentZoom != 1){
                setZoom(1);
                updateLayout();
            }
        }
    }


    // -------------------------------------------
    //   PAN & ZOOM Canvas
    // -------------------------------------------
    public class NorrorioScreenCanvas extends ViewGroup{
        public float SCALE = 1;
        public float OFFSETX = 0;
        public float OFFSETY = 0;

        // constructor
        public NorrorioScreenCanvas(NorrorioScreenView SV){
            super(SV.DocView.APP);
        }

        public void onLayout(boolean changed, int l, int t, int r, int b) {
            // nothing
        }

        /**
         * Children are scaled about the canvas's top-left corner. The layout bounds set in
         * positionScreen already include the zoom. The filter smooths scaled bitmaps.
         */
        @Override
        public void dispatchDraw(Canvas canvas){

            // dither
            // smooth
            // antialias
            PaintFlagsDrawFilter DF = new PaintFlagsDrawFilter(
                    0,
                    Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG
            );

            // set scale and draw filter
            canvas.setDrawFilter(DF);
            canvas.scale(SCALE, SCALE);

            // let system do the normal drawing
            super.dispatchDraw(canvas);
        }

    }


}
