/*
 * Stand-in for the feedback service: it opens no feedback screen and sends nothing; it only logs
 * the request, under the tag "FeedbackAgent".
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
		Log.d("FeedbackAgent", "startFeedbackActivity");
	}
}
