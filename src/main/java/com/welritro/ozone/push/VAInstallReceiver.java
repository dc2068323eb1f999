/*
 * On a package-added broadcast, looks up the tracking JSON stored for that package in the
 * PooshService.TRACKING preferences, URL-decodes its "tacq" url and sends an "acquire" tracking
 * call through HttpConn. A package with no stored entry yields "", which the JSON parser rejects,
 * so the exception is caught and nothing is sent.
 */
package com.welritro.ozone.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.URLDecoder;

import org.json.JSONObject;

public class VAInstallReceiver extends BroadcastReceiver  {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = context.getSharedPreferences(PooshService.TRACKING, Context.MODE_PRIVATE);

		if(intent != null)
		{
			try
			{
				if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED"))
				{	
					// Removes the 8-character "package:" prefix to leave the bare package name,
					// which is also the preference key.
					String currpackage = intent.getDataString().substring(8);
					String response = settings.getString(currpackage, "");
					JSONObject clkObj = new JSONObject(response);
					String trackAcq = URLDecoder.decode(clkObj.optString("tacq", ""),"UTF-8");
					HttpConn.campaignTracking(context, trackAcq,"acquire",currpackage);			
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
