// Stand-in for the analytics SDK's tracker, which can't be had here: it sends nothing anywhere
// and only logs the events it is given.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
	private static EasyTracker instance;

	/**
	 * The context is ignored here, unlike the SDK, which reads settings from it.
	 */
	public static EasyTracker getInstance(Context context) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}

	public void send(Map<String, String> params) {
		Log.d("EasyTracker", "" + params);
	}
}
