/*
 * Starts the app's background services through Utils.StartOzServices whenever any broadcast it is
 * registered for arrives.
 */
package com.welritro.ozone.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welritro.ozone.util.Utils;

public class StartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Utils.StartOzServices(context);	    	
	}
}
