/*
 * Chooses an EGL config for OpenGL ES 2 in two stages. The constructor hands ConfigSpecChooser an
 * attribute list asking EGL for configs with at least the given channel, depth and stencil sizes.
 * selectConfig then picks, among configs that meet the depth and stencil minimums, the one whose
 * red, green, blue and alpha sizes are closest to the requested sizes.
 */
package com.norlano.lw.nexus4dots.lw;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class ComponentSizeChooser extends ConfigSpecChooser {
	protected int redSize;
	protected int greenSize;
	protected int blueSize;
	protected int alphaSize;
	protected int depthSize;
	protected int stencilSize;
	/**
	 * One-element out buffer reused by every attribute query, so no array is allocated per lookup.
	 */
	private int[] attrValue = new int[1];

	public ComponentSizeChooser(int redSize, int greenSize, int blueSize,
			int alphaSize, int depthSize, int stencilSize) {
		// EGL returns GLES 2 configs with at least these sizes; selectConfig then ranks them.
		super(new int[] { EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_RED_SIZE,
				redSize, EGL10.EGL_GREEN_SIZE, greenSize, EGL10.EGL_BLUE_SIZE,
				blueSize, EGL10.EGL_ALPHA_SIZE, alphaSize,
				EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE,
				stencilSize, EGL10.EGL_NONE });
		this.redSize = redSize;
		this.greenSize = greenSize;
		this.blueSize = blueSize;
		this.alphaSize = alphaSize;
		this.depthSize = depthSize;
		this.stencilSize = stencilSize;
	}

	private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config,
			int attribute, int defaultValue) {
		// If the query fails, defaultValue is returned; selectConfig always passes 0, so a failed
		// query counts as a zero-bit size.
		if (egl.eglGetConfigAttrib(display, config, attribute, attrValue))
			return attrValue[0];
		return defaultValue;
	}

	@Override
	public EGLConfig selectConfig(EGL10 egl, EGLDisplay display,
			EGLConfig[] configs) {
		// Sentinel above any real distance. For example, requesting 5,6,5,0 against an 8,8,8,8
		// config gives 3+2+3+8 = 16.
		int closestSum = 1000;
		EGLConfig closestConfig = null;

		for (EGLConfig config : configs) {
			int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE,
					0);
			int s = getConfigAttrib(egl, display, config,
					EGL10.EGL_STENCIL_SIZE, 0);

			// Depth and stencil work only as minimums: extra bits are allowed and add nothing to
			// the distance.
			if ((d >= depthSize) && (s >= stencilSize)) {
				int r = getConfigAttrib(egl, display, config,
						EGL10.EGL_RED_SIZE, 0);
				int g = getConfigAttrib(egl, display, config,
						EGL10.EGL_GREEN_SIZE, 0);
				int b = getConfigAttrib(egl, display, config,
						EGL10.EGL_BLUE_SIZE, 0);
				int a = getConfigAttrib(egl, display, config,
						EGL10.EGL_ALPHA_SIZE, 0);

				int sum = (Math.abs(r - redSize) + Math.abs(g - greenSize) + Math
						.abs(b - blueSize)) + Math.abs(a - alphaSize);

				// The comparison is strict, so on a tie the config earlier in the array wins.
				if (sum < closestSum && sum < 1000) {
					closestSum = sum;
					closestConfig = config;
				}

			}
		}
		// Null when no config passes the depth and stencil check, which makes chooseConfig throw.
		return closestConfig;
	}

}
