/*
 * Shows a full-screen market picker: a background image, logo, title and a bordered, scrolling
 * list of markets loaded from the server. The constructor builds the child views and starts an
 * asynchronous request for the screen config named selectmarket. onDataServiceResult then either
 * picks a lone option at once or adds one row per option. A tapped row shows the activity's load
 * dialog and passes its value to the application. onLayout places the children by hand, including
 * the rows inside the scroll content, so OptionViews and the content height stay in step.
 */
package com.telnerel.landing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnerel.activities.SelectMarketActivity;
import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.appbuilder.ScreenConfig;
import com.telnerel.appbuilder.ScreenParam;
import com.telnerel.data.DataService;
import com.telnerel.data.DataServiceDelegate;
import com.telnerel.data.DataServiceResult;
import com.telnerel.data.XLib;
import com.telnerel.presenter.R;
import com.telnerel.ui.WebImage;
import com.telnerel.util.Functions;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class SelectMarketView extends RelativeLayout implements DataServiceDelegate {
	private static final String TAG = "SelectMarketView";

	private SelectMarketActivity MarketActivity;
	public TelnerelApplication APP;
	
	private ImageView logoView;
	private ImageView backgroundImage;
	
	private ScrollView scrollView;
	private ScrollContentView contentView;
	
	private MyBorder BORDER;
	private TextWrapper TopLabel;
	
	/**
	 * Rows in the order they were added; onLayout stacks them by this index, each dip(60) tall.
	 */
	private ArrayList<MarketListItemView> OptionViews;
	
	public SelectMarketView(TelnerelApplication app, SelectMarketActivity A) {
		super(app);
		
		MarketActivity = A;
		APP = app;
		
		OptionViews = new ArrayList<MarketListItemView>();
		
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			));

		// Added first so it draws behind every later child.
		backgroundImage = new ImageView(APP);
		backgroundImage.setLayoutParams(
				new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT
				)
			);
		backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(backgroundImage);
		
		logoView = new ImageView(APP);
		logoView.setImageResource(R.drawable.load_logo);
		logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addView(logoView);
		
		BORDER = new MyBorder(this);
		// Translucent white fill (alpha 153 of 255) under the list; MyBorder strokes its outline
		// over it.
		BORDER.setBackgroundColor(Color.argb(153,255,255,255));	
		addView(BORDER);
		
		TopLabel = new TextWrapper(app);
		TextView TXT = new TextView(app);
		TXT.setText("Select Market");
		TXT.setTextColor(Color.argb(255,0,138,176));
		TXT.setMaxHeight(40);
		TXT.setMaxLines(1);
		TXT.setGravity(Gravity.CENTER);
		TXT.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		TXT.setLayoutParams(
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
			)
		);
		TopLabel.addView(TXT);
		addView(TopLabel);
		
		scrollView = new ScrollView(APP);
		scrollView.setHorizontalFadingEdgeEnabled(false);
		// Its own onLayout does nothing, so its size and its rows' positions come from this view's
		// onLayout.
		contentView = new ScrollContentView(APP);
		scrollView.addView(contentView);
		addView(scrollView);
		
		// Runs from the constructor; the reply arrives later through onDataServiceResult under the
		// tag load-areas.
		loadAreas();
		
	}
	
	/** method startView
	 * 
	 * Sets the background image when the view is started.
	 */
	public void startView() {
		backgroundImage.setImageResource(R.drawable.load_bg);
	}
	
	/** method stopView
	 * 
	 * Clears the background image when the view is stopped.
	 */
	public void stopView() {
		// Resource id 0 removes the drawable, so the ImageView shows nothing until startView sets
		// it again.
		backgroundImage.setImageResource(0); 
	}
	
	/**
	 * Does nothing when there is no selectmarket config or its path is blank, so the list stays
	 * empty.
	 */
	private void loadAreas() {
		ScreenConfig screen = APP.getScreenConfig("selectmarket");
		if (screen != null && !Functions.isBlank(screen.screenPath)) {
			DataService DS = new DataService(APP);
			DS.setValue("_mode", "load");
			for (ScreenParam SP : screen.params) {
				String V = SP.getValue(APP.Vars);
				// A param that resolves to null is still sent, as an empty string.
				if (V == null) V = "";
				DS.setValue(SP.name, V);
			}
			DS.URL = APP.getUrlFromPath(screen.screenPath);
			// Lets a failed request fall back to a cached reply.
			DS.useCacheOnFail = true;
			DS.sendAsync(this, "load-areas");
		}
	}
	

	public void dismissLoadDialog() {
		MarketActivity.closeLoadDialog();
	}
	
	/**
	 * Closes the load dialog first so the alert is not covered; the OK button only dismisses the
	 * alert.
	 */
	public void showLoadFailed() {
		dismissLoadDialog();
		final AlertDialog.Builder builder = new AlertDialog.Builder(MarketActivity);
		builder.setMessage("We were not able to retrieve content items. Please verify your data connection and try again.");
		builder.setTitle("Unable to Connect");
		builder.setCancelable(true);
		builder.setNegativeButton("OK",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Called by a row's click listener before the row's value goes to the application.
	 */
	public void linkClicked() {
		MarketActivity.showLoadDialog();
	}
	
	/**
	 * A failed result or a reply with no options element adds no rows and closes no dialog.
	 */
	@Override
	public void onDataServiceResult(DataServiceResult DSR) {
		if (DSR.ok) {
			Element OLX = XLib.getChildNode(DSR.data, "options");
			if (OLX != null) {
				ArrayList<Element> options = XLib.getChildNodes(OLX, "option");
				// One option leaves nothing to choose, so it is selected as if tapped; zero
				// options reach the loop and add nothing.
				if (options.size() == 1) {
					String value = options.get(0).getAttribute("value");
					MarketActivity.showLoadDialog();
					APP.setLandingValue(value);
				} else {
					for (int j=0; j<options.size();j++) {
						Element OX = options.get(j);
						MarketListItemView LIV = new MarketListItemView(this, OX);
						// Added to both containers in the same order, since onLayout positions
						// each row by its OptionViews index.
						contentView.addView(LIV);
						OptionViews.add(LIV);

					}
				}
			}
		}
	}
	
	private int dip(int dips) {
		return APP.getPixels(dips);
	}
	
	/**
	 * Worked example with dip(n)=3n on a 1080x1920 view: SBW=960 and SBH=1650, so the title spans
	 * y 60 to 210 and the border and scroll view span x 60 to 1020 and y 210 to 1860. That leaves
	 * a dip(20) margin at both sides and the bottom.
	 */
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int W = r - l;
		final int H = b - t;
		final int SBW = (r-l)-dip(40);
		final int SBH = (b-t)-dip(90);
        backgroundImage.layout(0, 0, W, H);
        TopLabel.layout(dip(20),dip(20),dip(20)+SBW,dip(70));
        BORDER.layout(dip(20), dip(70), dip(20)+SBW, dip(70)+SBH);
        // Called after layout so the stroked rectangle matches the box in the border's own
        // coordinates.
        BORDER.setSize(SBW, SBH);
        // Same rectangle as BORDER, so the outline frames the scrolling list.
        scrollView.layout(dip(20), dip(70), dip(20)+SBW, dip(70)+SBH);
        
        for (int i=0; i<OptionViews.size(); i++) {
        	MarketListItemView IV = OptionViews.get(i);
        	// Row i spans y from dip(60)*i to dip(60)*(i+1); with dip(n)=3n, row 2 spans 360 to
        	// 540.
        	IV.layout(0, dip(60)*i, SBW, dip(60)*(i+1)); 
        }
        
        // Content height is rows times dip(60); once that exceeds SBH the ScrollView can scroll.
        contentView.layout(0, 0, SBW, OptionViews.size()*dip(60));
        
	}
	
	private class TextWrapper extends RelativeLayout {
		public TextWrapper(Context context) {
			super(context);
		}
	}
	
	private class ScrollContentView extends RelativeLayout {
		public ScrollContentView(Context context) {
			super(context);
		}
		// Children are positioned by SelectMarketView.onLayout
		@Override
		public void onLayout(boolean changed, int l, int t, int r, int b) {
		}
	}
	
	/**
	 * One tappable row for an option element. It shows the image named by its image child and its
	 * label attribute, draws a 1-pixel divider at the bottom, and hands the value attribute to the
	 * application when tapped.
	 */
	protected class MarketListItemView extends ViewGroup {
	    private String MyValue = "";

		private WebImage IMAGE;
	    private TextView LABEL;
	    private View Line;
		
		private OnClickListener OCL = new OnClickListener() {
			@Override
			public void onClick(View V) {
				// Runs before setLandingValue, so the load dialog is already showing while the
				// choice is handled.
				linkClicked();
				APP.setLandingValue(MyValue);
			}
		};
		
		public MarketListItemView(SelectMarketView SMV, Element OX) {
			super(SMV.APP);
			
			MyValue = OX.getAttribute("value");
			
			IMAGE = new WebImage(SMV.APP);
			IMAGE.src = XLib.getNodeValue(OX, "image");				
	        addView(IMAGE);
	        IMAGE.load();
	        
	        String Label = OX.getAttribute("label");
	        LABEL = new TextView(SMV.APP);
	        LABEL.setTextColor(Color.argb(153,0,0,0));
	        // Unlike the title, this limit is converted from dips through the enclosing view's dip
	        // helper.
	        LABEL.setMaxHeight(dip(40));
	        LABEL.setMaxLines(1);
	        LABEL.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
	        LABEL.setLayoutParams(
        		new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.WRAP_CONTENT,
    				RelativeLayout.LayoutParams.WRAP_CONTENT
				)
			);
	        LABEL.setText(Label);
	        addView(LABEL);
	        
	        Line = new View(SMV.APP);
	        Line.setBackgroundColor(Color.argb(51, 0, 0, 0));
	        addView(Line);
	        
	        setOnClickListener(OCL);
	        
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// With dip(n)=3n in a 180-pixel row, the image covers 30 to 150 on both axes, leaving
			// 30 above and below. The label starts at x 165 and y 45 and runs to the row's right
			// and bottom edges.
			final int margin = dip(10);
			final int imageSize = dip(40);
			final int labelGap = dip(5);
            IMAGE.layout(margin, margin, margin+imageSize, margin+imageSize);
            LABEL.layout(margin+imageSize+labelGap, dip(15), r-l, b-t);
            
            int H = b-t;
            // The divider is the row's last pixel line, H-1 to H, across the full width.
            Line.layout(0, H-1, r-l, H);
		}
	}
	
	/**
	 * Draws only a rectangle outline; the fill comes from the background colour that
	 * SelectMarketView sets.
	 */
	private class MyBorder extends View {
		
		public ShapeDrawable Border = 
			new ShapeDrawable(new RectShape());
		
		public MyBorder(SelectMarketView SMV) {
			super(SMV.APP);
	        final Paint P = Border.getPaint();

	        P.setColor(0xFF000000);
	        P.setStrokeWidth(4);	        
	        // Set after setColor, so it replaces the colour's full alpha and gives a faint black
	        // outline.
	        P.setAlpha(60);
	        P.setStyle(Paint.Style.STROKE);
	        
	        // Zero bounds draw nothing until setSize is called from onLayout.
	        Border.setBounds(0, 0, 0, 0);
			
		}
		
		public void setSize(int W, int H) {
			invalidate();
			Border.setBounds(0, 0, W, H);
		}
		
	    /**
	     * Draws the view. This method is responsible for drawing the
	     * rectangle border that was initialized in the constructor.
	     * 
	     * @param C
	     *            The canvas on which the border will be drawn.
	     */
	    @Override
	    protected void onDraw(Canvas C) {
	    	Border.draw(C);
	    }
		
		
	}

}
