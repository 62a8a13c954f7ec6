/*
 * Wraps the EGL lifecycle of one render thread. start opens the default display, picks a config
 * once and creates a context. createSurface binds a window surface for a holder and returns its
 * GL, swap presents a frame, and destroyContext and terminate undo these steps. The display and
 * config survive destroyContext, so a context can be recreated without choosing a config again.
 * start must come before createSurface, which needs the display, config and context that start
 * sets.
 */
package com.norlano.lw.nexus4dots.lw;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * Holds the EGL display, context and window surface of one GLRenderThread. All calls come from
 * that thread.
 */
class EglHelper {
	private final GLSurfaceView.EGLConfigChooser configChooser;
	private final GLSurfaceView.EGLContextFactory contextFactory;
	private final GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory;
	private final GLSurfaceView.GLWrapper glWrapper;

	private EGL10 egl;
	private EGLDisplay eglDisplay;
	private EGLContext eglContext;
	private EGLSurface eglSurface;
	EGLConfig eglConfig;

	EglHelper(GLSurfaceView.EGLConfigChooser chooser,
			GLSurfaceView.EGLContextFactory contextFactory,
			GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory,
			GLSurfaceView.GLWrapper wrapper) {
		this.configChooser = chooser;
		this.contextFactory = contextFactory;
		this.surfaceFactory = surfaceFactory;
		this.glWrapper = wrapper;
	}

	/**
	 * Opens the display and chooses the config once, then makes a new context.
	 */
	public void start() {
		// EGL and the display are fetched only once, so start can run again after destroyContext.
		if (egl == null)
			egl = (EGL10) EGLContext.getEGL();
		if (eglDisplay == null) {
			eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			// The int[2] receives the EGL major and minor version, which are not kept.
			if (eglDisplay == EGL10.EGL_NO_DISPLAY
					|| !egl.eglInitialize(eglDisplay, new int[2]))
				throw new RuntimeException("eglInitialize failed");
		}
		// The config is chosen on the first start only and is kept even after terminate.
		if (eglConfig == null)
			eglConfig = configChooser.chooseConfig(egl, eglDisplay);
		eglContext = contextFactory.createContext(egl, eglDisplay, eglConfig);
		// Cleared on failure, so destroyContext never passes a failed handle to the factory.
		if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
			eglContext = null;
			throw new RuntimeException("createContext failed");
		}
	}

	/**
	 * Replaces the window surface with one for the holder and makes it current.
	 */
	public GL createSurface(SurfaceHolder holder) {
		// Releases any earlier surface first, so a recreated or resized holder never leaves the
		// old surface alive.
		destroySurface();
		eglSurface = surfaceFactory.createWindowSurface(egl, eglDisplay,
				eglConfig, holder);
		// The context is bound to the new surface for both drawing and reading.
		if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext))
			throw new RuntimeException("eglMakeCurrent failed");
		GL gl = eglContext.getGL();
		// Without a wrapper, the context's own GL is returned.
		if (glWrapper != null)
			gl = glWrapper.wrap(gl);
		return gl;
	}

	public void swap() {
		// The boolean result of eglSwapBuffers is ignored here.
		egl.eglSwapBuffers(eglDisplay, eglSurface);
	}

	private void destroySurface() {
		if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
			// Unbinds first, so the surface is no longer current when the factory destroys it.
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			surfaceFactory.destroySurface(egl, eglDisplay, eglSurface);
		}
		// Cleared in every case, including when it held EGL_NO_SURFACE.
		eglSurface = null;
	}

	/**
	 * Drops the surface and the context; start() makes a new context.
	 */
	public void destroyContext() {
		destroySurface();
		if (eglContext != null) {
			contextFactory.destroyContext(egl, eglDisplay, eglContext);
			eglContext = null;
		}
	}

	public void terminate() {
		// Nulling the display makes the next start initialise it again; egl and the chosen config
		// are kept.
		if (eglDisplay != null) {
			egl.eglTerminate(eglDisplay);
			eglDisplay = null;
		}
	}
}
