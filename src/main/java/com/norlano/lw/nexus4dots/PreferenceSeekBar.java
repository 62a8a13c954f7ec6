/*
 * Integer preference edited in a slider dialog that spans minValue to maxValue. The slider counts
 * from zero, so progress is offset by minValue and added back in onProgressChanged. The chosen
 * number lives in value while the dialog is open and is written to storage only when the dialog
 * closes positively. Depending on two flags, the dialog shows either a colour swatch taken from
 * colors by value, or the message with the number, optionally followed by a percent sign.
 */
package com.norlano.lw.nexus4dots;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class PreferenceSeekBar extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {
	
	private SeekBar seekBar;
	private TextView currentValueView;
	private ImageView colorView;
	/**
	 * Working value of the open dialog, reloaded from storage on each opening, so a cancelled drag
	 * is discarded.
	 */
	private int value;
	private final int minValue;
	private final int maxValue;
	private final boolean displayColor;
	private final boolean displayPercent;
	/**
	 * Static, so every instance shares one value: the one read by whichever constructor ran last.
	 */
	private static int summaryShort;
	private final int defaultValue;

	public PreferenceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Custom attributes come from the app's own namespace; missing ones fall back to 0, 100,
		// true, true and 0, while defaultValue comes from the android namespace.
		minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.norlano.lw.nexus4dots", "minValue", 0);
		maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.norlano.lw.nexus4dots", "maxValue", 100);
		displayColor = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/com.norlano.lw.nexus4dots", "displayColor", true);
		displayPercent = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/com.norlano.lw.nexus4dots", "displayPercent", true);
		summaryShort = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.norlano.lw.nexus4dots", "summaryShort", 0);
		defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
	}
	
	@Override
	public CharSequence getTitle() {
		// The title is used as a format string filled with the stored value, e.g. a title of "Size
		// %d" with 40 stored reads "Size 40".
		return String.format(super.getTitle().toString(), getPersistedInt(defaultValue));
	}

	@Override
	protected View onCreateDialogView() {
		value = getPersistedInt(defaultValue);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Below, the bar is shifted to start at zero: with minValue 10 and maxValue 60 it runs
		// 0..50, and a stored 25 starts at progress 15.
		View layout = inflater.inflate(R.layout.dialog_slider, null);
		/* set the message */
		if(displayColor) layout.findViewById(R.id.dialogMessage).setVisibility(View.GONE);
		else ((TextView) layout.findViewById(R.id.dialogMessage)).setText(super.getDialogMessage());
		/* set up the seek bar */
		seekBar = (SeekBar) layout.findViewById(R.id.seek_bar);
		/* account for not starting at 0 */
		seekBar.setMax(maxValue - minValue); 
		/* set the current value of the seek bar */
		seekBar.setProgress(value - minValue);
		// Registered only after setProgress, so the initial progress does not reach
		// onProgressChanged while currentValueView and colorView are still unset.
		seekBar.setOnSeekBarChangeListener(this);
		/* set the text on the view */
		currentValueView = (TextView) layout.findViewById(R.id.current_value);
		// A percent sign is added only when the swatch is off and displayPercent is on, e.g. 25
		// shows as "25%"; otherwise the bare number is shown.
		if(!displayColor && displayPercent) currentValueView.setText(Integer.toString(value) + "%");
		else currentValueView.setText(Integer.toString(value));
		/* associate the view with the colour value */
		colorView = (ImageView) layout.findViewById(R.id.color_view);
		// colors is indexed by the value, not the progress, so with the swatch shown every value
		// in the range must be a valid index into colors.
		if(!displayColor) colorView.setVisibility(View.GONE);
		else colorView.setBackgroundColor(colors[value]);
		return layout;
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// change the actual preference value
		if (positiveResult) {
			// Cancelling leaves the stored number untouched. shouldPersist is false when the
			// preference has no key or persistence is off, and notifyChanged still runs so the
			// title, built from getPersistedInt, is redrawn.
			if (shouldPersist()) persistInt(value);
			notifyChanged();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seek, int progress,
			boolean fromUser) {
		/* account for not starting at 0 */
		value = minValue + progress;
		// e.g. minValue 10 and progress 15 give value 25.
		if(!displayColor && displayPercent) currentValueView.setText(Integer.toString(value) + "%");
		else currentValueView.setText(Integer.toString(value));
		// As on opening, colors is indexed by the value.
		if(displayColor) colorView.setBackgroundColor(colors[value]);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
		/* do nothing */
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		/* do nothing */
	}

	/* an array of colours to be used to represent the value of the integer */
	public static final int[] colors = { -3973348, -3972068, -3970788, -3969508, -3968228, -3966948, -3965412, -3964132,
		-3962852, -3961572, -3960292, -3958756, -3957476, -3956196, -3954916, -3953636, -3952100, -3950820,
		-3949540, -3948260, -3947748, -4340964, -4668644, -4996324, -5324004, -5651684, -6044900, -6372580,
		-6700260, -7027940, -7355620, -7748836, -8076516, -8404196, -8731876, -9059556, -9452772, -9780452,
		-10108132, -10435812, -10763492, -11156708, -11484388, -11812068, -12139748, -12467428, -12860644,
		-13188324, -13516004, -13843684, -14171364, -14564580, -14892260, -14892260, -14892255, -14892250,
		-14892245, -14892240, -14892234, -14892229, -14892224, -14892219, -14892214, -14892209, -14892203,
		-14892198, -14892193, -14892188, -14892183, -14892177, -14892172, -14892167, -14892162, -14892157,
		-14892151, -14892146, -14892141, -14892136, -14892131, -14892125, -14892120, -14892115, -14892110,
		-14892105, -14892099, -14892094, -14892093, -14893629, -14894909, -14896189, -14897469, -14898749,
		-14900285, -14901565, -14902845, -14904125, -14905405, -14906941, -14908221, -14909501, -14910781,
		-14912061, -14913597, -14914877, -14916157, -14917437, -14918717, -14920253, -14921533, -14922813,
		-14924093, -14925373, -14926909, -14928189, -14929469, -14930749, -14932029, -14933565, -14934845,
		-14934845, -14607165, -14279485, -13951805, -13624125, -13230909, -12903229, -12575549, -12247869,
		-11920189, -11592509, -11199293, -10871613, -10543933, -10216253, -9888573, -9495357, -9167677, -8839997,
		-8512317, -8184637, -7791421, -7463741, -7136061, -6808381, -6480701, -6087485, -5759805, -5432125,
		-5104445, -4776765, -4383549, -4055869, -3990333, -3990339, -3990344, -3990349, -3990354, -3990359,
		-3990365, -3990370, -3990375, -3990380, -3990385, -3990391, -3990396, -3990401, -3990406, -3990411,
		-3990417, -3990422, -3990427, -3990432, -3990437, -3990443, -3990448, -3990453, -3990458, -3990463,
		-3990469, -3990474, -3990479, -3990484, -3990489, -3990495, -3990500, -3990500, -3989220, -3987940,
		-3986660, -3985380, -3983844, -3982564, -3981284, -3980004, -3978724, -3977444, -3975908, -3974628,
		-3973348, -3972068, -3970788, -3969252

	};
}
