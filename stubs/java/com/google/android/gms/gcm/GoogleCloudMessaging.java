// Stand-in for Google Cloud Messaging (Play services are not served): register gives a new registration token.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging sInstance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GoogleCloudMessaging();
		return sInstance;
	}

	/**
	 * Never contacts GCM servers, unlike real.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0)
			throw new IOException("MISSING_SENDER");
		return "gcm-" + senderIds[0] + "-" + UUID.randomUUID();
	}
}
