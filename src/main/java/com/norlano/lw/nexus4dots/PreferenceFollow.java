/*
 * Preference row whose bound view carries three image buttons, each given a listener built with
 * this preference.
 */
package com.norlano.lw.nexus4dots;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class PreferenceFollow extends	Preference {

    int iconResId;
	Context context;

	public PreferenceFollow(Context context, AttributeSet attrs) {
		super(context, attrs);

        // Reads android:src as a resource id, giving 0 when the attribute is absent.
        iconResId = attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android", "src", 0);
        
        this.context = context;
	}

	@Override
	protected void onBindView(View view) {
		// onBindView runs each time the row view is bound, so the three listeners are attached
		// again on every bind.
		super.onBindView(view);
		
		((ImageView) view.findViewById(R.id.imageViewGoogle)).setOnClickListener(new GoogleListener(this));
		((ImageView) view.findViewById(R.id.imageViewFacebook)).setOnClickListener(new FacebookClickListener(this));
		((ImageView) view.findViewById(R.id.imageViewTwitter)).setOnClickListener(new TwitterClickListener(this));
	}
}
