package com.norlano.lw.nexus4dots;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Preference row that shows the icon given by android:src next to its title.
 */
public class IconPreference extends Preference {

	public IconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads android:src as a resource id, or 0 when the attribute is absent.
		int iconResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
		if (iconResId != 0) setIcon(iconResId);
	}
}
