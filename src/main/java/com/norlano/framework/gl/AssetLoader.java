package com.norlano.framework.gl;

import com.norlano.engine.gl.RenderCallback;

/**
 * Gives a renderer access to the application's assets.
 */
public interface AssetLoader extends RenderCallback {
}
