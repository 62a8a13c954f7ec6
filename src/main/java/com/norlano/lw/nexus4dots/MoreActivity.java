/*
 * Shows a fixed page of nine live wallpaper entries. It fills nine icon and label views from three
 * parallel arrays, and gives nine "show" views click listeners that each receive this activity and
 * the full array of package ids. openStorePage builds a store link from a package id, trying the
 * market: scheme first and the web store page if that launch fails.
 */
package com.norlano.lw.nexus4dots;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class MoreActivity extends Activity {

	/**
	 * Takes a bare package id, not a full URL, and appends it after "id=". If no app can handle
	 * the market: URI, startActivity throws and the catch opens the same listing over https
	 * instead; a failure of that second launch is not caught here.
	 */
	void openStorePage(String url) {
		try {
			Uri uri = Uri.parse("market://details?id=" + url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} catch (Exception e) {
			Uri uri = Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ url + "&feature=search_result");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, which would otherwise find
		// no views.
		setContentView(R.layout.more);
		
		// lwURLs, icons and names are parallel: entry i of each describes one wallpaper and fills
		// slot i+1, e.g. index 0 goes to imageViewLWIcon1 and textViewLWText1. Reordering one
		// array without the others mismatches icon, label and link.
		String[] lwURLs = {"com.norlano.lw.clockdown.gle", "com.norlano.lw.christmascountdown.gle", "com.norlano.lw.halloweenfly.gle", "com.norlano.lw.valentines.gle", "com.norlano.livewallpaper.halloweenworldii", "com.norlano.lw.flowers", "com.norlano.livewallpaper.halloweenworlds", "com.norlano.lw.santami.hd.gle", "com.norlano.lw.halloweenfly.gle"};
		int[] icons = { R.drawable.lw_icon_weather, R.drawable.lw_icon_christmas, R.drawable.lw_icon_bewitched, R.drawable.lw_icon_hearts, R.drawable.lw_icon_hwworld, R.drawable.lw_icon_flowers, R.drawable.lw_icon_hwlights, R.drawable.lw_icon_santami, R.drawable.lw_icon_bewitched };
		String[] names = {"3D Weather LW", "Christmas 3D LW", "Halloween Planet LW", "Hearts 3D LW", "Halloween World LW", "Flowers LW", "Halloween Lights LW", "Christmas Santa HD LW", "Halloween Planet LW" };
		ImageView[] iv = { (ImageView) findViewById(R.id.imageViewLWIcon1), (ImageView) findViewById(R.id.imageViewLWIcon2), (ImageView) findViewById(R.id.imageViewLWIcon3), (ImageView) findViewById(R.id.imageViewLWIcon4), (ImageView) findViewById(R.id.imageViewLWIcon5), (ImageView) findViewById(R.id.imageViewLWIcon6), (ImageView) findViewById(R.id.imageViewLWIcon7), (ImageView) findViewById(R.id.imageViewLWIcon8), (ImageView) findViewById(R.id.imageViewLWIcon9) };
		TextView[] tv = { (TextView) findViewById(R.id.textViewLWText1), (TextView) findViewById(R.id.textViewLWText2), (TextView) findViewById(R.id.textViewLWText3), (TextView) findViewById(R.id.textViewLWText4), (TextView) findViewById(R.id.textViewLWText5), (TextView) findViewById(R.id.textViewLWText6), (TextView) findViewById(R.id.textViewLWText7), (TextView) findViewById(R.id.textViewLWText8), (TextView) findViewById(R.id.textViewLWText9), };
		// The bound is iv.length (9), so icons, names and tv each need at least nine entries or
		// this throws ArrayIndexOutOfBoundsException.
		for(int i = 0; i < iv.length; i++) {
			iv[i].setImageResource(icons[i]);
			tv[i].setText(names[i]);
		}
	    // Each listener gets the whole id array rather than one id, so the entry a view opens is
	    // chosen inside its listener class.
	    findViewById(R.id.textViewShowLW1).setOnClickListener(new MoreItemClickListener(this,lwURLs));
	    findViewById(R.id.textViewShowLW2).setOnClickListener(new MoreLinkClick1(this,lwURLs));
	    findViewById(R.id.textViewShowLW3).setOnClickListener(new MoreLinkClick2(this,lwURLs));
	    findViewById(R.id.textViewShowLW4).setOnClickListener(new MoreLinkClick3(this,lwURLs));
	    findViewById(R.id.textViewShowLW5).setOnClickListener(new MoreLinkClick4(this,lwURLs));
	    findViewById(R.id.textViewShowLW6).setOnClickListener(new MoreLinkClick5(this,lwURLs));
	    findViewById(R.id.textViewShowLW7).setOnClickListener(new MoreLinkClick6(this,lwURLs));
	    findViewById(R.id.textViewShowLW8).setOnClickListener(new MoreLinkClick7(this,lwURLs));
	    findViewById(R.id.textViewShowLW9).setOnClickListener(new MoreLinkClick8(this,lwURLs));

	}

}
