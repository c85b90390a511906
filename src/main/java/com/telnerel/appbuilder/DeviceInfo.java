/*
 * Gathers one snapshot of the device when constructed: its Android ID, build identifiers, OS
 * version and display metrics from the default display. Screen sizes are stored as if the device
 * were in portrait, whichever way it is held at the time. The public fields are then read
 * directly.
 */
package com.telnerel.appbuilder;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceInfo
{
	protected static final String TAG      = "DeviceInfo";
	
	
  public String deviceID;
  public String model;
  public String name;
  
  public String manufacturer;
  public String product;
  public String brand;
  
  public String osName;
  public String osVersion;
  
  public int screenWidth;
  public int screenHeight;
  public float screenXdpi;
  public float screenYdpi;

  
  public int screenDPI;
  public float screenDensity;
  public float scaledDensity;
  public String screenSize;
	
  
  public boolean isPhone = false;
  public boolean isTablet = false;
  public boolean isKindleFire = false;
  
  
  public DeviceInfo(final TelnerelApplication App)
  {
  	// ANDROID_ID is read through the application's content resolver, so a TelnerelApplication must
  	// exist before this object is built.
  	this.deviceID = Settings.Secure.getString(App.getContentResolver(), Settings.Secure.ANDROID_ID);
  	this.model = Build.MODEL;
  	this.name = Build.DEVICE;
  	this.manufacturer = Build.MANUFACTURER;
  	this.product = Build.PRODUCT;
  	this.brand = Build.BRAND;
  	this.osName = "android";
  	this.osVersion = android.os.Build.VERSION.RELEASE;
  	
  	final WindowManager WM = (WindowManager) App.getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics M = new DisplayMetrics();
		WM.getDefaultDisplay().getMetrics(M);
		
		final int WP = M.widthPixels;
		final int HP = M.heightPixels;
		
		// store dimensions in portrait orientation
		if(HP>WP)
		{
  		this.screenWidth = WP;
  		this.screenHeight = HP;
  		this.screenXdpi = M.xdpi;
  		this.screenYdpi = M.ydpi;
		}
		else
		{
  		// Landscape or square: width and height swap so that width is always the shorter side, and
  		// the dpi values swap with them. For example, 1920x1080 becomes screenWidth 1080 and
  		// screenHeight 1920.
  		this.screenWidth = HP;
  		this.screenHeight = WP;
  		this.screenXdpi = M.ydpi;
  		this.screenYdpi = M.xdpi;
		}
		
		this.screenDPI = M.densityDpi;
		this.screenDensity = M.density;
		this.scaledDensity = M.scaledDensity;
		// Uses the portrait-ordered values, so 1920x1080 gives "1080x1920".
		this.screenSize = screenWidth+"x"+screenHeight;
		
		// The match is a case-insensitive substring test on the model, so "Kindle Fire HD" also
		// counts.
		if(this.model.toLowerCase().contains("kindle fire")) this.isKindleFire = true;
		
  }
	
	
}
