/*
 * Loads a bitmap from a URL into a drawable and returns null on any failure; the overload that
 * takes a cache ID ignores it and delegates.
 */
package com.telnerel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.telnerel.appbuilder.TelnerelApplication;

import java.io.InputStream;
import java.net.URL;

public class Image 
{

	
	public static BitmapDrawable loadDrawableURL( String src, TelnerelApplication app )
	{  
		BitmapDrawable d = null;
		try
		{
			URL drawableURL = new URL( src );
			BitmapFactory.Options bfo = new BitmapFactory.Options();
	    	// Marks the decoded source as medium density, 160 dpi.
	    	bfo.inDensity = 160;
			InputStream stream = ( InputStream )drawableURL.getContent();
			Bitmap bitmap = BitmapFactory.decodeStream( stream, null, bfo );
			stream.close();
			d = new BitmapDrawable( bitmap );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		return d;
	}
	
	public static BitmapDrawable loadDrawableURL( String src, String cacheID, TelnerelApplication app )
	{
		return Image.loadDrawableURL( src, app );
	}
	
}
