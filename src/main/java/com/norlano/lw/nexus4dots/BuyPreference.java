package com.norlano.lw.nexus4dots;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Preference row for an item on sale. Its summary shows the item's price once the store has told it.
 */
public class BuyPreference extends Preference {

	public BuyPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setItemInfo(String price) {
		setSummary(price);
	}
}
