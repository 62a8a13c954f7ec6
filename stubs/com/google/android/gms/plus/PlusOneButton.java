/*
 * Stand-in for Google Play services' +1 button (no Google+ here): a plain button that, once
 * initialised, hands a view intent for its URL to its click listener on each click.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button {

	/** Told of a click, with the intent to start. */
	public interface OnPlusOneClickListener {
		void onPlusOneClick(Intent intent);
	}

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(final String url, final OnPlusOneClickListener clickListener) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onPlusOneClick(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}
}
