package com.norlano.library.engine.util;

/**
 * A drawing area of a given size in pixels.
 */
public interface Screen {
	int getWidth();

	int getHeight();
}
