/*
 * Static helpers that turn attribute strings into booleans, numbers, alpha values and colors, each
 * with a fallback value. They also read streams to text, format file sizes, build MD5 hex strings,
 * toggle view visibility and clean up view trees recursively. The parsing helpers return the
 * default instead of throwing on bad input.
 */
package com.telnerel.util;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.telnerel.ui.WebImage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Functions
{
    public static String TAG = "Functions"; 
	

    public static String streamToString( InputStream in )
    {
	    // Reads with the platform default charset, and every line, the last one included, gets a
	    // trailing newline. On a read error the reader is closed and an empty string is returned,
	    // so partial content is dropped.
	    BufferedReader reader = new BufferedReader( new InputStreamReader(in) );
	    StringBuilder out = new StringBuilder();
	    String line;
	    try
	    {
		    while( ( line = reader.readLine() ) != null )
		    {
		    	out.append( line + "\n" );
		    }
		    in.close();
	    }
	    catch( IOException e )
	    {
	    	e.printStackTrace();
	    	try { reader.close(); } catch( IOException x ) {}
	    	return "";
	    }
	    return out.toString();
    }    
	


    /**
     * Only "1" and "true" give true, and the match is case-sensitive; null or any other text gives
     * false.
     */
    public static boolean getBool( String value )
    {
    	boolean b = false;
    	if( value != null )
    	{    		
    		if( value.equals("1") )
    			b = true;
    		else if( value.equals("true") )
    			b = true;
    	}
    	
    	return b;
    }
    
    /**
     * Unlike the one-argument form, text that is not recognised keeps the default instead of
     * forcing false.
     */
    public static boolean getBool( String value, boolean default_value )
    {
    	boolean b = default_value;
    	if( value != null )
    	{
    		if( value.equals("1") )
    			b = true;
    		else if( value.equals("true") )
    			b = true;
    		else if( value.equals("0") )
    			b = false;
    		else if( value.equals("false") )
    			b = false;
    	}    	
    	return b;
    }

    //-------------------------------------------------------
    // utils  
    //-------------------------------------------------------
    
    
    public static String getString( String value, String default_value )
    {
    	if( value == null || value.equals("") )
    		return default_value;
    	
    	return value;
    }
    

	/**
	 * Text that is not a plain integer, such as "12px", falls back to the default.
	 */
	public static int getInt( String value, int default_value )
    {
    	if( value == null || value.equals("") )
    		return default_value;
    	
    	int ret = default_value;
    	try
    	{
    		ret = Integer.parseInt( value );
    	}
    	catch( Exception e ){}

    	return ret;
    }
    
    public static float getFloat( String value, float default_value )
    {
    	if( value == null || value.equals("") )
    		return default_value;
    	
    	float ret = default_value;
    	try
    	{
    		ret = Float.parseFloat( value );
    	}
    	catch( Exception e ){}

    	return ret;
    }
    
    public static float getAlpha( String value )
    {
    	return getAlpha( value, 1.0F );
    }
    
    public static float getAlpha( String value, float default_value )
    {
    	if( value == null || value.equals("") )
    		return default_value;
    	
    	float ret = default_value;
    	try
    	{
    		// Values above 1 are read as percentages, so "70" becomes 0.7 while "0.7" stays 0.7.
    		// The result is then clamped to 0..1, so "150" gives 1.
    		ret = Float.parseFloat( value );
    		if( ret > 1.0F )
    			ret = ret/100.0F;
    		
    		if( ret < 0 )
    			ret = 0;
    		else if( ret > 1 )
    			ret = 1;
    	}
    	catch( Exception e ){}

    	return ret;
    }
    
    public static int floatToAlpha255( float f )
    {
    	// The cast truncates, so 0.5 gives 127; values outside 0..1 are clamped to 0 or 255.
    	int i = (int)(255.0F * f);
    	if( i < 0 )
    		i = 0;
    	else if( i > 255 )
    		i = 255; 
    	return i;
    }
 
    public static int getColor( String value )
    {
    	return getColor( value, 0 );
    }
    
    /**
     * For example, value #FFFFFF.70 results in white at 70% opacity
     * 
     * @param value
     * @param default_value
     * @return int
     */
    public static int getColor( String value, int default_value )
    {
    	if( value == null || value.equals("") )
    		return default_value;
    	
    	int ret = default_value;
    	
    	try
    	{    
    		String value2 = value;
    		// A missing hash is added, so "FF0000" is parsed as "#FF0000".
    		if( value2.indexOf("#") == -1 ) value2 = "#" + value2; 
    		
    		// The alpha suffix is only recognised when the dot sits right after a six-digit hex
    		// color. For "#FFFFFF.70" the alpha is floor(70*255/100) = 178. Any other form goes
    		// straight to Color.parseColor, and a parse failure returns the default.
    		if( value2.indexOf(".") != 7 )
    		{
    			ret = Color.parseColor( value2 ); 
    		}
    		else
    		{
    			int alpha = Integer.parseInt( value2.substring(8) );
    			if( alpha < 0)
    				alpha = 0;
    			if( alpha > 100 )
    				alpha = 100;
    			
    			alpha = (int)Math.floor( (float)(alpha * 255)/100 );
    			int temp_ret = Color.parseColor( value2.substring(0, 7) );
    			ret = Color.argb( alpha, Color.red(temp_ret), Color.green(temp_ret), Color.blue(temp_ret) );
    		}
    	}
    	catch( Exception e ){}    	

    	return ret;
    }

    public static String getValueForOrientation( String value, String orientation )
    {
    	// The value holds a portrait form and a landscape form split by "|". "10|20" gives "20" in
    	// landscape and "10" otherwise, and a value without "|" serves both.
    	String[] values = value.split("[|]");
    	if( orientation.equals("landscape") && values.length > 1 )
    		return values[1];
    	return values[0];
    }
    
    public static String formatFileSize(long size)
    {
        boolean si = true;
        
        // si is fixed to true, so units are powers of 1000: 1500 gives exp 1 and "1.5 kB", and
        // values below 1000 print as plain bytes.
        int unit = si ? 1000 : 1024;
    	if (size < unit) return size + " B";
    	int exp = (int) (Math.log(size) / Math.log(unit));
    	String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + "";
    	return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
    }
    
    public static void setVis( View view, boolean vis )
    {
    	// Hidden views use INVISIBLE, so they still take up layout space.
    	if( vis == true )
    		view.setVisibility(View.VISIBLE);
    	else
    		view.setVisibility(View.INVISIBLE);
    }

    public static boolean isVisible( View view )
    {
    	return view.getVisibility() == View.VISIBLE;
    }
	
    public static boolean isBlank(String str) 
    {
        return ((str == null) || str.equals(""));
    }
    
    public static boolean isNotBlank(String str) 
    {
        return (!isBlank(str));
    }
    
    public static String md5(final String s) 
    {
        try
        {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = s.getBytes();
            digest.update(bytes, 0, bytes.length);
            // Bytes come from the platform default charset, and the BigInteger conversion drops
            // leading zeros, so the hex string can be shorter than 32 characters.
            return new BigInteger(1, digest.digest()).toString(16);
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public static void cleanChildren( ViewGroup v )
    {
    	int count = v.getChildCount();
    	for( int i=0; i<count; i++ )
    	{
    		View vChild = v.getChildAt(i);
    		cleanView( vChild );
    	}    	
    }
    
	public static void cleanView( View view )
    {
		// WebImage views are unloaded and their children are not visited. Any other view has its
		// public no-argument clean method invoked through reflection if it has one, and view
		// groups are then cleaned recursively.
		if( WebImage.class.isInstance(view) )
		{
			((WebImage)view).unload();
		}
		else
		{
			// views may expose an optional "clean" method
			try
	    	{
				Method method = view.getClass().getMethod("clean");
		    	method.invoke( view );
	    	}
			catch( Exception e ){}
	    	
	    	if( ViewGroup.class.isInstance(view) )
	    		cleanChildren( (ViewGroup)view );
		}    		
    }
    
}
