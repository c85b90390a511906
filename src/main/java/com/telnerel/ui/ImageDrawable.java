/*
 * Replaces its bitmap with an image loaded from the URL in src when load is called, on the calling
 * thread.
 */
package com.telnerel.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDrawable extends BitmapDrawable {

	public String src = "";

	public void load() {
		if ("".equals(src)) {
			// No image to load
			return;
		}
		try {
			Drawable loaded = this.drawable_from_url(src, "");
			// Only a BitmapDrawable result replaces the bitmap; any failure is printed and the old
			// bitmap is kept.
			if (loaded instanceof BitmapDrawable) setBitmap(((BitmapDrawable) loaded).getBitmap());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	private Drawable drawable_from_url(String url, String src_name)
			throws MalformedURLException, IOException {
		
		InputStream stream = (InputStream) new URL(url).getContent();
		try {
			return Drawable
					.createFromStream(
							stream,
							src_name);
		} finally {
			// The stream is closed even when decoding throws.
			stream.close();
		}
	}

}
