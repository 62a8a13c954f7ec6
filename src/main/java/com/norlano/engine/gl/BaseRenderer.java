package com.norlano.engine.gl;

import com.norlano.engine.gl.view.RenderSurface;

/**
 * A scene drawn on a render surface.
 */
public abstract class BaseRenderer {
	protected final RenderSurface surface;

	public BaseRenderer(RenderSurface surface) {
		this.surface = surface;
	}
}
