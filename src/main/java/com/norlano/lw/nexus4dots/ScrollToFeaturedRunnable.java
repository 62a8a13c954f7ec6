/*
 * Runnable that scrolls scrollView1 so the top edge of linearLayoutFeatured sits at the top of the
 * view.
 */
package com.norlano.lw.nexus4dots;

import android.widget.ScrollView;

class ScrollToFeaturedRunnable implements Runnable {

	final MainActivity activity;
	
	
	ScrollToFeaturedRunnable(MainActivity activity) {
		this.activity = activity;
	}

	
	
	@Override
	public void run() {
		ScrollView sv = (ScrollView)activity.findViewById(R.id.scrollView1); 
		// getTop is read when the runnable runs, so it gives a real offset only once layout has
		// happened.
		sv.scrollTo(0, activity.findViewById(R.id.linearLayoutFeatured).getTop());
		
	}

}
