/*
 * Builds the per-install settings: it reads the app key and a server id from string resources,
 * picks the service address from that id, and fills the package name and version fields from the
 * package manager.
 */
package com.telnerel.appbuilder;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.telnerel.presenter.R;

public class AppConfiguration {

	protected final static String TAG = "AppConfiguration";
	
	 public String PackageName = "";
	 public String AppKey = "";
	 public String PackageVersionCode = "";
	 public String PackageVersionName =  "";
	
	 /**
	  * Default address; it is kept unless the server id read in the constructor matches one of the
	  * three ids checked below.
	  */
	 public String ServiceURL =  "https://api.presenter.example/apps/presenter/v1/load";
	 public String AppType = "telnerel.presenter.android";
	 public String AppVersion = "2.6.7";
	
	public AppConfiguration(TelnerelApplication App) {
		Resources RES = App.getResources();
		AppKey = RES.getString(R.string.telnerel_appkey);
		String ServerID = RES.getString(R.string.telnerel_server);
		
		// The ids are compared exactly and independently, so an unknown or empty id leaves the
		// default address.
		if (ServerID.equals("xps.presenter.example")) {
			ServiceURL = "http://xps.presenter.example/apps/presenter/v1/load";
		}
		
		if (ServerID.equals("xps15")) {
			ServiceURL = "http://10.10.10.150/apps/presenter/v1/load";
		}
		
		if (ServerID.equals("xps15-yl")) {
			ServiceURL = "http://10.2.35.6/apps/presenter/v1/load";
		}
		
		PackageName = App.getPackageName();
		try {
			PackageInfo PI = App.getPackageManager().getPackageInfo(PackageName, 0);
			// versionCode is an int, so concatenating it with "" gives its decimal text, for
			// example 27 becomes "27".
			PackageVersionCode = "" + PI.versionCode;
			PackageVersionName = PI.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
}
