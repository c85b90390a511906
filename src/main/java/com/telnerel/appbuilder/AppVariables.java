/*
 * Keeps a name-to-text table that other code reads by dotted keys such as "app.appkey" or
 * "display.width". The constructor seeds it from the application's Config and Device objects, so
 * both must already exist when it runs. Numeric device values are stored as their decimal text.
 * SetValue adds or overwrites entries later, for example "landingvalue".
 */
package com.telnerel.appbuilder;

import java.util.HashMap;

public class AppVariables {

	private HashMap<String,String> vars;
	
	public AppVariables(TelnerelApplication App) {
		super();
		vars = new HashMap<String,String>();
		vars.put("app.apptype", App.Config.AppType);
		vars.put("app.appver", App.Config.AppVersion);
		vars.put("app.appkey", App.Config.AppKey);
		vars.put("app.package", App.Config.PackageName);
		vars.put("app.package.versioncode", App.Config.PackageVersionCode);
		vars.put("app.package.versionname", App.Config.PackageVersionName);
		vars.put("device.platform", "android");
		vars.put("device.uid", App.Device.deviceID);
		vars.put("device.model", App.Device.model);
		vars.put("device.name", App.Device.name);
		vars.put("device.osname", App.Device.osName);
		vars.put("device.osver", App.Device.osVersion);
		vars.put("device.manufacturer", App.Device.manufacturer);
		vars.put("device.product", App.Device.product);
		vars.put("device.brand", App.Device.brand);
		vars.put("display.width", String.valueOf(App.Device.screenWidth));
		vars.put("display.height", String.valueOf(App.Device.screenHeight));
		vars.put("display.density", String.valueOf(App.Device.screenDensity));
		vars.put("display.dpi", String.valueOf(App.Device.screenDPI));
		vars.put("display.xdpi", String.valueOf(App.Device.screenXdpi));
		vars.put("display.ydpi", String.valueOf(App.Device.screenYdpi));
		vars.put("display.scaleddensity", String.valueOf(App.Device.scaledDensity));
		vars.put("display.screensize", String.valueOf(App.Device.screenSize));
	}

	/**
	 * A new value replaces any earlier value stored under the same name.
	 */
	public void SetValue(String name, String value) {
		vars.put(name, value);
	}
	
	/**
	 * Never returns null: a missing name, or a name stored with a null value, both give "".
	 */
	public String getValue(String name) {
		String V = vars.get(name);
		if (V == null) {
			V = "";
		}
		return V;
	}
}
