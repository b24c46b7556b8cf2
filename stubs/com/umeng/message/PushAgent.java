/*
 * Stand-in for the push service's agent: it registers no device and receives nothing; it only
 * logs what it is asked, under the tag "PushAgent".
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {

	private static final PushAgent instance = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return instance;
	}

	public void onAppStart() {
		Log.d("PushAgent", "onAppStart");
	}

	public void enable() {
		Log.d("PushAgent", "enable");
	}

	public void disable() {
		Log.d("PushAgent", "disable");
	}
}
