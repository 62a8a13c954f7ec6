/*
 * On click, writes nosomore = true to the prefsName preferences file and then finishes
 * OneActivity. Settings.onResume reads this flag and stops showing OneActivity once it is set.
 */
package com.norlano.lw.nexus4dots;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

class OneActivityNoMoreExitClick implements View.OnClickListener  {
	final OneActivity activity;
	
	OneActivityNoMoreExitClick(OneActivity activity) {
		this.activity = activity;
	}
	
	 @Override
	 public void onClick(View p1) {
     	SharedPreferences.Editor editor = activity.getSharedPreferences(Settings.prefsName, Context.MODE_PRIVATE).edit();
	 			editor.putBoolean("nosomore", true);
	 			editor.commit();
				activity.finish();
         }
}
