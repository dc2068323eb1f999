// Stand-in for Google Analytics' Tracker (Play services are not served): each hit is logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String mTrackingId;
	private String mScreenName = "";

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	/**
	 * Logs only; the real Tracker dispatches.
	 */
	public void send(Map<String, String> params) {
		Log.i("GAv4", "hit " + mTrackingId + " screen=" + mScreenName + " " + params);
	}
}
