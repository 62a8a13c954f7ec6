/*
 * Stand-in for Google Play services' +1 button (no Google+ here): a plain button that, once
 * initialised, hands a view intent for its URL to the callback on each click.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button {

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(final String url, final b callback) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.a(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}
}
