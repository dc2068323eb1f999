/*
 * Reports package install and uninstall broadcasts as analytics events, each with the package name
 * as the "pkgname" segment and a count of 1. Any other action is still recorded, but with an empty
 * event type.
 */
package com.welritro.ozone.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welritro.ozone.analytics.KVAnalyser;

import java.util.HashMap;

public class KVAInstallReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {

		try
		{
			if(intent != null)
			{
				String currpackage = "";
				String event_type = "";
				String action = intent.getAction();

				if(action.equals(Intent.ACTION_PACKAGE_REMOVED))
				{
					event_type = "uninstall";					
				}
				else if(action.equals(Intent.ACTION_PACKAGE_ADDED))
				{
					event_type ="install";
				}

				// Skips the 8-character "package:" scheme prefix of the data URI; for example,
				// "package:com.example.app" gives "com.example.app".
				currpackage = intent.getDataString().substring(8);
				HashMap<String,String> segment = new HashMap<String,String>();
				segment.put("pkgname", currpackage);
				KVAnalyser.getInstance().recordEvent(context, event_type, segment, 1);	
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
}
