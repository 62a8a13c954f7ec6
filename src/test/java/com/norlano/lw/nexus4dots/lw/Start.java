package com.norlano.lw.nexus4dots.lw;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android does, inside Robolectric: the launcher activity and the wallpaper
 * service are found through the manifest, the service is driven through its engine to drawn frames,
 * and what each shows is printed. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();

		ResolveInfo launcher = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), 0).get(0);
		Activity main = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
				.asSubclass(Activity.class)).setup().get();
		System.out.println("Launcher " + launcher.activityInfo.name + " shows:");
		printTexts(main.getWindow().getDecorView());

		ResolveInfo wallpaper = pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE)
				.setPackage(pkg), 0).get(0);
		WallpaperService service = Robolectric.buildService(Class.forName(wallpaper.serviceInfo.name)
				.asSubclass(WallpaperService.class)).create().get();
		DotsEngine engine = (DotsEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 720, 1280);
		engine.onVisibilityChanged(true);

		// The renderer waits for the frame time on a clock that stands still here: move it on and
		// count each frame that takes the new time.
		int frames = 0;
		for (int i = 0; i < 10; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			long now = SystemClock.elapsedRealtime();
			// The time is taken before the frame is drawn; the thread sleeps only once it is drawn.
			for (int wait = 0; wait < 1000 && (engine.renderer.lastFrameTime != now
					|| engine.renderThread.getState() != Thread.State.TIMED_WAITING); wait++)
				Thread.sleep(5);
			if (engine.renderer.lastFrameTime == now)
				frames++;
		}
		DotsRenderer scene = engine.renderer.scene;
		int perRow = ReflectionHelpers.getField(scene.dotProgram, "particlesPerRow");
		int dots = ReflectionHelpers.getField(scene.dotProgram, "particleCount");
		float[][] colors = ReflectionHelpers.getField(scene.dotProgram, "colorTable");
		System.out.printf("Wallpaper %s drew %d frames on %dx%d: %d dots, %d a row, colour %.2f %.2f %.2f%n",
				wallpaper.serviceInfo.name, frames, scene.width, scene.height, dots, perRow,
				colors[0][0], colors[0][1], colors[0][2]);
		// Hidden, the GL thread finishes its frame (the clock moves on) and waits; then it ends.
		engine.onVisibilityChanged(false);
		while (engine.renderThread.getState() != Thread.State.WAITING) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			Thread.sleep(5);
		}
		engine.onDestroy();
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
