/*
 * Wallpaper service whose engines are DotsEngine instances, passing this service as both
 * arguments.
 */
package com.norlano.lw.nexus4dots.lw;

public class Nexus4DotsWS extends GLWallpaperService {

	public Engine onCreateEngine() {
		return new DotsEngine(this, this);
	}

}
