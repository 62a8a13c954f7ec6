package com.norlano.framework.gl;

/**
 * Loads bitmaps for a renderer.
 */
public interface BitmapLoader {
}
