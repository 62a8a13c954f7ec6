/*
 * Opens named files from an AssetManager as streams; the caller owns and must close each stream it
 * gets back.
 */
package com.norlano.library.engine.util;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens files from the application's assets.
 */
public class AssetReader {
	private final AssetManager assets;

	public AssetReader(AssetManager assets) {
		this.assets = assets;
	}

	/**
	 * Names are paths under the assets root; a missing file throws IOException.
	 */
	public InputStream open(String name) throws IOException {
		return assets.open(name);
	}
}
