/*
 * Registers the app with Google Cloud Messaging once and saves the registration id in the
 * preferences under PROPERTY_REG_ID, where Utils.sendRegistrationIdToBackend reads it. The single
 * instance keeps the application context rather than the one passed in, so it does not hold the
 * activity that first asked for it.
 */
package com.welritro.ozone.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welritro.ozone.controls.OzoneAuth;

public class GCMHelper {
	public static final String PROPERTY_REG_ID = "registration_id";
	private static GCMHelper mInstance = null;
	private Context mContext;

	private GCMHelper(Context ctx) {
		mContext = ctx.getApplicationContext();
	}

	public static GCMHelper getInstance(Context ctx) {
		if (mInstance == null)
			mInstance = new GCMHelper(ctx);
		return mInstance;
	}

	/**
	 * Registers with GCM off the main thread when no registration id is saved yet.
	 */
	public void vRegister() {
		if (Utils.GetPrefs(mContext, PROPERTY_REG_ID, "").length() > 0)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String sRegId = GoogleCloudMessaging.getInstance(mContext).register(OzConsts.GCM_SENDER_ID);
					Utils.SavePrefs(mContext, PROPERTY_REG_ID, sRegId);
				} catch (Exception e) {
					// Nothing is saved on failure, so the next vRegister call tries again.
					OzoneAuth.logMessage(null, Log.DEBUG, "GCM registration failed: " + e);
				}
			}
		}).start();
	}
}
