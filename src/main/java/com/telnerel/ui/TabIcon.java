/*
 * Builds one tab as a vertical, centred stack of a WebImage icon over a one-line text label,
 * coloured from a TabViewStyle. The constructor sets the inactive look. turnOn and turnOff then
 * swap the text colour, icon tint and background between the style's active and normal values, so
 * callers toggle a tab rather than rebuild it.
 */
package com.telnerel.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.theme.TabViewStyle;
import com.telnerel.util.Functions;

import org.w3c.dom.Element;

public class TabIcon extends LinearLayout {
    private static final String TAG = "TabIcon";
    WebImage image;
    TelnerelApplication APP;
    TabViewStyle STYLE;
    TextView labelView;
    /**
     * IX may be null. The icon then gets no source and never loads, yet it is still added, tinted
     * and given margins, so the label keeps its place below it.
     */
    public TabIcon(TelnerelApplication app, TabViewStyle style, Element IX, String label) {
        super(app);
        APP = app;
        STYLE = style;

        // build the content of this view. Icon + tab label
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        image = new WebImage(app);
        if(IX != null) {
            String iconSRC = IX.getAttribute("src");

            // The size value goes to setMinimumHeight unconverted, unlike the margins and padding
            // below, which go through dip.
            int SZ = Functions.getInt(IX.getAttribute("size"), 0);
            image.setMinimumHeight(SZ);

            image.src = iconSRC;
            image.load();
        }

        // MULTIPLY tints the icon's pixels by iconColor, and turnOff reapplies this same filter to
        // restore the inactive look after turnOn.
        image.setColorFilter(STYLE.iconColor, PorterDuff.Mode.MULTIPLY);

        LinearLayout.LayoutParams ILP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ILP.setMargins(0, dip(STYLE.iconTopMargin), 0, dip(STYLE.iconBottomMargin));
        image.setLayoutParams(ILP);
        addView(image);

        // Add a label to the tab
        labelView = new TextView(app);
        labelView.setMaxLines(1);
        labelView.setText(label);
        labelView.setPadding(dip(2), dip(STYLE.textTopMargin), dip(2), dip(STYLE.textBottomMargin));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, STYLE.textSize);
        labelView.setGravity(Gravity.CENTER);

        labelView.setTextColor(STYLE.textColor);
        addView(labelView);
    }
    public void turnOn() {
        labelView.setTextColor(STYLE.textActiveColor);
        image.setColorFilter(STYLE.iconActiveColor, PorterDuff.Mode.MULTIPLY);
        setBackgroundColor(STYLE.tabHighlightColor);
    }
    public void turnOff() {
        labelView.setTextColor(STYLE.textColor);
        image.setColorFilter(STYLE.iconColor, PorterDuff.Mode.MULTIPLY);
        setBackgroundColor(Color.TRANSPARENT);
    }
    /**
     * Routes every margin and padding value from the style through APP.getPixels.
     */
    private int dip(int dips) {
        return APP.getPixels(dips);
    }
}
