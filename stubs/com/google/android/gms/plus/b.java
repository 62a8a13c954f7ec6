/*
 * Stand-in for the click listener of Google Play services' +1 button (no Google+ here): the
 * button hands it the intent to start.
 */
package com.google.android.gms.plus;

import android.content.Intent;

public interface b {

	void a(Intent intent);
}
