/*
 * Runs a wallpaper engine's drawing on a separate GL render thread. setRenderer builds that thread
 * with a config chooser, a GLES 2 context factory and a window-surface factory, then starts it.
 * The host's surface-created, -changed and -destroyed callbacks and its visibility changes reach
 * the thread before the superclass sees them; visibility maps to pause and resume. setRenderer
 * must run before any of these callbacks or forwarding methods, because each of them dereferences
 * renderThread.
 */
package com.norlano.lw.nexus4dots.lw;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Wallpaper engine that draws through a GLRenderThread. The host's surface and visibility
 * callbacks are handed to the thread; setRenderer starts it.
 */
public class BaseEngine extends WallpaperService.Engine {
	GLRenderThread renderThread;
	private GLSurfaceView.EGLConfigChooser configChooser;

	public BaseEngine(GLWallpaperService service) {
		service.super();
	}

	/**
	 * The chooser is read only here, so a later setEGLConfigChooser call has no effect on a thread
	 * already started.
	 */
	public void setRenderer(GLSurfaceView.Renderer renderer) {
		if (configChooser == null)
			configChooser = new Rgb565ConfigChooser(true);
		renderThread = new GLRenderThread(renderer, configChooser,
				new Gles2ContextFactory(), new RetryWindowSurfaceFactory(), null);
		renderThread.start();
	}

	/**
	 * Replaces the default chooser with one built from the given channel, depth and stencil sizes;
	 * call it before setRenderer.
	 */
	public void setEGLConfigChooser(int redSize, int greenSize, int blueSize,
			int alphaSize, int depthSize, int stencilSize) {
		configChooser = new ComponentSizeChooser(redSize, greenSize, blueSize,
				alphaSize, depthSize, stencilSize);
	}

	public void setRenderMode(int renderMode) {
		renderThread.setRenderMode(renderMode);
	}

	public void requestRender() {
		renderThread.requestRender();
	}

	public void onPause() {
		renderThread.onPause();
	}

	public void onResume() {
		renderThread.onResume();
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// Hiding the wallpaper pauses the thread, and showing it again resumes it.
		if (visible)
			onResume();
		else
			onPause();
		super.onVisibilityChanged(visible);
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		renderThread.setSurface(holder);
		super.onSurfaceCreated(holder);
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		renderThread.setSize(width, height);
		super.onSurfaceChanged(holder, format, width, height);
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		renderThread.surfaceDestroyed();
		super.onSurfaceDestroyed(holder);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		renderThread.requestExitAndWait();
	}

	/**
	 * Makes GLES 2 contexts, which the scene's shaders need.
	 */
	static class Gles2ContextFactory implements GLSurfaceView.EGLContextFactory {
		/**
		 * EGL attribute key that selects the client API version of a new context.
		 */
		private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

		public EGLContext createContext(EGL10 egl, EGLDisplay display,
				EGLConfig config) {
			// Key/value pairs closed by EGL_NONE, asking for a version 2 context.
			int[] attribList = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			// EGL_NO_CONTEXT as the share context means no GL objects are shared with other
			// contexts.
			return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
					attribList);
		}

		public void destroyContext(EGL10 egl, EGLDisplay display,
				EGLContext context) {
			egl.eglDestroyContext(display, context);
		}
	}
}
