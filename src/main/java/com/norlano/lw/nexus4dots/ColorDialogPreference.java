package com.norlano.lw.nexus4dots;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.norlano.lw.nexus4dots.particles.ColorCycleParticles;

/**
 * Dialog preference that picks a colour on a hue ring and stores its position on the ring (0..1)
 * as a float. The wallpaper maps that position through the same ring of colours.
 */
public class ColorDialogPreference extends DialogPreference {

	/* the hue ring, from 0 to 1: the wallpaper's own palette */
	int[] colors = ColorCycleParticles.palette;
	int initialColor;
	int selectedColor;
	float ringPosition;

	public ColorDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	static float dipToPixels(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Colour at unit (0..1) along colors, blended linearly between its two neighbours.
	 */
	int interpolateColor(int[] colors, float unit) {
		return ColorCycleParticles.sampleGradient(colors, unit);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getFloat(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		ringPosition = restorePersistedValue ? getPersistedFloat(ringPosition) : (Float) defaultValue;
	}

	@Override
	protected View onCreateDialogView() {
		// Re-read on every opening, so a cancelled pick is dropped.
		ringPosition = getPersistedFloat(ringPosition);
		initialColor = interpolateColor(colors, ringPosition);
		selectedColor = initialColor;
		return new ColorWheelView(this, getContext(), new ColorDialogPreferenceListener(this), initialColor);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			persistFloat(ringPosition);
		}
	}
}
