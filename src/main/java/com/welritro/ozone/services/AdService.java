/*
 * Background service that, while its static isRunning flag is false, requests an interstitial ad
 * and schedules a timer task to run ten seconds later and then every five minutes. Each tick shows
 * the ad and checks whether the device is on an Ozone Wi-Fi network. If it is but offline, the
 * tick cancels the timer, opens the main screen (or BringToFront when WifiConnectReceiver's flag
 * says the app is running) and stops the service. On any other network it just cancels and stops;
 * onDestroy clears isRunning.
 */
package com.welritro.ozone.services;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.welritro.ozone.controls.AdmofiHelper;
import com.welritro.ozone.controls.OzoneAuth;
import com.welritro.ozone.ui.BringToFront;
import com.welritro.ozone.ui.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("static-access")
public class AdService extends Service {

	private Context context;
	private Timer timer;
	static boolean isRunning = false;
	private MyTimerTask1 myTimerTask;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		try {
			if(!isRunning)
			{
				OzoneAuth.logMessage(null,Log.DEBUG, "OZONE wifi service started");
				AdmofiHelper.instance().requestInterstitalAd1(
					    "YOUR_ADMOFI_AD_UNIT_ID");
				// schedule task
				timer = new Timer();
		
				myTimerTask = new MyTimerTask1();
				// The first run comes after 10,000 ms and then every 300,000 ms (5*60*1000), which
				// is five minutes.
				timer.schedule(myTimerTask, 10000, 5*60*1000);
				// StartApp builds its Intent from this context, and it is set here before the
				// first tick fires ten seconds later.
				this.context = this;
				isRunning = true;
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public void onDestroy() {
		if (timer != null)
			timer.cancel();
		isRunning = false;
	}

	public void StartApp() {
		Class activityClass = MainActivity.class;
		if (WifiConnectReceiver.bOzAppIsRunning) {
			activityClass = BringToFront.class;
		}
		Intent i = new Intent(context, activityClass);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	
	class MyTimerTask1 extends TimerTask {
		@Override
		public void run() {
			try {
				AdmofiHelper.instance().showInterstitalAd1();
				if(OzoneAuth.getUtilobj().checkIfOzoneWifi(getApplicationContext()))
				{
					if (!OzoneAuth.checkifOnline()) {
						
						timer.cancel();
						StartApp();
						stopSelf();
					}	
					else
					{
						AdmofiHelper.instance().showInterstitalAd1();
					}
				}
				else
				{
					timer.cancel();
					stopSelf();
				}
			} catch (Exception ex) {
			}
		}
	}
	
}
