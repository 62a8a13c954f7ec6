package com.norlano.framework.gl.res;

/**
 * The GL objects of one surface; made anew each time the surface is created.
 */
public class GLResources {
}
