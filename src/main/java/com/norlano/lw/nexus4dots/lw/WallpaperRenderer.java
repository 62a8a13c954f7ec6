package com.norlano.lw.nexus4dots.lw;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.norlano.framework.gl.AssetLoader;
import com.norlano.framework.gl.BitmapLoader;
import com.norlano.framework.gl.impl.AndroidAssetLoader;
import com.norlano.framework.gl.impl.AndroidBitmapLoader;
import com.norlano.framework.gl.impl.GLSurface;
import com.norlano.framework.gl.impl.RenderState;
import com.norlano.framework.gl.res.GLResources;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView renderer that owns the DotsRenderer scene, sleeps to cap the frame rate, and hands
 * the gyroscope angle to the scene every frame.
 */
public class WallpaperRenderer implements GLSurfaceView.Renderer {

	BaseEngine engine;
	GLSurface surfaceSize;

	AssetLoader assetLoader;
	private GLResources resources;
	BitmapLoader bitmapLoader;
	final Nexus4DotsWS service;
	Object lock;

	Handler handler;

	RenderState state;

	public WallpaperRenderer(Nexus4DotsWS service, Context context, BaseEngine engine) {
		this.service = service;
		lock = new Object();

		handler = new Handler();
		this.state = RenderState.Initialized;

		this.context = context;
		this.engine = engine;
		lastFrameTime = SystemClock.elapsedRealtime();

		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		int width, height;
		// getRealSize only exists from API 17. On older releases it throws NoSuchMethodError and
		// the metrics size, which can exclude system bars, is used instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Point size = new Point();

			try {
				((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getRealSize(size);
				width = size.x;
				height = size.y;
			} catch (NoSuchMethodError e) {
				Log.i("error", "it can't work");
				((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getMetrics(dm);

				width = dm.widthPixels;
				height = dm.heightPixels;
			}
		} else {
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(dm);

			width = dm.widthPixels;
			height = dm.heightPixels;
		}
		this.surfaceSize = new GLSurface(width, height);
		this.assetLoader = new AndroidAssetLoader(service.getAssets());
		this.bitmapLoader = new AndroidBitmapLoader(context, null, 1.0f, 1.0f);
		// Default of 30 fps, about 33,333,333 ns, until the engine applies
		// pref_key_graphicsperformance.
		frameInterval = (long) (1.0f / 30.0f * 1e9f);
		minFrameSeconds = (1.0f / 30.0f);
	}

	Context context;
	DotsRenderer scene;

	public DotsRenderer createScene() {
		return new DotsRenderer(this.surfaceSize, assetLoader, context);
	}

	public void release() {

	}

	float angle;
	float offset;

	long frameInterval;

	long lastFrameTime;
	float minFrameSeconds;

	private final Runnable frameTask = new RenderTask(this);

	@Override
	public void onDrawFrame(GL10 gl) {	
		long currTime = SystemClock.elapsedRealtime();

		float elapsedTime = (currTime - lastFrameTime) / 1000.0f;
		int waitCount = 0;
		// Wait until the minimum frame time has passed
		while (elapsedTime < minFrameSeconds) {
			try {
				Thread.sleep(1);
			} catch (Exception e) {
			}
			waitCount++;
			currTime = SystemClock.elapsedRealtime();
			elapsedTime = (currTime - lastFrameTime) / 1000.0f;
		}
		// Taken before drawing, so draw time counts toward the next interval.
		lastFrameTime = currTime;

		if (elapsedTime < 0)
			elapsedTime = (this.frameInterval / 1e9f);

		scene.setOffset(angle, offset);

		scene.advanceTime(elapsedTime);
		scene.draw(elapsedTime, 0);
		GLES20.glFlush();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.surfaceSize.setSize(width, height);
		// GLSurfaceView calls onSurfaceCreated before this method, so scene is set by now.
		scene.markSizeChanged();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		this.surfaceSize.setGL(gl);
		this.resources = new GLResources();
		// The scene is created once and kept across surface recreation. Preferences are applied
		// right after creation because earlier applyPreferences calls had no scene to act on.
		if (scene == null) {
			scene = createScene();
			((DotsEngine) this.engine).applyPreferences();
		}
		scene.updateViewport();
		// Reset so the first frame on a new surface does not count the setup gap as elapsed time.
		lastFrameTime = SystemClock.elapsedRealtime();
	}

}
