/*
 * While it is alive, this service registers a WifiConnectReceiver for Wi-Fi state, network state
 * and scan-result broadcasts. onDestroy unregisters that same instance and clears the static
 * isRunning flag.
 */
package com.welritro.ozone.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.welritro.ozone.controls.OzoneAuth;

public class WlanService extends Service
{
	static boolean isRunning = false;
	private WifiConnectReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) { return null; } // End onBind

	@Override
	public void onCreate() {
		
		
		OzoneAuth.logMessage(null,Log.DEBUG, "Ozone wifi service started");
		
		receiver = new WifiConnectReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// These strings are the values of WifiManager's WIFI_STATE_CHANGED_ACTION,
		// NETWORK_STATE_CHANGED_ACTION and SCAN_RESULTS_AVAILABLE_ACTION, the actions the receiver
		// tests.
		intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		intentFilter.addAction("android.net.wifi.STATE_CHANGE");
		intentFilter.addAction("android.net.wifi.SCAN_RESULTS");
		registerReceiver(receiver, intentFilter);

		isRunning = true ;
	} //End onCreate

	@Override
	public void onStart(Intent intent, int startId)
	{
	}// End onStart
	
	@Override
	public void onDestroy() {
		OzoneAuth.logMessage(null,Log.DEBUG, "Ozone wifi service destroyed");
		unregisterReceiver(receiver);
		isRunning = false ;
		
	}// end onDestroy
} //end Class
