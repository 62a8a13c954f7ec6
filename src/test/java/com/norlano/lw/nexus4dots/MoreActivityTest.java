/*
 * Checks the nine entries of MoreActivity: for each index the icon, the label and the store link
 * must match fixed arrays, so changing the layout or the package list means changing these arrays
 * too. Views are looked up by resource name plus a one-based index. The last part makes only https
 * links resolvable, to check the web fallback and its search suffix.
 */
package com.norlano.lw.nexus4dots;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	@Test
	public void nineEntriesInOrderEachOpensItsStorePage() {
		// Entries 3 and 9 share a name, icon and package, so a repeated entry is expected rather
		// than a slip in the arrays.
		String[] names = {"3D Weather LW", "Christmas 3D LW", "Halloween Planet LW", "Hearts 3D LW", "Halloween World LW", "Flowers LW", "Halloween Lights LW", "Christmas Santa HD LW", "Halloween Planet LW"};
		int[] icons = {R.drawable.lw_icon_weather, R.drawable.lw_icon_christmas, R.drawable.lw_icon_bewitched, R.drawable.lw_icon_hearts, R.drawable.lw_icon_hwworld, R.drawable.lw_icon_flowers, R.drawable.lw_icon_hwlights, R.drawable.lw_icon_santami, R.drawable.lw_icon_bewitched};
		String[] pkgs = {"com.norlano.lw.clockdown.gle", "com.norlano.lw.christmascountdown.gle", "com.norlano.lw.halloweenfly.gle", "com.norlano.lw.valentines.gle", "com.norlano.livewallpaper.halloweenworldii", "com.norlano.lw.flowers", "com.norlano.livewallpaper.halloweenworlds", "com.norlano.lw.santami.hd.gle", "com.norlano.lw.halloweenfly.gle"};
		MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// Each click's intent is taken straight away, so the queue holds at most one started
		// intent when it is read.
		for (int i = 0; i < 9; i++) {
			ImageView icon = a.findViewById(id(a, "imageViewLWIcon", i));
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			assertEquals(names[i], ((TextView) a.findViewById(id(a, "textViewLWText", i))).getText().toString());
			a.findViewById(id(a, "textViewShowLW", i)).performClick();
			assertEquals("market://details?id=" + pkgs[i], shadowOf(a).getNextStartedActivity().getDataString());
		}

		// no app takes market: links, a browser takes https ones
		ShadowPackageManager pm = shadowOf(a.getPackageManager());
		// A browser component inside this app's package stands in for any handler; only VIEW with
		// the https scheme resolves.
		ComponentName browser = new ComponentName(a.getPackageName(), "Browser");
		pm.addActivityIfNotPresent(browser);
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme("https");
		pm.addIntentFilterForActivity(browser, f);
		// With activity checks on, the market: start throws and entry 9 must open the web page
		// instead, with the search suffix appended.
		shadowOf(a.getApplication()).checkActivities(true);
		a.findViewById(id(a, "textViewShowLW", 8)).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=" + pkgs[8] + "&feature=search_result",
				shadowOf(a).getNextStartedActivity().getDataString());
	}

	/**
	 * i is zero-based and the ids are numbered from 1, so i = 0 looks up "imageViewLWIcon1";
	 * getIdentifier returns 0 when no such id exists.
	 */
	static int id(MoreActivity a, String name, int i) {
		return a.getResources().getIdentifier(name + (i + 1), "id", a.getPackageName());
	}
}
