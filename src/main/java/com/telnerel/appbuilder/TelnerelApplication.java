/*
 * Acts as the application-wide hub. Setup runs in three steps: onCreate, then initApplication,
 * then loadApplication. loadApplication posts device and app details to the service. The reply
 * comes back through onDataServiceResult. That reply is parsed into screen configs and the login,
 * landing and favorites settings. startApplication then picks what to show: the login screen,
 * market selection, or the "main" screen, which is fetched remotely and opened as a tab view.
 * Activities also share state held here: temporary objects passed by key, modules, the theme, and
 * weak references to screens.
 */
package com.telnerel.appbuilder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.telnerel.activities.LoginActivity;
import com.telnerel.activities.PDFViewActivity;
import com.telnerel.activities.RootActivity;
import com.telnerel.activities.SelectMarketActivity;
import com.telnerel.activities.SlideshowActivity;
import com.telnerel.activities.TabViewActivity;
import com.telnerel.activities.VideoPlayerActivity;
import com.telnerel.activities.WebViewActivity;
import com.telnerel.activities.NorrorioDocumentActivity;
import com.telnerel.data.ActionInfo;
import com.telnerel.data.DataService;
import com.telnerel.data.DataServiceDelegate;
import com.telnerel.data.DataServiceResult;
import com.telnerel.data.ImageLoadingQueue;
import com.telnerel.data.Module;
import com.telnerel.data.ScreenInfo;
import com.telnerel.data.XLib;
import com.telnerel.landing.SelectMarketView;
import com.telnerel.library.LibraryItem;
import com.telnerel.library.LibraryManager;
import com.telnerel.theme.ThemeConfig;
import com.telnerel.util.Functions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TelnerelApplication extends Application implements DataServiceDelegate {
	
	private static final String TAG = "TelnerelApplication";
	
	/**
	 * Device, Config and Vars stay null until initApplication runs.
	 */
	public DeviceInfo Device;
	public AppConfiguration Config;
	public AppFeatures features = new AppFeatures();
	public AppVariables Vars;
	
	public HashMap<String,String> callParams = new HashMap<String,String>();
	/**
	 * Set true only when a reply holds loadresult, application and config nodes; loadApplication
	 * resets it to false.
	 */
	public boolean OK;
	/**
	 * The "screenpath" attribute of the config node; getUrlFromPath prefixes it to each screen
	 * path.
	 */
	public String BasePath;
	
	/**
	 * Keyed by screen name, and not cleared between loads. A later screen with the same name
	 * replaces the earlier entry.
	 */
	private HashMap<String,ScreenConfig> screenList = new HashMap<String,ScreenConfig>();
	private HashMap<String,Module> modules = new HashMap<String,Module>();
	public boolean isLoginRequired;
	public boolean isLoggedIn;
	public boolean hasLandingScreen = false;
	public String landingScreenID = "";
	public String landingScreenValue = "";
	
	/**
	 * Lets an intent carry a short key instead of the object itself; see addTempVar and
	 * OpenSlideshowArray.
	 */
	public HashMap<String,Object> TempVars;
	public HashMap<String,Object> SavedViews;
	public int TempVarCount = 0;
				
	public Element tabViewData;
	public Element AlertXML;
	/**
	 * The activity that started loading; the failure dialog is built on it.
	 */
	private Activity rootActivity = null;
	
	public SelectMarketView selectMarketView = null;
	public ThemeConfig themeConfig;
	
	public long _BitMapMemoryCount = 0;
	/**
	 * Weak references, so registering a screen here does not keep it from being garbage collected.
	 */
	private HashMap<String,WeakReference<ScreenInfo>> screenReferences = new HashMap<String,WeakReference<ScreenInfo>>();
	
	public LibraryManager libraryManager;
	public ImageLoadingQueue imageQueue = new ImageLoadingQueue(this);
	
	/**
	 * Both values are sent with the load request as "api" and "mem".
	 */
	public final int apiVersion = (android.os.Build.VERSION.SDK_INT);
	public final long maxMemory = Runtime.getRuntime().maxMemory();
	
	public LinearLayout ROOTLAYOUT;

    private DisplayMetrics metrics;
    public float screenDensity;

    /**
     * Depends on screenDensity from onCreate; for example, density 1.5 and 10 dips give
     * round(15.0) = 15 pixels.
     */
    public int getPixels(int DIPs) {
        return Math.round(screenDensity*DIPs);
    }
    public float getPixelsFloat(float DIPs) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DIPs, metrics);
    }
    /**
     * Resources.getIdentifier returns 0 when no drawable has that name.
     */
    public int getResourceID(String resourceName) {
        return getResources().getIdentifier(resourceName,"drawable",this.getPackageName());
    }
    /**
     * Both "default" and "bold" give the bold system face; null, "" and any other name give
     * DefaultFont.
     */
    public static Typeface getFont(String FN, Typeface DefaultFont) {
        Typeface F = DefaultFont;

        if (!((FN == null) || (FN.equals("")))) {
            if (FN.equals("default")) F = Typeface.DEFAULT_BOLD;
            if (FN.equals("bold")) F = Typeface.DEFAULT_BOLD;
        }
        return F;
    }
    public static Typeface getFont(String FN) {
        return getFont(FN,Typeface.DEFAULT);
    }

	public void setExceptionHandler() {
		Thread.setDefaultUncaughtExceptionHandler(new TelnerelExceptionHandler(this));
	}

	@Override
	public void onCreate() {
		// Metrics are read first so the pixel helpers work as soon as the application exists.
		metrics = getResources().getDisplayMetrics();
		screenDensity = metrics.density;

		TempVars = new HashMap<String,Object>();
		SavedViews = new HashMap<String,Object>();	
		AlertXML = null;
		OK = false;
		isLoginRequired = false;
		isLoggedIn = false;
		// The handler is installed before super.onCreate, so later failures in startup also reach
		// it.
		setExceptionHandler();
		super.onCreate();
	}
	
	/**
	 * Vars reads fields of both Config and Device, so it must be built after them.
	 */
	public void initApplication() {
		Config = new AppConfiguration(this);
		Device = new DeviceInfo(this);
		Vars = new AppVariables(this);
		libraryManager = new LibraryManager(this,"TelnerelLibrary");
	}
	
	/**
	 * Resets only the login, landing and OK state; screenList, modules, isLoginRequired and
	 * features keep values from any earlier load.
	 */
	public void loadApplication(Activity fromActivity) {
		rootActivity = fromActivity;
		OK = false;
		hasLandingScreen = false;
		landingScreenID = "";
		landingScreenValue = "";
		isLoggedIn = false;
		
		
		DataService DS = new DataService(this);
		DS.setValue("apptype", Config.AppType );
		DS.setValue("appver", Config.AppVersion );
		DS.setValue("appkey", Config.AppKey );
		DS.setValue("package", Config.PackageName );
		DS.setValue("pvn", Config.PackageVersionName  );
		DS.setValue("pvc", Config.PackageVersionCode );
		DS.setValue("duid", Device.deviceID );
		DS.setValue("dname", Device.name );
		DS.setValue("dmodel", Device.model );
		DS.setValue("osname", Device.osName );
		DS.setValue("osver", Device.osVersion );
		DS.setValue("screen", String.valueOf(Device.screenSize) );
		DS.setValue("density", String.valueOf(Device.screenDensity) );
		DS.setValue("dpi", String.valueOf(Device.screenDPI) );
		DS.setValue("mem", ""+maxMemory);
		DS.setValue("api", ""+apiVersion);
		DS.useCacheOnFail = true;
		DS.URL = Config.ServiceURL;
		// The call id "loadapplication" routes the reply to loadApplicationResult through
		// onDataServiceResult.
		DS.sendAsync(this, "loadapplication");
	}
	
	/**
	 * Replies with any other call id are ignored.
	 */
	public void onDataServiceResult(DataServiceResult DSR) {
		if (DSR.callID.equals("loadapplication")) {
			loadApplicationResult(DSR);
		}
		
		if (DSR.callID.equals("loadremoteactivity")) {
			loadRemoteActivityResult(DSR);
		}
	}
	
	/**
	 * If the result holds an alert node, neither the start nor the failure dialog happens.
	 * rootActivity is kept after a failure because the Retry dialog and RestartLoading use it.
	 */
	private void loadApplicationResult(DataServiceResult DSR) {
		parseApplicationResult(DSR);
		if (AlertXML==null) {
			if (OK) {
				rootActivity = null;
				startApplication();
			} else {
			   showLoadFailedAlert();
			}
		}
	}
		
	/**
	 * A failed reply sets nothing, so OK stays false and the failure dialog follows. Note that
	 * config is looked up under loadresult, beside application and not inside it. Application is
	 * only checked for presence.
	 */
	private void parseApplicationResult(DataServiceResult DSR) {
		if (DSR.ok==false) {
			if (DSR.status.equals("error")) {
				if (!(DSR.firstError==null)) {
					if (DSR.firstError.displayToUser==true) {
						
					}
				}
			}
		} else {
		   Element ResultNode = XLib.getChildNode(DSR.data, "loadresult");
			if (ResultNode == null) {
				Log.d(TAG,"No Result Node");
			} else {
				AlertXML = XLib.getChildNode(ResultNode, "alert");
				Element AX = XLib.getChildNode(ResultNode, "application");
				if (AX == null) {
					Log.d(TAG,"No Application Node");
				} else {
					Element CX = XLib.getChildNode(ResultNode, "config");
					if (CX == null) {
						Log.d(TAG,"No Config Node");
					} else {
						OK = true;
						// A DOM getAttribute returns "" for a missing attribute, so BasePath
						// becomes "" rather than null.
						BasePath = CX.getAttribute("screenpath");
						
						Element SLX = XLib.getChildNode(CX, "screens");
						if (!(SLX == null)) {
							// getElementsByTagName matches every descendant named screen, not only
							// direct children.
							NodeList SNL = SLX.getElementsByTagName("screen");
							Element SX;
							for (int i = 0; i < SNL.getLength(); i++) {
								SX = (Element) SNL.item(i);
								ScreenConfig SC = new ScreenConfig();
								SC.InitXML(SX);
								screenList.put(SC.name, SC);
							}
						}	
						
						Element LX = XLib.getChildNode(CX, "login");
						if (!(LX == null)) {
							boolean REQD = Functions.getBool(LX.getAttribute("required"));
							// Only ever set true here; a later reply without the flag does not
							// turn login back off.
							if (REQD) {
								isLoginRequired = true;
							}
						}		
						
						Element LSX = XLib.getChildNode(CX, "landingscreen");
						if (!(LSX == null)) {
							boolean LSREQD = Functions.getBool(LSX.getAttribute("required"));
							if (LSREQD) {
								hasLandingScreen = true;
								// The landing id is read only when the landing screen is marked
								// required.
								landingScreenID = LSX.getAttribute("id");
							}
						}	
						
						Element FAVX = XLib.getChildNode(CX, "favorites");
						if (!(FAVX == null)) {
							features.favorites = Functions.getBool(FAVX.getAttribute("enabled"));
							features.favoriteOverlay = Functions.getBool(FAVX.getAttribute("overlay"));
						}	
						
					}
				}
			}		
		}		
	}
	
	/**
	 * Started from the application context, not from an activity, so the new-task flag is needed.
	 */
	public void startWebViewActivity(String URL) {
		Intent I = new Intent(getApplicationContext(), WebViewActivity.class);
		I.putExtra("com.telnerel.webview.URL", URL);
		I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(I);
	}
	
	public void selectMarket() {
		landingScreenValue = "";
		Intent I = new Intent(this, SelectMarketActivity.class);
		I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(I);
	}
	
	/**
	 * Started from the given activity, so no new-task flag is set and the screen joins that
	 * activity's task.
	 */
	public void selectMarket(Activity fromActivity) {
		landingScreenValue = "";
		Intent I = new Intent(fromActivity, SelectMarketActivity.class);
		fromActivity.startActivity(I);
	}
	
	/**
	 * Sends the user back to RootActivity and finishes the caller, so the caller is not left on
	 * the back stack.
	 */
	public void restart(Activity fromActivity) {
		landingScreenValue = "";
		isLoggedIn = false;
		Intent I = new Intent(fromActivity, RootActivity.class);
		fromActivity.startActivity(I);
		fromActivity.finish();
	}
	
	/**
	 * Holds the calling activity between logoutConfirm and the button press; either button clears
	 * it.
	 */
	private Activity logoutFromActivity;
	private DialogInterface.OnClickListener logoutClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:

	            logout(logoutFromActivity);
	            logoutFromActivity = null;

	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            logoutFromActivity = null;

	            break;
	        }
	    }
	};
	
	public void logoutConfirm(Activity fromActivity) {
		logoutFromActivity = fromActivity;
		AlertDialog.Builder builder = new AlertDialog.Builder(fromActivity);
        builder.setTitle("Are you sure you want to log out?");
        
        builder.setNegativeButton("Cancel", logoutClickListener);
        builder.setPositiveButton("Log Out", logoutClickListener);

        builder.show();
	}
	
	/**
	 * Context.deleteFile removes "sli.xml" from the app's private files. With login required and
	 * isLoggedIn false, startApplication then opens LoginActivity.
	 */
	public void logout(Activity fromActivity) {
		landingScreenValue = "";
		deleteFile("sli.xml");
		isLoggedIn = false;
		startApplication();
		fromActivity.finish();
	}
	
	/**
	 * Storing the value in Vars as "landingvalue" lets screen parameters read it. A non-empty
	 * value also passes the landing check in startApplication.
	 */
	public void setLandingValue(String V) {
		landingScreenValue = V;
		Vars.SetValue("landingvalue", V);
		startApplication();
	}
	
	public void setLoginComplete() {
		isLoggedIn = true;
		startApplication();
	}
	
	/**
	 * Picks the screen in order. For example, login required and not logged in opens
	 * LoginActivity. Otherwise, a required "selectmarket" landing with an empty value opens
	 * SelectMarketActivity. Otherwise the "main" screen is loaded.
	 */
	private void startApplication() {	
		if ((isLoginRequired) && (!isLoggedIn)) {
			Intent I = new Intent(this, LoginActivity.class);
			I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			I.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		
			startActivity(I);			
		} else {
			
			if ((hasLandingScreen) && (landingScreenID.equals("selectmarket")) && (landingScreenValue.equals(""))) {				
				Intent I = new Intent(this, SelectMarketActivity.class);
				I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(I);
			} else {				
				loadRemoteActivity("main");
			}
		}
		
	}
	
	/**
	 * With no config for the name, or a blank screen path, no request is sent and nothing is
	 * shown.
	 */
	private void loadRemoteActivity(String name) {
		ScreenConfig S = getScreenConfig(name);
		if (!(S==null)) {
			if (!Functions.isBlank(S.screenPath)) {
				DataService DS = new DataService(this);
				DS.setValue("_mode", "load");
				for(ScreenParam SP:S.params) {
					// Each parameter's value comes from Vars; a null value is sent as "".
					String V = SP.getValue(Vars);
					if (V==null) {V="";}
					DS.setValue(SP.name, V);
				}
				DS.URL = getUrlFromPath(S.screenPath);
				DS.useCacheOnFail = true;
	            DS.sendAsync(this, "loadremoteactivity");				
			}
		}
	}

	/**
	 * Reuses the activity kept from the failed load, so the retry dialog has an activity to attach
	 * to again.
	 */
	protected void RestartLoading() {
        loadApplication(rootActivity);
    }

    public void showDownloadFailedAlert(Activity fromActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fromActivity);
        builder.setMessage("We were not able to retrieve content items. Please verify your data connection and try again.");
        builder.setTitle("Unable to Connect");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

        return;
    }

    /**
     * The dialog cannot be cancelled, so Retry, which starts the whole load again, is the only way
     * out.
     */
    public void showLoadFailedAlert() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(rootActivity);
        builder.setMessage("We were not able to retrieve content items. Please verify your data connection and try again.");
        builder.setTitle("Unable to Connect");
        builder.setCancelable(false);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                RestartLoading();
            }
        });


        AlertDialog alert = builder.create();
        alert.show();
    }
		
	/**
	 * A failure is reported to selectMarketView only when one is registered; otherwise it is only
	 * logged.
	 */
	private void loadRemoteActivityResult(DataServiceResult DSR) {
		if (!runRemoteActivity(DSR)) {
			Log.d(TAG, "Open Error");
			if (!(selectMarketView == null)) selectMarketView.showLoadFailed();
		}		
	}
	
	private void cleanLoadingActivities() {
		if (!(selectMarketView == null)) selectMarketView = null;	
	}
		
	/**
	 * Returns true only when the root holds a screen node with a body and the type "tabview".
	 * Theme and modules are read from the root, not from the screen node. themeConfig is replaced
	 * on every call and keeps its defaults when there is no theme node.
	 */
	private boolean runRemoteActivity(DataServiceResult DSR) {
		boolean RES = false;	
		
		if (!(DSR==null)) {		    
			if (!(DSR.root==null)) {
				Element ScreenNode = XLib.getChildNode(DSR.root, "screen");
				if (ScreenNode == null) {
					Log.d(TAG,"No Screen Node");
				} else {
					Element BodyNode = XLib.getChildNode(ScreenNode, "body");
					if (BodyNode == null) {
						Log.d(TAG,"No Screen Node");
					} else {
						Element themeNode = XLib.getChildNode(DSR.root, "theme");
						themeConfig = new ThemeConfig();
						if (!(themeNode==null)) {
							themeConfig.InitXML(themeNode);
						}
						
						Element MLX = XLib.getChildNode(DSR.root, "modules");
						if (!(MLX==null)) {
							this.addModules(MLX);
						}
												
						String ScreenType = ScreenNode.getAttribute("type");
						if (ScreenType.equals("tabview")) {
							cleanLoadingActivities();
							Intent I = new Intent(getApplicationContext(), TabViewActivity.class);
							I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Stored before the activity starts, so TabViewActivity can read it
							// from here.
							tabViewData = XLib.getChildNode(BodyNode, "tabview");
							startActivity(I);
							RES = true;
						}							
					}
				}				
			}					
		}
		return RES;
	}
	
	/**
	 * Modules are keyed by ID; a later module with the same ID replaces the earlier one.
	 */
	private void addModules(Element MLX) {
		NodeList NL = MLX.getElementsByTagName("module");
		for (int i = 0;i < NL.getLength();i++) {
			Element MX = (Element)NL.item(i);
			Module M = new Module(this, MX);
			modules.put(M.ID,M);
		}
	}
	
	public Module getModule(String ID) {
		return (modules.containsKey(ID)) ? modules.get(ID) : null;
	}
	
	/**
	 * No separator is added between BasePath and path.
	 */
	public String getUrlFromPath(String path) {
		return BasePath.concat(path);
	}
	
	public ScreenConfig getScreenConfig(String screenName) {
		return (screenList==null) ? null : screenList.get(screenName);
	}
	
	/**
	 * Keys count up per process, such as "TempVar1", then "TempVar2"; entries remain until
	 * clearTempVar removes them.
	 */
	public String addTempVar(Object obj) {
		String K;
		TempVarCount = TempVarCount + 1;
		K = "TempVar"+TempVarCount;
		TempVars.put(K, obj);
		return K;
	}
	
	/**
	 * An existing entry under K is overwritten.
	 */
	public String addTempVar(String K, Object obj) {
		TempVars.put(K, obj);
		return K;
	}
	
	public Object getTempVar(String K) {
		return (TempVars.containsKey(K)) ? TempVars.get(K) : null;		
	}
	
	public void clearTempVar(String K) {
		if (TempVars.containsKey(K)) {
			TempVars.remove(K);
		}
	}
	
	public void OpenActivityURL(String url) {
        // On Kindle Fire, YouTube links are opened as embed pages
        if (Device.isKindleFire && url.startsWith("vnd.youtube:")) {
            // "vnd.youtube:" is 12 characters long, so "vnd.youtube:abc" gives the id "abc".
            String id = url.substring(12);
            url = "http://www.youtube.com/embed/"+id + "?rel=0&autoplay=1";
        }

		Intent I = new Intent(Intent.ACTION_VIEW);
		I.setData(Uri.parse(url));
		I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(I);
	}
	
	/**
	 * The type picks the viewer activity; each viewer receives the item's libraryItemID under its
	 * own extra key.
	 */
	public void OpenLibraryItem(LibraryItem item,String type) {
		
		Intent I = null;
		
		if (type.equals("video")) {
			I = new Intent(this, VideoPlayerActivity.class);
			I.putExtra("com.telnerel.video.ItemID", item.libraryItemID);
		}
		
		if (type.equals("pdf")) {
			I = new Intent(this, PDFViewActivity.class);	
			I.putExtra("com.telnerel.pdf.ItemID", item.libraryItemID);
		}
		
		if (type.equals("norrorio")) {
			I = new Intent(this, NorrorioDocumentActivity.class);	
			I.putExtra("com.telnerel.zipadiviewer.ItemID", item.libraryItemID);
		}		

		I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);						
		startActivity(I);		
	}
	
	public void OpenLocalVideo(String filePath) {
		Intent I = new Intent(this, VideoPlayerActivity.class);
		I.putExtra("com.telnerel.video.filepath", filePath);
		I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);						
		startActivity(I);		
	}
	
	public void OpenVideoPlayer(String src) {	
		Intent I = new Intent(this, VideoPlayerActivity.class);
		I.putExtra("com.telnerel.video.URL", src);
		I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);						
		startActivity(I);
	}
	
	public void OpenPDFViewer(String src) {
		Intent I = new Intent(this, PDFViewActivity.class);
		I.putExtra("com.telnerel.pdf.URL", src);
		I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(I);
	}
	
	public void OpenNorrorioDocument(String docPath) {
		Intent I = new Intent(this, NorrorioDocumentActivity.class);
		I.putExtra("com.telnerel.zipadiviewer.docpath", docPath);
		I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(I);
	}
		
	public void OpenSlideshowArray(ArrayList<Element> list, int slideIndex) {
		Intent I = new Intent(this, SlideshowActivity.class);
		// The list travels through TempVars, and the intent carries only its key.
		String AID = this.addTempVar(list);
		I.putExtra("com.telnerel.slideshow.arrayid", AID);
		I.putExtra("com.telnerel.slideshow.slideindex", slideIndex);
		I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(I);
	}
	
	public void logBitmapLoad(Bitmap BM, String Description) {
		
	}
	
	public void logBitmapUnload(Bitmap BM, String Description) {
	}
	
	/**
	 * A path under external storage is read directly. Any other string maps to a cache file named
	 * from its hash plus "_imgcache.png". A cached file is decoded; otherwise the image is
	 * downloaded, decoded, and saved as PNG for next time. Any exception, such as a missing local
	 * file being treated as a URL, gives null.
	 */
	public Bitmap loadCacheBitmap(String urlString) {
		Bitmap BMP = null;
		try {
			   boolean isLocalFile = urlString.contains(Environment.getExternalStorageDirectory().toString());
               String cacheFileName = Functions.md5(urlString) + "_imgcache.png";
			   File imageFile = null;
			   
			   if (isLocalFile) {
				   imageFile = new File(urlString);
			   } else {
				   imageFile = new File(this.getCacheDir(),cacheFileName);
			   }

               if (imageFile.exists()) {
            	   FileInputStream FS = new FileInputStream(imageFile);
      			   BitmapFactory.Options BFO = new BitmapFactory.Options();
           	       BFO.inPurgeable = true;
      			   BMP = BitmapFactory.decodeStream(FS, null, BFO);
      			   FS.close();
               } else {                   
                   URL url = new URL(urlString);
        		   InputStream FS = (InputStream)url.getContent();
          		   BitmapFactory.Options BFO = new BitmapFactory.Options();
               	   BFO.inPurgeable = true;
          		   BMP = BitmapFactory.decodeStream(FS, null, BFO);	
          		   FS.close();
          		   if( BMP != null ){
           			  FileOutputStream FOS  = new FileOutputStream(imageFile);
           			  BMP.compress(Bitmap.CompressFormat.PNG, 100, FOS);
           			  FOS.close();
          		   }	
               }
		} catch (Exception e) {
			BMP = null;
			Log.d(TAG, "Error Loading Image: "+e.getMessage());
		}
		
		return BMP;
	}
	
	/**
	 * Always returns false.
	 */
	public boolean runAction(ActionInfo A) {
		return false;
	}
	
	public void runMyToolsFinishAction() {
		Intent intent = new Intent(this, TabViewActivity.class);
		// If a TabViewActivity is already in the task, the activities above it are finished. The
		// application is not an activity, so the start needs a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Replaces any earlier screen registered under the same id.
	 */
	public void addScreenID(String screenID, ScreenInfo screen) {
		if (screenReferences.containsKey(screenID)) {
			screenReferences.remove(screenID);
		}
		WeakReference<ScreenInfo> WR = new WeakReference<ScreenInfo>(screen);
		screenReferences.put(screenID, WR);
	}
	
	/**
	 * Returns null when the id was never registered or the screen has already been collected.
	 */
	public ScreenInfo getScreenID(String screenID) {
		ScreenInfo I;
		
		if (!screenReferences.containsKey(screenID)) {
			I=null;
		} else {
			WeakReference<ScreenInfo> WR = screenReferences.get(screenID);
			I = WR.get();
		}
		
		return I;
	}
	
}
