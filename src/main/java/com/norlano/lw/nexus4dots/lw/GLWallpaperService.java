/*
 * Wallpaper service whose engines are each a BaseEngine given this service.
 */
package com.norlano.lw.nexus4dots.lw;

import android.service.wallpaper.WallpaperService;

public class GLWallpaperService extends WallpaperService {

	public Engine onCreateEngine() {
		return new BaseEngine(this);
	}

}
