/*
 * Shows a loading overlay while media files are preloaded: a translucent black box centred in the
 * frame, holding a title, an "n of total" count, a white progress bar with a text line, a cancel
 * button, and a retry button that is hidden by default. Positions are not handled by
 * RelativeLayout rules. onLayout records the frame size and updateLayout places every child by
 * hand around a 200 by 170 pixel block. The owner calls setCount and setFileProgress as files
 * load, and setRetryEnabled to show retry. Both buttons forward to docView, which must be set
 * before either is tapped.
 */
package com.norrorio.ui;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.util.Functions;

public class NorrorioPreloadView extends RelativeLayout {
    protected static final String TAG = "NorrorioPreloadView";

    private TelnerelApplication APP;

    /**
     * Must be assigned by the owner before any button click, because both click handlers call
     * methods on it.
     */
    public NorrorioDocumentView docView = null;

    // box
    private View box;

    // progress bar
    private ProgressBar progressBar;
    private TextView progressLabel;
    private TextView mainLabel;
    private TextView countLabel;

    private Button cancelButton;
    private Button retryButton;

    private boolean textReady = false;

    private int frameWidth = 0;
    private int frameHeight  = 0;

    /**
     * Also the width of the whole centred block, so every label and the progress bar share it.
     */
    private static final int labelWidth = 200;


    // constructor -----------------------------------
    public NorrorioPreloadView(TelnerelApplication APP_) {
        super(APP_);

        APP = APP_;

        // semi-transparent black box
        box = new View(APP);
        // Alpha 192 of 255 leaves about a quarter of the content behind the box showing through.
        box.setBackgroundColor(Color.argb(192, 0,0,0));
        addView(box);

        // progress bar
        progressBar = new ProgressBar(APP, null, android.R.attr.progressBarStyleHorizontal);

        // Eight radii give each of the four corners a 5 px x and y radius; with no inner shape the
        // rectangle is filled solid white.
        ShapeDrawable WD = new ShapeDrawable(new RoundRectShape(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null));
        WD.getPaint().setColor(Color.parseColor("#FFFFFF"));

        // The clip shows the white fill from the left in proportion to its level, which the
        // progress bar sets from its progress, so the bar fills left to right.
        ClipDrawable PD = new ClipDrawable(WD, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(PD);
        progressBar.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
        progressBar.setProgress(0);
        progressBar.bringToFront();

        // progress label
        progressLabel = new TextView(APP);
        // Text sizes are in raw pixels, so they do not scale with screen density.
        progressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15);
        progressLabel.setTextColor(Color.WHITE);
        progressLabel.setGravity(Gravity.CENTER);
        progressLabel.setMinWidth(labelWidth);
        progressLabel.setText("");
        progressLabel.bringToFront();


        // message
        mainLabel = new TextView(APP);
        mainLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
        mainLabel.setTextColor(Color.WHITE);
        mainLabel.setGravity(Gravity.CENTER);
        mainLabel.setMinWidth(labelWidth);
        mainLabel.setText("Loading Media Files...");
        mainLabel.bringToFront();

        // count
        countLabel = new TextView(APP);
        countLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15);
        countLabel.setTextColor(Color.WHITE);
        countLabel.setGravity(Gravity.CENTER);
        countLabel.setMinWidth(labelWidth);
        countLabel.setText("");
        countLabel.bringToFront();


        // cancel
        cancelButton = new Button(APP);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15);
        cancelButton.setTextColor(Color.BLACK);
        cancelButton.setText("Cancel");
        cancelButton.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cancelButton.setMinWidth(80);

        // retry button
        retryButton = new Button(APP);
        retryButton.setText("Retry");
        retryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15);
        retryButton.setTextColor(Color.BLACK);
        retryButton.setGravity(Gravity.CENTER);
        retryButton.setMinWidth(80);
        // Retry stays hidden until setRetryEnabled(true), and updateLayout reads this visibility
        // to decide where cancel goes.
        retryButton.setVisibility(View.INVISIBLE);

        // The box was added first, so it draws behind these children.
        this.addView(mainLabel);
        this.addView(countLabel);
        this.addView(progressBar);
        this.addView(progressLabel);
        this.addView(cancelButton);
        this.addView(retryButton);

        // The listener fields are set by field initialisers, which run before this constructor
        // body, so they are non-null here.
        cancelButton.setOnClickListener(cancelListener);
        retryButton.setOnClickListener(retryListener);

        invalidate();

    }


    // layout -----------------------------------
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b){
        // The size is stored before layout because updateLayout runs from other callers too and
        // needs the last known frame.
        this.frameWidth = r - l;
        this.frameHeight = b - t;
        updateLayout();
    }

    public void setCount(int count, int total){
        this.countLabel.setText(count + " of " + total);
    }

    public void setFileProgress(float progress, String text){
        progressLabel.setText(text);
        // Progress is a fraction from 0 to 1 scaled to the bar's 0–100 range and floored, so 0.456
        // shows 45.
        progressBar.setProgress((int)Math.floor(100 * progress));
    }

    public void updateLayout(){
        // centered
        int FW = this.frameWidth;
        int FH = this.frameHeight;

        int W = labelWidth;
        int H = 170;
        // For an 800 by 600 frame, X is 300 and Y is 215, and the box, padded by 30, spans 270–530
        // across and 185–415 down.
        int X = (FW - W)/2;
        int Y = (FH - H)/2;

        box.layout(X - 30, Y - 30, X + W + 30, Y + H + 30);
        mainLabel.layout(X, Y, X + W, Y + 30);
        countLabel.layout(X, Y + 30, X + W, Y + 30 + 20);
        progressBar.layout(X, Y + 65, X + W, Y + 65 + 12);
        progressLabel.layout(X, Y + 80, X + W, Y + 80 + 20);

        // With retry shown, cancel sits at the block's left edge and retry at X+120. Otherwise
        // cancel is offset 60, which centres its 80 px within the 200 px block.
        if (Functions.isVisible(retryButton)){
         cancelButton.setMinWidth(80);
         cancelButton.layout(X, Y + 120, X + 80, Y + 120 + 50);
         retryButton.setMinWidth(80);
         retryButton.layout(X + 120, Y + 120, X + 120 + 80, Y + 120 + 50);
        }else{
            cancelButton.setMinWidth(80);
            cancelButton.layout(X + 60, Y + 120, X + 60 + 80, Y + 120 + 50);
        }
    }

    public void setRetryEnabled(boolean enabled){
        // The layout is redone so cancel moves between its centred and left positions.
        Functions.setVis(retryButton, enabled);
        updateLayout();
    }

   protected void cancelClicked(){
       docView.cancelPreload();
   }


    private OnClickListener cancelListener = new OnClickListener(){
        public void onClick(View v){
            cancelClicked();
        }
    };

    protected void retryClicked(){
        docView.retryPreload();
    }


    private OnClickListener retryListener = new OnClickListener(){
        public void onClick(View v){
            retryClicked();
        }
    };


}
