package com.norlano.framework.gl.impl;

import com.norlano.engine.gl.view.RenderSurface;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL surface's size and GL, updated by the renderer as the surface is created and resized.
 */
public class GLSurface implements RenderSurface {
	private int width;
	private int height;
	GL10 gl;

	public GLSurface(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setGL(GL10 gl) {
		this.gl = gl;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}
}
