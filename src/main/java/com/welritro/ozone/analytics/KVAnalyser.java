/*
 * Keeps an analytics app id in the shared preferences and reports counted events to the analytics
 * server. init must run before recordEvent, or the id sent is the empty default. recordEvent
 * gathers every parameter on the caller's thread; only the request itself runs on a new thread,
 * and its reply is ignored.
 */
package com.welritro.ozone.analytics;

import android.content.Context;

import com.welritro.ozone.controls.OzoneAuth;
import com.welritro.ozone.push.PooshUtils;
import com.welritro.ozone.util.OzConsts;
import com.welritro.ozone.util.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KVAnalyser {
	private static KVAnalyser mInstance = null;
	private static final String PROPERTY_APP_ID = "kva_appid";

	/**
	 * Creates the one instance on first use; synchronized so two first callers cannot each make
	 * their own.
	 */
	public static synchronized KVAnalyser getInstance() {
		if (mInstance == null)
			mInstance = new KVAnalyser();
		return mInstance;
	}

	public void init(Context ctx, String appId) {
		Utils.SavePrefs(ctx, PROPERTY_APP_ID, appId);
	}

	/**
	 * Sends the event with the app id, its segment and the device's tracking parameters to the
	 * analytics server, off the main thread.
	 */
	public void recordEvent(Context ctx, String event, HashMap<String, String> segment, int count) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", Utils.GetPrefs(ctx, PROPERTY_APP_ID, "")));
		params.add(new BasicNameValuePair("event", event));
		// The segment map is sent as a JSON object string, e.g. {"screen":"map"}; a HashMap gives
		// its keys in no fixed order.
		params.add(new BasicNameValuePair("segment", new JSONObject(segment).toString()));
		params.add(new BasicNameValuePair("count", String.valueOf(count)));
		params.add(new BasicNameValuePair("deviceids", PooshUtils.getTrackingParameters(ctx)));
		new Thread(new Runnable() {
			@Override
			public void run() {
				OzoneAuth.getDataFromURL(OzConsts.ANALYTICS_URL, params, "GET", 0, "");
			}
		}).start();
	}
}
