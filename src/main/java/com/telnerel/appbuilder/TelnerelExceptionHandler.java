package com.telnerel.appbuilder;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Uncaught-exception handler that saves the stack trace to a timestamped file and then posts it
 * with the app key. Any exception raised while doing so is printed and swallowed, so the handler
 * itself never throws. The handler that was in place before then ends the process as usual.
 */
public class TelnerelExceptionHandler implements Thread.UncaughtExceptionHandler
{
	public TelnerelApplication APP;
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	public TelnerelExceptionHandler(TelnerelApplication App)
	{
		APP = App;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
  @Override
  public void uncaughtException(Thread t, Throwable e) 
  {
    try 
    {
    	// Day-month-year followed by hour (0-23), minute and second. Two crashes in the same
    	// second produce the same file name.
    	SimpleDateFormat s = new SimpleDateFormat("ddMMyyyyHHmmss");
      String timestamp = s.format(new Date());  

      final Writer result = new StringWriter();
      final PrintWriter printWriter = new PrintWriter(result);
      e.printStackTrace(printWriter);
      final String stacktrace = result.toString();
      // The trace text is already copied into stacktrace, so closing the writer here loses
      // nothing.
      printWriter.close();

      final String OutputFolder = Environment.getExternalStorageDirectory()+"/logs";
      final String filename = timestamp+"_stacktrace.txt";   

      final File D = new File(OutputFolder);
      // mkdir creates only the last folder level, and its result is not checked.
      if(!D.exists()) D.mkdir();

      final String logPath = OutputFolder+"/"+filename;      
      final OutputStreamWriter LW = new OutputStreamWriter(new FileOutputStream(logPath));
      LW.write(stacktrace);
      LW.close();
      
      final HttpClient httpclient = new DefaultHttpClient();
      final HttpPost httppost = new HttpPost("https://api.appvendor.example/ni/apps/mobile/presenter/v1/android/logerror.aspx");
  		
  		// Two form fields, appkey and stacktrace, are sent URL-encoded.
  		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);        
  		nameValuePairs.add(new BasicNameValuePair("appkey", APP.Config.AppKey ));
  		nameValuePairs.add(new BasicNameValuePair("stacktrace", stacktrace));
  		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
  		// The request runs on a thread of its own, since the crashing thread may be the main
  		// thread, where network calls are refused; the handler waits for it. Its response is
  		// never read.
  		final Thread sender = new Thread() {
  			public void run() {
  				try {
  					httpclient.execute(httppost);
  				} catch (Exception ex) {
  					ex.printStackTrace();
  				}
  			}
  		};
  		sender.start();
  		sender.join();
    	
    } catch (Exception ex) {
    ex.printStackTrace();
    }
    if (defaultHandler != null) defaultHandler.uncaughtException(t, e);
   
  }
	
	
}
