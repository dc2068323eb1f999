/*
 * On each broadcast, holds a partial wake lock while it decides whether to start PooshService.
 * Boot completion and the custom shutdown action clear the "sleep" flag in the "pushService"
 * preferences. The service starts only when a connected network exists and the flag is false, and
 * the wake lock is released in finally whatever happens.
 */
package com.welritro.ozone.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.PowerManager;

public class PooshPullReceiver extends BroadcastReceiver
{

	private ConnectivityManager mConnMan;
	private static boolean hasWifi = false;
    private static boolean hasMmobile = false;

	@Override
	public void onReceive(Context context, Intent intent) {

		PowerManager.WakeLock wl = null;
		try
		{
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);    
			
			wl = pm.newWakeLock(
			        PowerManager.PARTIAL_WAKE_LOCK,
			        "MQTT");

			wl.acquire();
			if(intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
			{
				SharedPreferences settings = context.getSharedPreferences("pushService", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Clearing the flag at boot means a reboot re-enables the service even if it had
				// been put to sleep before.
				editor.putBoolean("sleep", false);
				editor.commit();
			}
			
			if(intent != null && "com.welritro.mqtt.WAKE.SERVICE_SHUTDOWN".equals(intent.getAction()))
			{
				SharedPreferences settings = context.getSharedPreferences("pushService", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("sleep", false);
				editor.commit();
			}

			// Read after the writes above; commit is synchronous, so the cleared flag is already
			// visible here.
			SharedPreferences settings = context.getSharedPreferences("pushService", Context.MODE_PRIVATE);

			boolean sleep = settings.getBoolean("sleep", false);
			
			System.out.println("loggggggggggg  chekcing sleep state :: "+sleep+" :: "+intent);
						
			// Called on every broadcast that qualifies; starting a service that is already running
			// delivers another start command rather than creating a new instance.
			if(isOnline(context) && !sleep)
			{
				Intent svc = new Intent(context, PooshService.class);
				context.startService(svc);
			}
		}

		catch (Exception e) {
			System.out.println("loggggggggggg  chekcing exception "+e);
			e.printStackTrace();
		}
		finally {
			// Released in finally so that an exception never leaves the device held awake.
			if (wl != null)
				wl.release();
		}

	}
	/**
	 * True only when an active network exists and reports both available and connected.
	 */
	private boolean isOnline(Context ctx) 
	{
        ConnectivityManager cm = (ConnectivityManager) ctx .getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected())
        {System.out.println("loggggggggggg  chekcing onlien true");return true;}
        else
        {System.out.println("loggggggggggg  chekcing onlien false");return false;}
    }
}
