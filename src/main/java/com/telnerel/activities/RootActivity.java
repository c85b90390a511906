/*
 * Startup screen: initializes the application, shows a loading background and, for most package
 * names, a logo, then hands itself to the application's loader. For one specific package name the
 * logo is skipped, and RootLayout instead scales the background to the view width and pins it to
 * the bottom. onStop clears both image resources.
 */
package com.telnerel.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.presenter.R;

public class RootActivity extends Activity {
	protected static final String TAG = "RootActivity";

    private TelnerelApplication APP;
    private ImageView backgroundImage;
    private ImageView logoImage = null; 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APP = (TelnerelApplication) getApplication();
        // Runs before the UI is built; the Config read below and loadApplication come after it.
        APP.initApplication();

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        RootLayout RL = new RootLayout(APP);
        RL.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
        
        backgroundImage = new ImageView(this);
        backgroundImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backgroundImage.setImageResource(R.drawable.load_bg);
        RL.addView(backgroundImage);
        
        // For this package name no logo is created, and RootLayout's onLayout repositions the
        // background instead.
        if (!APP.Config.PackageName.equals("com.bradetro.prospecting")) {
        	logoImage = new ImageView(this);
        	logoImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
        	logoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        	logoImage.setImageResource(R.drawable.load_logo);
        	RL.addView(logoImage);        	
        }
        
        setContentView(RL);
        
        // Loading starts only after the content view is in place.
        APP.loadApplication(this);
    }
    
    public void retryLoading() {
    }    
    
    @Override
    public void onStop() {
    	// Resource 0 clears each image when the activity is no longer visible.
    	if (backgroundImage != null) backgroundImage.setImageResource(0);
    	if (logoImage != null) logoImage.setImageResource(0);
    	super.onStop();
    }
	
	public class RootLayout extends RelativeLayout {
		private TelnerelApplication APP;

		public RootLayout(TelnerelApplication APP) {
			super(APP);
			this.APP = APP;
		}

	    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    	super.onLayout(changed, l, t, r, b);
	    	// r and b are passed through as the width and height of the area.
	    	if (this.APP.Config.PackageName.equals("com.bradetro.prospecting")) this.CenterImageBottom(r,b);
	    }
	    
	    // Scales the background to the view width and anchors it to the bottom edge
	    private void CenterImageBottom(int w, int h) {
			BitmapDrawable D = (BitmapDrawable)RootActivity.this.backgroundImage.getDrawable(); 
			if (D != null) {
				Bitmap B = D.getBitmap();
				if (B != null) {
					int bw = B.getWidth();
					int bh = B.getHeight();
					if (bw > 0) {
						float wPcnt = (float)w / bw;
						int ih = (int)(bh * wPcnt);
						// Worked example with w=1080 and h=1920. A 540x1200 bitmap gives a scale
						// of 2.0, ih=2400 and it=-480, so the image is cropped at the top and its
						// bottom meets the edge. A 540x800 bitmap gives ih=1600 and it=320; the
						// clamp then stretches it to 0..1920.
						int it = h - ih;
						if (it > 0) { it = 0; ih = h; }
						RootActivity.this.backgroundImage.layout(0,it,w,it + ih);
					}
				}
			}
	    }		
	}    	    

}
