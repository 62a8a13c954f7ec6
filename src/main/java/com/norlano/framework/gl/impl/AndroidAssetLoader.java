/*
 * Holds an AssetManager as the AssetLoader a renderer receives; it adds no methods.
 */
package com.norlano.framework.gl.impl;

import android.content.res.AssetManager;

import com.norlano.framework.gl.AssetLoader;

public class AndroidAssetLoader implements AssetLoader {
	final AssetManager assets;

	public AndroidAssetLoader(AssetManager assets) {
		this.assets = assets;
	}
}
