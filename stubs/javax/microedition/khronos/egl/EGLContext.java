// Device stand-in for EGL. The real EGLContext hands out the native EGLImpl, which needs the
// phone's EGL driver; the JVM has none. getEGL() here returns a plain EGL10 that answers every
// call with success: one window config, fresh display, context and surface objects, and the
// current display, surface and context as eglMakeCurrent set them. Nothing is drawn.
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = new DeviceEgl();

	public EGLContext() {
	}

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();

	private static final class DeviceEgl implements EGL10 {
		// The device's one config: RGBA 8888, 16-bit depth, no stencil, renderable by GLES 2 (4).
		private static final int[] CONFIG_ATTRIBS = { EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8,
				EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8, EGL_DEPTH_SIZE, 16, EGL_STENCIL_SIZE, 0,
				EGL_RENDERABLE_TYPE, 4, EGL_SURFACE_TYPE, EGL_WINDOW_BIT };
		private static final EGLConfig CONFIG = new EGLConfig() {
		};
		private long nextContext = 1;
		private EGLDisplay currentDisplay = EGL_NO_DISPLAY;
		private EGLSurface currentDraw = EGL_NO_SURFACE;
		private EGLSurface currentRead = EGL_NO_SURFACE;
		private EGLContext currentContext = EGL_NO_CONTEXT;

		/**
		 * This stub ignores attrib_list and always reports the one fixed config. Real EGL returns
		 * only configs that match the attributes, which can be none.
		 */
		public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs,
				int config_size, int[] num_config) {
			if (configs != null && config_size > 0)
				configs[0] = CONFIG;
			if (num_config != null)
				num_config[0] = 1;
			return true;
		}

		public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size,
				int[] num_config) {
			return eglChooseConfig(display, null, configs, config_size, num_config);
		}

		/**
		 * Answers only the attributes in CONFIG_ATTRIBS and returns false for any other, whereas
		 * real EGL gives a value for every valid attribute.
		 */
		public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute,
				int[] value) {
			for (int i = 0; i < CONFIG_ATTRIBS.length; i += 2) {
				if (CONFIG_ATTRIBS[i] == attribute) {
					value[0] = CONFIG_ATTRIBS[i + 1];
					return true;
				}
			}
			return false;
		}

		public synchronized EGLContext eglCreateContext(EGLDisplay display, EGLConfig config,
				EGLContext share_context, int[] attrib_list) {
			return new EGLContextImpl(nextContext++);
		}

		public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config,
				Object native_window, int[] attrib_list) {
			return new EGLSurface() {
			};
		}

		public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config,
				int[] attrib_list) {
			return new EGLSurface() {
			};
		}

		public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config,
				Object native_pixmap, int[] attrib_list) {
			return new EGLSurface() {
			};
		}

		public EGLDisplay eglGetDisplay(Object native_display) {
			return new EGLDisplay() {
			};
		}

		public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
			if (major_minor != null) {
				major_minor[0] = 1;
				major_minor[1] = 4;
			}
			return true;
		}

		public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw,
				EGLSurface read, EGLContext context) {
			currentDisplay = display;
			currentDraw = draw;
			currentRead = read;
			currentContext = context;
			return true;
		}

		public synchronized EGLContext eglGetCurrentContext() {
			return currentContext;
		}

		public synchronized EGLDisplay eglGetCurrentDisplay() {
			return currentDisplay;
		}

		public synchronized EGLSurface eglGetCurrentSurface(int readdraw) {
			return readdraw == EGL_READ ? currentRead : currentDraw;
		}

		public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
			return true;
		}

		public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
			return true;
		}

		public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
			return true;
		}

		public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface,
				Object native_pixmap) {
			return true;
		}

		public boolean eglTerminate(EGLDisplay display) {
			return true;
		}

		public int eglGetError() {
			return EGL_SUCCESS;
		}

		public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute,
				int[] value) {
			return false;
		}

		public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute,
				int[] value) {
			return false;
		}

		/**
		 * Returns null for every name, whereas real EGL returns the vendor, version or extensions
		 * string.
		 */
		public String eglQueryString(EGLDisplay display, int name) {
			return null;
		}

		public boolean eglReleaseThread() {
			return true;
		}

		public boolean eglWaitGL() {
			return true;
		}

		public boolean eglWaitNative(int engine, Object bindTarget) {
			return true;
		}
	}
}
