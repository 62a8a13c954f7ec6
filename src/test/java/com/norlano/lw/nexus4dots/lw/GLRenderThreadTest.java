/*
 * Checks two parts of the GL setup under Robolectric. The config choosers are run against a fake
 * EGL10, a dynamic proxy that answers from a small table of component sizes. GLRenderThread's
 * lifecycle is driven through setSurface, setSize, onPause, surfaceDestroyed, onResume and
 * requestExitAndWait, while a renderer records each callback it gets.
 */
package com.norlano.lw.nexus4dots.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GLRenderThreadTest {

	@Test
	public void chooserPicksTheClosestConfigWithEnoughDepth() {
		List<Integer> names = Arrays.asList(EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE,
				EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE);
		// Rows are the four configs and columns follow names. Row 0 is RGBA 8888 with 16-bit
		// depth; rows 1 to 3 are RGB 565 with depth 0, 24 and 16.
		int[][] sizes = { { 8, 8, 8, 8, 16, 0 }, { 5, 6, 5, 0, 0, 0 }, { 5, 6, 5, 0, 24, 0 }, { 5, 6, 5, 0, 16, 0 } };
		List<EGLConfig> configs = new ArrayList<>();
		for (int i = 0; i < sizes.length; i++)
			configs.add(new EGLConfig() {
			});
		// eglChooseConfig is answered in two passes: with a null array only the count (4) is
		// written, otherwise the array is filled too. Every other call is treated as
		// eglGetConfigAttrib, with the config in a[1], the attribute in a[2] and the output in
		// a[3].
		EGL10 egl = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class },
				(proxy, method, a) -> {
					if (method.getName().equals("eglChooseConfig")) {
						if (a[2] != null)
							configs.toArray((EGLConfig[]) a[2]);
						((int[]) a[4])[0] = configs.size();
					} else {
						((int[]) a[3])[0] = sizes[configs.indexOf(a[1])][names.indexOf(a[2])];
					}
					return true;
				});

		// equal scores keep the first; configs short of depth are skipped
		assertSame(configs.get(2), new Rgb565ConfigChooser(true).chooseConfig(egl, null));
		assertSame(configs.get(1), new Rgb565ConfigChooser(false).chooseConfig(egl, null));
		// Config 0 is the only exact 8888 match. Asking for 8 stencil bits, which no row has, must
		// throw.
		assertSame(configs.get(0), new ComponentSizeChooser(8, 8, 8, 8, 0, 0).chooseConfig(egl, null));
		assertThrows(IllegalArgumentException.class,
				() -> new ComponentSizeChooser(5, 6, 5, 0, 16, 8).chooseConfig(egl, null));
	}

	@Test
	public void threadDrawsOnlyWithSurfaceSizeAndWhileResumed() throws Exception {
		// Synchronized because the callbacks run on the GL thread while the test thread reads the
		// list.
		List<String> calls = Collections.synchronizedList(new ArrayList<>());
		GLRenderThread thread = new GLRenderThread(new GLSurfaceView.Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				calls.add("created");
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
				calls.add(width + "x" + height);
			}

			public void onDrawFrame(GL10 gl) {
				calls.add("frame");
			}
		}, new Rgb565ConfigChooser(true), new BaseEngine.Gles2ContextFactory(), new RetryWindowSurfaceFactory(), null);
		SurfaceHolder holder = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();
		thread.start();
		thread.setSurface(holder);
		// The thread has a surface but no size yet, so not even onSurfaceCreated may run; the
		// sleep gives it time to break that rule.
		Thread.sleep(100);
		assertTrue(calls.isEmpty());

		thread.setSize(320, 480);
		DotsEngineTest.await(() -> calls.contains("frame"));
		// The list is copied first, so subList does not read it while the GL thread is still
		// adding to it.
		assertEquals(Arrays.asList("created", "320x480", "frame"), new ArrayList<>(calls).subList(0, 3));

		thread.onPause();
		// The thread has to be parked before the surface goes, so that the frame count taken next
		// is stable for the 50 ms check.
		DotsEngineTest.await(() -> thread.getState() == Thread.State.WAITING);
		thread.surfaceDestroyed();
		int drawn = calls.size();
		Thread.sleep(50);
		assertEquals(drawn, calls.size());

		// the surface comes back: a new context, so the renderer is told again
		thread.setSurface(holder);
		thread.onResume();
		DotsEngineTest.await(() -> calls.lastIndexOf("frame") > drawn);
		// The size comes back as 320x480 without a new setSize call, so the thread keeps it across
		// the pause.
		assertEquals(Arrays.asList("created", "320x480", "frame"), new ArrayList<>(calls).subList(drawn, drawn + 3));

		thread.requestExitAndWait();
		assertFalse(thread.isAlive());
	}
}
