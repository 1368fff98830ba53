/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb.FeedbackAgent), which no registry serves with these members.
 * It only logs; there is no feedback server behind it.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private static final String TAG = "FeedbackAgent";

	public FeedbackAgent(Context context) {
		Log.i(TAG, "created for " + context.getPackageName());
	}

	public void sync() {
		Log.i(TAG, "sync");
	}

	public void startFeedbackActivity() {
		Log.i(TAG, "startFeedbackActivity");
	}
}
