package com.norlano.engine.gl;

/**
 * Handed to a renderer by the code that drives it.
 */
public interface RenderCallback {
}
