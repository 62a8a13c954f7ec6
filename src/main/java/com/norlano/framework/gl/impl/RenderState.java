/*
 * Render lifecycle state; WallpaperRenderer sets Initialized in its constructor.
 */
package com.norlano.framework.gl.impl;

public enum RenderState {
	Initialized
}
