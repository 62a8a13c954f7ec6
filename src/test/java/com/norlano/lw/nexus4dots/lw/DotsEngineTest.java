package com.norlano.lw.nexus4dots.lw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.norlano.lw.nexus4dots.Settings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the wallpaper as the host does; the real GL thread draws on the stand-in EGL. Robolectric's
 * clock stands still, so each frame() moves it one frame time on and waits until
 * WallpaperRenderer.onDrawFrame has taken that time as its lastFrameTime and drawn the frame.
 */
@RunWith(RobolectricTestRunner.class)
public class DotsEngineTest {
	Nexus4DotsWS service;
	SensorManager sensors;
	SharedPreferences prefs;
	DotsEngine engine;

	/** Creates the service and its engine and shows a 480x800 surface, until the GL thread has it. */
	DotsEngine start() throws InterruptedException {
		service = Robolectric.buildService(Nexus4DotsWS.class).create().get();
		sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		prefs = service.getSharedPreferences(Settings.prefsName, 0);
		engine = (DotsEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 480, 800);
		engine.onVisibilityChanged(true);
		awaitSurface();
		return engine;
	}

	/** Waits until onSurfaceCreated and onSurfaceChanged have run on the GL thread. */
	void awaitSurface() throws InterruptedException {
		await(() -> engine.renderer.scene != null && engine.renderer.scene.sizeChanged);
	}

	void frame() throws InterruptedException {
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		long now = SystemClock.elapsedRealtime();
		// The time is taken before the frame is drawn; the thread sleeps only once it is drawn.
		await(() -> engine.renderer.lastFrameTime == now && engine.renderThread.getState() == Thread.State.TIMED_WAITING);
	}

	/** Moves the clock until the hidden engine's GL thread has finished its frame and waits. */
	void awaitPaused() throws InterruptedException {
		await(() -> {
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			return engine.renderThread.getState() == Thread.State.WAITING;
		});
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++)
			Thread.sleep(5);
		assertTrue(done.getAsBoolean());
	}

	@After
	public void stop() throws InterruptedException {
		if (engine != null && engine.renderThread.isAlive()) {
			engine.onVisibilityChanged(false);
			awaitPaused();
			engine.onDestroy();
		}
	}

	<T> T dots(String field) {
		return ReflectionHelpers.getField(engine.renderer.scene.dotProgram, field);
	}

	@Test
	public void framesLayTheGridOutFromTheSurface() throws Exception {
		start();
		frame();
		assertEquals(480, engine.renderer.scene.width);
		assertEquals(0.6f, engine.renderer.scene.dotProgram.aspectRatio, 1e-6f);
		// pref_key_cellsize "50" dots a row, 9.6 px each: 83 rows on 800 px
		assertEquals(50, (int) dots("particlesPerRow"));
		assertEquals(83 * 50, (int) dots("particleCount"));
	}

	@Test
	public void changedSettingsReachTheRunningScene() throws Exception {
		start();
		frame();
		prefs.edit().putString("pref_key_cellsize", "30").putFloat("pref_key_full_color", 0f).commit();
		frame();
		assertEquals(30 * 50, (int) dots("particleCount"));
		assertArrayEquals(new float[] { 1, 0, 0, 1 }, ((float[][]) dots("colorTable"))[0], 0);
	}

	@Test
	public void storedSpeedSurvivesANewEngine() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences(Settings.prefsName, 0).edit().putString("pref_key_speed", "2").commit();
		start();
		frame();
		assertEquals("2", prefs.getString("pref_key_speed", null));
		assertEquals(2f, (float) dots("speedScale"), 0);
	}

	@Test
	public void paidModesFallBackWithoutPurchase() throws Exception {
		start();
		prefs.edit().putString("pref_key_scene_mode", "2").putFloat("pref_key_full_color", 0f).commit();
		frame();
		assertEquals(0, (int) dots("colorMode"));
		prefs.edit().putString("pref_key_scene_mode", "4").commit();
		frame();
		assertEquals(1, (int) dots("colorMode"));
		// 0.647583 of the hue ring, between cyan and blue
		assertArrayEquals(new float[] { 0, 29 / 255f, 1, 1 }, ((float[][]) dots("colorTable"))[0], 1e-6f);
	}

	@Test
	public void gyroscopeTurnsTheScene() throws Exception {
		start();
		Sensor gyro = sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		float[] rates = { 1f, 0.5f, 0.5f };
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(gyro).setValues(rates).setTimestamp(1_000_000_000L).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(gyro).setValues(rates).setTimestamp(1_020_000_000L).build());
		// (0.02 + 0.01 + 0.01) rad x 0.8
		assertEquals(0.032f, engine.renderer.angle, 1e-6f);
		frame();
		assertEquals(0.032f, engine.renderer.scene.offsetX, 1e-6f);
	}

	@Test
	public void hiddenPausesShownResumesDestroyEnds() throws Exception {
		start();
		frame();
		engine.onVisibilityChanged(false);
		assertFalse(shadowOf(sensors).hasListener(engine));
		awaitPaused();
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		Thread.sleep(100);
		assertNotEquals(SystemClock.elapsedRealtime(), engine.renderer.lastFrameTime);

		engine.onVisibilityChanged(true);
		assertTrue(shadowOf(sensors).hasListener(engine));
		awaitSurface();
		frame();

		engine.onVisibilityChanged(false);
		awaitPaused();
		engine.onDestroy();
		assertFalse(engine.renderThread.isAlive());
	}
}
