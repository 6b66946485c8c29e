/*
 * Click listener that keeps a singer page view and a layout, and on each click reads the clicked
 * view's tag as a String.
 */
package com.brimevo.ui.pageview;

import android.view.View;
import android.widget.LinearLayout;

class SingerPageClickListener implements View.OnClickListener{

	 
	final SingerPageView pageView;
	final LinearLayout layout;
	SingerPageClickListener(SingerPageView pageView,LinearLayout layout){
		this.pageView = pageView;
		this.layout = layout;
	}
	
	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
	}

}
