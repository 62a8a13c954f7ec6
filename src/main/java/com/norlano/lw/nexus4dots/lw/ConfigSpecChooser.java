/*
 * Implements GLSurfaceView's config choice by querying EGL twice with the same spec: once to count
 * matching configs, then once to fetch that many. The fetched array is handed to the subclass's
 * selectConfig, and an exception is thrown if EGL matches nothing or the subclass picks nothing.
 */
package com.norlano.lw.nexus4dots.lw;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class ConfigSpecChooser implements GLSurfaceView.EGLConfigChooser {
	protected int[] configSpec;

	public ConfigSpecChooser(int[] configSpec) {
		this.configSpec = configSpec;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] num_config = new int[1];
		// With a null array, this call only writes the number of matches into num_config[0].
		egl.eglChooseConfig(display, configSpec, null, 0,
				num_config);

		int numConfigs = num_config[0];

		// Stops here rather than allocating an empty array and asking the subclass to choose from
		// it.
		if (numConfigs <= 0) {
			throw new IllegalArgumentException(
					"No configs match configSpec");
		}

		EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
		EGLConfig config = selectConfig(egl, display, configs);
		if (config == null) {
			throw new IllegalArgumentException(
					"No config chosen");
		}
		return config;
	}

	abstract EGLConfig selectConfig(EGL10 egl, EGLDisplay display,
			EGLConfig[] configs);

}
