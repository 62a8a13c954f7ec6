package com.norlano.lw.nexus4dots;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Dialog preference that picks a colour on a hue ring and stores its position on the ring (0..1)
 * as a float. The wallpaper maps that position through the same ring of colours.
 */
public class ColorDialogPreference extends DialogPreference {

	/* the hue ring, from 0 to 1; the wallpaper's palette holds the same colours */
	int[] colors = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 };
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
		if (unit <= 0) return colors[0];
		if (unit >= 1) return colors[colors.length - 1];
		float p = unit * (colors.length - 1);
		int i = (int) p;
		p -= i;
		int c0 = colors[i];
		int c1 = colors[i + 1];
		return Color.argb(Math.round(Color.alpha(c0) + (Color.alpha(c1) - Color.alpha(c0)) * p),
				Math.round(Color.red(c0) + (Color.red(c1) - Color.red(c0)) * p),
				Math.round(Color.green(c0) + (Color.green(c1) - Color.green(c0)) * p),
				Math.round(Color.blue(c0) + (Color.blue(c1) - Color.blue(c0)) * p));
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
