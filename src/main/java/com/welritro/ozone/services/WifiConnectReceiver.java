/*
 * Watches Wi-Fi broadcasts and brings the user to the app when an Ozone network appears without
 * internet access. A connect event on an Ozone SSID, or an Ozone access point in scan results
 * (added as an open network first), starts a thread that checks connectivity and calls StartApp if
 * offline. StartApp opens the splash screen, or BringToFront when the app is already running, but
 * only once at least one whole hour has passed since the stored last-access time.
 */
package com.welritro.ozone.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.welritro.ozone.controls.OzUser;
import com.welritro.ozone.controls.OzoneAuth;
import com.welritro.ozone.ui.ActSplash;
import com.welritro.ozone.ui.BringToFront;

import java.util.Calendar;
import java.util.List;

public class WifiConnectReceiver extends BroadcastReceiver
{
	private final int STATE_CONNECTED = 1;
	private final int STATE_DISCONNECTED = 2;
	private final int STATE_UNHANDLED = -1;
	private static String TAG = "WifiConnectReceiver";
	
	/**
	 * When true, StartApp here and in AdService opens BringToFront instead of the usual first
	 * screen.
	 */
	public static boolean bOzAppIsRunning = false;
	
	
	@Override
	public void onReceive(final Context context, Intent intent) 
	{
		// Only a NETWORK_STATE_CHANGED broadcast reporting CONNECTED gives STATE_CONNECTED, and
		// scan-result broadcasts always resolve to STATE_UNHANDLED.
		int status = getState(intent);
		WifiManager wifiManager = 
				(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		
		OzoneAuth.logMessage(null,Log.DEBUG, "Ozone wifi inside wificonnect reciever state :: " + status);
		
		if(status == STATE_CONNECTED)
		{
			Toast.makeText(context, "WIFI Connected", Toast.LENGTH_SHORT).show();
	
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// The BSSID:SSID string is used only in the log line below.
			String ssid = wifiInfo.getBSSID() +":"+
						wifiInfo.getSSID();
			OzoneAuth.logMessage(null,Log.DEBUG, "Wifi Connected "+ssid);
			
			if(OzoneAuth.checkIfOzoneSSID(wifiInfo.getSSID()))
			{
				// The online check runs on its own thread so that onReceive returns without
				// waiting for it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if (!OzoneAuth.checkifOnline()) 
								StartApp(context);	
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}).start();
			}
		} // End if STATE_CONNECTED
		else if (status != STATE_CONNECTED && WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) 
		{			
			List<ScanResult> results = wifiManager.getScanResults();
			
				for (ScanResult ap : results) {
						if(OzoneAuth.checkIfOzoneSSID(ap.SSID))
						{
							WifiConfiguration wc = new WifiConfiguration();
				            // WifiConfiguration expects the SSID wrapped in double quotes, and
				            // KeyMgmt.NONE marks the network as open, with no password.
				            wc.SSID = "\"" + ap.SSID + "\"";
				            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				            wc.status = WifiConfiguration.Status.ENABLED;
				            wc.hiddenSSID = false;
				            int netId = wifiManager.addNetwork(wc);
				            	
				            // addNetwork returns -1 when the configuration is rejected, and then
				            // no online check is started for that access point.
				            if (netId != -1) 
				            {
				            	new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											if (!OzoneAuth.checkifOnline()) 
												StartApp(context);	
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
				            	}).start();
				            }
						}
					}
			// This runs after the loop whether or not any Ozone SSID was found.
			OzoneAuth.updateScanResults(context);   
		}
	}

	public void StartApp(Context context) {
		try {
			Class activityClass = ActSplash.class;
			Calendar c = Calendar.getInstance();
			Calendar c1 = Calendar.getInstance();
			try {
				SharedPreferences appSharedPrefs = context.getSharedPreferences(
						"SF", Context.MODE_PRIVATE);
				// With no stored LA value, lastAccessed becomes now, so the hour gap is zero and
				// nothing is launched.
				if (appSharedPrefs.contains("LA")) {
					OzUser.lastAccessed = appSharedPrefs.getLong(
							"LA", System.currentTimeMillis());
				} else {
					OzUser.lastAccessed = System.currentTimeMillis();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			c.setTimeInMillis(OzUser.lastAccessed);
			c1.setTimeInMillis(System.currentTimeMillis());
			// whole hours since the last access
			long result = (c1.getTimeInMillis() - c.getTimeInMillis()) / 3600000L;
			// The gap is in whole hours by integer division. For example, 90 minutes is 5,400,000
			// / 3,600,000 = 1, so the app opens, while 59 minutes gives 0 and nothing happens.
			if (result >= 1) {
				if (bOzAppIsRunning) {
					activityClass = BringToFront.class;
				}
				Intent i = new Intent(context, activityClass);
				// This extra tells the started activity that the launch came from this receiver.
				i.putExtra("fromwifirec", true);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				System.out.println("checkOzoneNetworkon from receiver :: ");
				
				context.startActivity(i);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
   /**
    * Return the state of this Intent, represented INTERNALLY by the STATE_* constants.
    *
    * @param intent original Intent
    * @return resolved state
    */
   private int getState(Intent intent) {
      // STATE_UNHANDLED is returned for other actions, for intermediate states such as CONNECTING,
      // and when reading the NetworkInfo extra throws.
      int fixedState = STATE_UNHANDLED;

      Bundle extras = intent.getExtras();
      NetworkInfo info;

      if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {

         try {
            info = (NetworkInfo) extras.getParcelable(WifiManager.EXTRA_NETWORK_INFO);
            NetworkInfo.State state = info.getState();

            if (state.equals(NetworkInfo.State.CONNECTED)) {
               fixedState = STATE_CONNECTED;
            } else if (state.equals(NetworkInfo.State.DISCONNECTED)) {
               fixedState = STATE_DISCONNECTED;
            }
         } catch (Exception ex) {
			ex.printStackTrace();
         }

      } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
         int currentState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
         int previousState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE,
                 WifiManager.WIFI_STATE_UNKNOWN);

         // Only a change into DISABLED from any other state counts as a disconnect; a repeated
         // DISABLED report stays unhandled.
         if (previousState != WifiManager.WIFI_STATE_DISABLED
                 && currentState == WifiManager.WIFI_STATE_DISABLED) {

            fixedState = STATE_DISCONNECTED;
         }
      }

      return fixedState;
   }

}
