// Device stand-in for the EGL context of the phone's GL driver. The real one builds the native
// GLImpl, which the JVM cannot load; this one hands out a GL10 whose calls do nothing and answer
// zero, false or null. The app draws through GLES20, not through this object.
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLContextImpl extends EGLContext {
	private final GL mGLContext;
	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
		mGLContext = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class }, (proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class)
						return method.getName().equals("equals") ? proxy == args[0]
								: method.getName().equals("hashCode") ? System.identityHashCode(proxy)
								: "GL10 stand-in";
					Class<?> type = method.getReturnType();
					if (type == boolean.class)
						return false;
					if (type == int.class)
						return 0;
					return null;
				});
	}

	@Override
	public GL getGL() {
		return mGLContext;
	}
}
