/*
 * Stand-in for the app update service: it checks nothing and offers no update; it only logs the
 * request, under the tag "UmengUpdateAgent".
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	public static void update(Context context) {
		Log.d("UmengUpdateAgent", "update");
	}
}
