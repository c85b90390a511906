/*
 * Sends requests to the server on a background task and parses the XML reply into a
 * DataServiceResult. Callers gather name/value pairs in postData through setValue, addParams or
 * setPostData. They then call either loadScreen/postScreen, which set _mode and resolve the URL
 * from the screen config, or sendAsync with a URL. The task runs sendToURLSynchronous off the UI
 * thread and returns the result to the delegate in onPostExecute. With useCacheOnFail set, ok
 * replies are stored in the app cache dir under an MD5 of the full URL and read back when a
 * request throws.
 */
package com.telnerel.data;

import android.os.AsyncTask;
import android.util.Log;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.appbuilder.ScreenConfig;
import com.telnerel.util.Functions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataService {

	private static final String TAG = "DataService";
	
    /**
     * Target of the next send, set by sendScreen or the three-argument sendAsync.
     */
    public String URL = "";
    public DataServiceDelegate callbackHandler;
    public String callID = "";
    public Module module;
    
    /**
     * When true, ok replies are written to the cache, and a request that throws returns the cached
     * reply for the same full URL if one exists.
     */
    public boolean useCacheOnFail = false;
    
    private TelnerelApplication APP = null;

    /**
     * Nothing in this class clears this map, so pairs set for one call are sent again on later
     * calls from the same instance.
     */
    private HashMap<String,String> postData;
    
    
    public DataService(TelnerelApplication app) {
        
    	postData = new HashMap<String,String>();
    	APP = app;
    	
    }
    
    public void setValue(String name, String value) {
    	postData.put(name, value);
    }
    
    
    /**
     * add params to the request
     * 
     * @param params can be string or ParamList 
     */
	public void addParams(Object params) {
    	// A String is parsed as comma-separated name=value pairs, and a ParamList is copied as is.
    	// Other types are ignored.
    	if (params ==null) return;
    	ParamList PL = null;
    	
    	if (params instanceof ParamList)  PL = (ParamList)params;
    	if (params instanceof String) {
    		String PS = (String)params;
    		if (Functions.isBlank(PS)) return;
    		PL = ParamList.getFromString(PS, ",");
    	}
    	
    	if (PL != null) 
    		for (String key : PL.keySet()) 
    			setValue(key, PL.get(key));
    }
    
    public void loadScreen(String screenCode, DataServiceDelegate callbackHandler, String callID) {
    	setValue("_mode","load");
    	sendScreen(screenCode, callbackHandler, callID);
    }

    public void postScreen(String screenCode, DataServiceDelegate callbackHandler, String callID) {
    	setValue("_mode","post");
    	sendScreen(screenCode, callbackHandler, callID);
    }

    
    private void sendScreen(String screenCode, DataServiceDelegate callbackHandler, String callID) {
    	ScreenConfig screen = APP.getScreenConfig(screenCode);
    	// An unknown screen or a blank screenPath only logs and returns, so the delegate is never
    	// called.
    	if (screen ==null) {
    		Log.d(TAG, "screen not found: " + screenCode);
    		return;
    	}
    	if (Functions.isBlank(screen.screenPath)) {
    		Log.d(TAG, "Missing screenPath");
    		return;
    	}
    	
    	URL = APP.getUrlFromPath(screen.screenPath);
    	
    	sendAsync(callbackHandler, callID);
    }


    
    public void sendAsync(DataServiceDelegate CBH, String callID) {
        // A blank or null URL returns without any callback.
        if (URL==null || URL.equals("")) return;
        this.callID = callID;
        this.callbackHandler = CBH;
        
        SendDSTask DSTask = new SendDSTask();
        // The task receives this same instance and reads URL and postData from it in the
        // background.
        DSTask.execute(this);
    }

    public void sendAsync(DataServiceDelegate CBH, String callID, String URL) {
        this.URL = URL;
        sendAsync(CBH, callID);
    }

    private class SendDSTask extends AsyncTask<DataService, Void, DataServiceResult> {
        
    	private DataService DS;
    	// Taken when the call is sent, so a later call on the same service keeps its own.
    	private final String callID = DataService.this.callID;
    	private final DataServiceDelegate callbackHandler = DataService.this.callbackHandler;

		@Override
        protected DataServiceResult doInBackground(DataService... DSL) {
            DS = DSL[0];
            return DS.sendToURLSynchronous(DS.URL);
        }

        protected void onPostExecute(DataServiceResult DSR) {
            // The callID captured when the task was created is stamped onto the result. The result
            // is never null, because sendToURLSynchronous returns a result on every path.
            DSR.callID = callID;
            if (callbackHandler != null) callbackHandler.onDataServiceResult(DSR);
        }
    }


    /**
     * Keys come out in HashMap order, so parameter order is unspecified. Names and values are
     * URL-encoded as UTF-8; for example, {_mode=load, q=a b} gives "_mode=load&q=a+b" or
     * "q=a+b&_mode=load".
     */
    public String getQueryString() {        
    	QueryParams params;
    	params = new QueryParams();

    	for (String key : this.postData.keySet()) {
    		params.add(key, this.postData.get(key));
    	}
    	
        return params.getQuery();
    }

    public DataServiceResult sendToURLSynchronous(String urlPath) {
    	
    	// Module params are written into postData, so they overwrite same-named caller values and
    	// persist for later calls.
    	if (this.module != null) for (ModuleParam MP : module.params) {
    		setValue(MP.name, MP.getValue());
    	}
        String DataString = getQueryString();

        DataServiceResult resultFromStream = null;
        InputStream stream;
        // The query string is always added after "?", even when it is empty.
        String urlString = urlPath + "?" + DataString;

        try {
	        URL xmlUrl = new URL(urlString);
	        Log.d(TAG, xmlUrl.toString());
	        HttpURLConnection httpConnection = (HttpURLConnection) xmlUrl.openConnection();
            // A non-200 reply gives a default result (status "fault", ok false). The cache is
            // consulted only when an exception is thrown.
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            	stream = httpConnection.getInputStream();
                resultFromStream = getResultFromStream(stream);
                // Only ok replies are cached. The key includes the query, so each distinct set of
                // parameters has its own cache file.
                if (resultFromStream.ok && useCacheOnFail) saveCachedResult(resultFromStream, urlString);
            }else {
                Log.d(TAG, "No Result");
                resultFromStream = new DataServiceResult();
            }
        } catch (Exception e) {
            //Execution Error
            e.printStackTrace();
            if (useCacheOnFail) {
            	resultFromStream = getCachedResult(urlString);
            	// getCachedResult returns null when no file exists, and then the code falls
            	// through to a default fault result.
            	if (resultFromStream != null) return resultFromStream;
            }
            resultFromStream = new DataServiceResult();
        }
        return resultFromStream;
    }

    private DataServiceResult getResultFromStream(InputStream stream) {
    	return getResultFromString( Functions.streamToString(stream) );
    }

    /**
     * ok is true only for a <response status="ok"> root. Unparseable XML or any other root stays a
     * fault. datapath names the tag whose first match becomes data; without it, data is the root's
     * first element child.
     */
    private DataServiceResult getResultFromString(String responseString) {
    	DataServiceResult DSR = new DataServiceResult();
        DSR.responseString = responseString;
        Element RX = XLib.loadXML(DSR.responseString);
        if (RX != null) {
            if (RX.getNodeName().equals("response")) {
                DSR.root = RX;
                String S = RX.getAttribute("status");
                
                if (S.equals("ok")) {
                    DSR.ok = true;
                    DSR.status = "ok";
                    DSR.returnCode = RX.getAttribute("returncode");
                    String DP = DSR.root.getAttribute("datapath");
                    if (DP != null && !DP.equals("")) {
                        // item(0) is null when no element has that tag, so data can be null even
                        // on an ok result.
                        DSR.data = (Element)RX.getElementsByTagName(DP).item(0);
                    }else {
                        DSR.data = (Element)RX.getElementsByTagName("*").item(0);
                    }
                    
                }else if (S.equals("error")) {
                    DSR.ok = false;
                    DSR.status = "error";
                    
                    // Errors are read from descendants of the <errors> child. Only display="1"
                    // marks an error for the user.
                    Element ErrorsXML = XLib.getChildNode(RX,"errors");
                    if (ErrorsXML!= null) {
                        NodeList EXL = ErrorsXML.getElementsByTagName("error");
                        for (int i=0; i< EXL.getLength(); i++) {
                            Element EX = (Element)EXL.item(i);
                            DataServiceError E = new DataServiceError();
                            E.code = EX.getAttribute("code");
                            E.message = XLib.getNodeValue(EX, "message");
                            
                            E.displayToUser = EX.getAttribute("display").equals("1");
                            DSR.errors.add(E);
                            if (i==0) DSR.firstError = E;
                        }
                    }
                    
                } else {
                    // Any other status, including a missing one, is reported as a fault.
                    DSR.status = "fault";
                    DSR.ok = false;
                }
            }
        }
        return DSR;
    }

    private DataServiceResult getCachedResult(String FullURL){
    	DataServiceResult result = null;
    	// The same name scheme as saveCachedResult, so a lookup finds the file written for an
    	// identical full URL.
    	String CacheFilename = "dsr_" + Functions.md5(FullURL) + ".xml";
    	File CacheFile = new File(APP.getCacheDir(), CacheFilename);
    	FileInputStream stream;
    	
    	if (CacheFile.exists()) {
    		try {
    			stream = new FileInputStream(CacheFile);
    			// The cached text is parsed with the same rules as a live reply, so a cached ok
    			// reply comes back with ok true.
    			result = getResultFromStream(stream);
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return result;
    }

    
    private void saveCachedResult(DataServiceResult DSR, String FullURL) {
    	String CacheFilename = "dsr_" + Functions.md5(FullURL) + ".xml";
    	File CacheFile = new File(APP.getCacheDir(), CacheFilename);

        try {
        	// The old file is deleted first, so the append-mode writer leaves exactly this reply
        	// followed by a newline.
        	if (CacheFile.exists()) CacheFile.delete();

        	BufferedWriter buf = new BufferedWriter(new FileWriter(CacheFile, true));
	        buf.append(DSR.responseString);
	        buf.newLine();
	        buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
	public void setPostData(Map<String, String> tempData) {
		// Existing keys are overwritten by tempData's values.
		this.postData.putAll(tempData);
	}

}
