/*
 * Creates EGL window surfaces by retrying until eglCreateWindowSurface returns one, so the caller
 * blocks until it succeeds. Destroying a surface goes straight to eglDestroySurface.
 */
package com.norlano.lw.nexus4dots.lw;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class RetryWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {
	public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
			EGLConfig config, Object nativeWindow) {
		EGLSurface result = null;

		// There is no retry limit: exceptions are swallowed, and the loop only ends on a non-null
		// surface.
		while (result == null) {
			try {
				result = egl.eglCreateWindowSurface(display, config, nativeWindow,
						null);
			} catch (Throwable t) {
			}
			// Retry after a short pause until a surface is created
			if (result == null) {
				try {
					// Waits 10 ms before the next attempt, and an interrupt during the wait does
					// not stop retrying.
					Thread.sleep(10);
					System.out.println("peta");
				} catch (InterruptedException ex) {

				}
			}
		}

		return result;
	}

	public void destroySurface(EGL10 egl, EGLDisplay display,
			EGLSurface surface) {
		egl.eglDestroySurface(display, surface);
	}

}
