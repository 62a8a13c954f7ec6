/*
 * Keeps the context, bitmap config and per-axis scale factors it is given, as the BitmapLoader
 * handed to a renderer.
 */
package com.norlano.framework.gl.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.norlano.framework.gl.BitmapLoader;

public class AndroidBitmapLoader implements BitmapLoader {
	final Context context;
	/**
	 * May be null; WallpaperRenderer passes null here, with both scales at 1.0.
	 */
	final Bitmap.Config config;
	final float scaleX;
	final float scaleY;

	public AndroidBitmapLoader(Context context, Bitmap.Config config, float scaleX, float scaleY) {
		this.context = context;
		this.config = config;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}
}
