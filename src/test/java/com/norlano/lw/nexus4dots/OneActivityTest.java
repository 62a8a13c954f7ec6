/*
 * Tests OneActivity, the rate prompt: back is ignored, "maybe later" closes it without setting
 * nosomore, and both "never" and rate set it. The dialogTheme extra decides whether the window
 * floats. Rate opens the store page for result 95; a result for 131 sets plusone only when OK, and
 * any result for 95 closes the activity.
 */
package com.norlano.lw.nexus4dots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OneActivityTest {

	/**
	 * The activity writes to the same Settings.prefsName file; Robolectric clears preferences
	 * between tests, so nosomore starts false in each test.
	 */
	final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Settings.prefsName, 0);

	OneActivity start(boolean dialogTheme) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OneActivity.class).putExtra("dialogTheme", dialogTheme);
		return Robolectric.buildActivity(OneActivity.class, i).setup().get();
	}

	@Test
	public void maybeLaterNeverBackAndTheme() {
		OneActivity a = start(false);
		assertFalse(a.getWindow().isFloating());
		// Back is swallowed: the activity is not finishing afterwards.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.findViewById(R.id.linearLayoutMaybe).performClick();
		assertTrue(a.isFinishing());
		assertFalse(prefs.getBoolean("nosomore", false));

		// A new instance with the dialog theme gets a floating window; "maybe later" left nosomore
		// false, so the later true comes from "never".
		a = start(true);
		assertTrue(a.getWindow().isFloating());
		a.findViewById(R.id.linearLayoutNever).performClick();
		assertTrue(a.isFinishing());
		assertTrue(prefs.getBoolean("nosomore", false));
	}

	@Test
	public void rateOpensStoreForResultAndItsResultCloses() {
		OneActivity a = start(false);
		// Rate sets nosomore before starting the store, so the prompt is not shown again even if
		// the store is left without rating.
		a.findViewById(R.id.rate).performClick();
		assertTrue(prefs.getBoolean("nosomore", false));
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(95, r.requestCode);
		assertEquals("market://details?id=com.norlano.lw.nexus4dots", r.intent.getDataString());

		// A cancelled 131 leaves plusone unset and OK sets it, but neither closes the prompt; only
		// the result for 95 finishes it, even when cancelled.
		shadowOf(a).callOnActivityResult(131, Activity.RESULT_CANCELED, null);
		assertFalse(prefs.getBoolean("plusone", false));
		shadowOf(a).callOnActivityResult(131, Activity.RESULT_OK, null);
		assertTrue(prefs.getBoolean("plusone", false));
		assertFalse(a.isFinishing());
		shadowOf(a).callOnActivityResult(95, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
	}
}
