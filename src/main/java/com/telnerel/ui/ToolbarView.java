/*
 * Draws a screen's toolbar: a title centred between optional left and right icon buttons, on a
 * coloured bar with a faint top gradient and thin rule lines at the top and bottom. The first
 * setData call runs init to create the child views. Each setData call then applies the XML
 * element's title, toolbar style and button definitions. A button tap looks up the matching child
 * of the stored element and runs its action on the screen, falling back to the parent FlexView.
 */
package com.telnerel.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.data.ActionInfo;
import com.telnerel.data.ScreenInfo;
import com.telnerel.data.XLib;
import com.telnerel.theme.ToolbarStyle;

import org.w3c.dom.Element;

public class ToolbarView extends RelativeLayout {
    private static final String TAG="ToolbarView";
    private ScreenInfo screen;
    private TelnerelApplication APP;
    private TextView titleView;
    private IconButton leftButton, rightButton;
    private View line1, line2;
    private View fadeView;
    private int pixelHeight;
    private int lineWidth;
    private Element data;
    public FlexView parentFlexView;
    /**
     * Set only at the end of the first setData. Both setData and onLayout read it to know whether
     * init's child views exist yet.
     */
    public Boolean buildComplete = false;

    public ToolbarView(ScreenInfo screen) {
        super(screen.APP);
        this.screen=screen;
        APP=screen.APP;
    }
    /**
     * Each call adds a fresh set of children, which is why setData guards it with buildComplete so
     * it runs once.
     */
    public void init() {
        pixelHeight = APP.getPixels(50);
        // Math.max keeps each rule line at least one pixel thick, whatever APP.getPixels(1)
        // returns.
        lineWidth = Math.max(APP.getPixels(1), 1);

        setBackgroundColor(Color.parseColor("#ff999999"));

        fadeView = new View(getContext());
        // The gradient goes from a faint white at the top to fully transparent at the bottom, laid
        // over the bar colour.
        fadeView.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0x33ffffff, 0x00ffffff}));
        addView(fadeView);
        // Height is fixed at pixelHeight with weight 0 in linear-layout params, so the bar keeps
        // that height.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, pixelHeight, 0));

        line1 = new View(APP);
        line1.setBackgroundColor(0x99ffffff);
        addView(line1);
        line2 = new View(APP);
        line2.setBackgroundColor(0x66000000);
        addView(line2);

        // add the title
        titleView = new TextView(APP);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // Full height plus centre gravity centres the title vertically, and CENTER_HORIZONTAL
        // centres it across the bar.
        RelativeLayout.LayoutParams TVLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        TVLP.addRule(CENTER_HORIZONTAL);
        titleView.setLayoutParams(TVLP);
        addView(titleView);

        // setup the left and right buttons
        leftButton = new IconButton(APP);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked("left");
            }
        });
        RelativeLayout.LayoutParams LLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LLP.addRule(ALIGN_PARENT_LEFT);
        leftButton.setLayoutParams(LLP);
        // Minimum width and height both equal the bar height, so each button is at least a square
        // the size of the bar.
        leftButton.setMinimumHeight(pixelHeight);
        leftButton.setMinimumWidth(pixelHeight);
        addView(leftButton);
        rightButton = new IconButton(APP);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked("right");
            }
        });
        RelativeLayout.LayoutParams RLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RLP.addRule(ALIGN_PARENT_RIGHT);
        rightButton.setLayoutParams(RLP);
        rightButton.setMinimumHeight(pixelHeight);
        rightButton.setMinimumWidth(pixelHeight);
        addView(rightButton);
    }
    /**
     * which is "left" or "right", so the lookup finds the same leftbutton or rightbutton child
     * that setData uses to show that button. Nothing happens before setData, or when the element
     * or its action is missing.
     */
    public void buttonClicked(String which) {
        if(data!=null) {
            Element BX=XLib.getChildNode(data, which + "button");
            if(BX!=null) {
                ActionInfo A=ActionInfo.getAction(screen, BX);
                if(A!=null) {
                    if(!screen.runAction(A)) {
                        // this screen could not handle the action,
                        // pass it along to the parent FlexView if there is one
                        if(parentFlexView!=null)
                            parentFlexView.runAction(A);
                    }
                }
            }
        }
    }
    public void setData(Element data) {
        if(!buildComplete)
            init();

        this.data = data;
        // called when a new toolbar is needed.
        // hide any unused buttons, setup for this data.
        // look for a style
        String title = data.getAttribute("title");
        titleView.setText(title);
        // This style colour replaces the grey set in init, and the cast expects the theme to
        // return a ToolbarStyle for the toolbar kind.
        ToolbarStyle STYLE = (ToolbarStyle)APP.themeConfig.getStyle("toolbar", data.getAttribute("style"));
        setBackgroundColor(STYLE.barColor);
        titleView.setTextColor(STYLE.titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, STYLE.titleSize);
        Element LBX=XLib.getChildNode(data, "leftbutton");
        // Each button is shown only when its child element exists and is hidden with GONE
        // otherwise, so a toolbar reused for new data drops buttons the new data lacks.
        if(LBX!=null) {
            // load it into the button.
            leftButton.updateStyle(STYLE.button, LBX);
            leftButton.setVisibility(VISIBLE);
        }
        else {
            // hide the leftbutton.
            leftButton.setVisibility(GONE);
        }
        Element RBX=XLib.getChildNode(data, "rightbutton");
        if(RBX!=null) {
            // load it into the button.
            rightButton.updateStyle(STYLE.button, RBX);
            rightButton.setVisibility(VISIBLE);
        }
        else {
            // hide the rightbutton.
            rightButton.setVisibility(GONE);
        }
        buildComplete = true;
    }
    private int dip(int dips) {
        return APP.getPixels(dips);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(buildComplete) {
            // The fade view and the lines are placed by hand after the normal layout pass, in
            // local coordinates. For a bar 50 px tall with lineWidth 1, line1 covers rows 0 to 1
            // and line2 covers rows 49 to 50.
            fadeView.layout(0, 0, r - l, b - t);
            line1.layout(0, 0, r - l, lineWidth);
            line2.layout(0, (b - t) - lineWidth, r - l, (b - t));
        }
    }
}
