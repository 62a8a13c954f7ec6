package com.norlano.engine.gl.view;

import com.norlano.library.engine.util.Screen;

/**
 * The screen a renderer draws on.
 */
public interface RenderSurface extends Screen {
}
