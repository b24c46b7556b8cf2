/*
 * Stand-in for the banner ad view: an empty view that loads and shows no ad; it only logs its
 * init, under the tag "AppemsBanner".
 */
package com.appems.AppemsSSP;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AppemsBanner extends View {

	public AppemsBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTesting(boolean testing) {
	}

	public void isExpand(boolean expand) {
	}

	public void setBannerAdListener(AppemsBannerAdListener listener) {
	}

	public void init(Context context, String bannerId) {
		Log.d("AppemsBanner", "init " + bannerId);
	}
}
