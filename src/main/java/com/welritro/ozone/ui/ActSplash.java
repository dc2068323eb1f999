/*
 * Splash screen that, on start, registers the error handler, loads the saved user profile from
 * preferences into OzUser's static fields, records the previous and current access times, builds
 * the user-agent string and starts the push service. A background thread waits three seconds, or
 * less if interrupted through outTimer. It then opens either the registration screen, when no
 * mobile number is stored, or MainActivity. The thread routes on OzUser.mobileno, so the
 * preference loads in onCreate must run before it starts.
 */
package com.welritro.ozone.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.ozonewifi.app.R;
import com.welritro.ozone.analytics.KVAnalyser;
import com.welritro.ozone.controls.OzUser;
import com.welritro.ozone.exphandler.VErrorHandler;
import com.welritro.ozone.push.PooshService;
import com.welritro.ozone.util.OzConsts;
import com.welritro.ozone.util.Utils;

public class ActSplash extends ActionBarActivity {
	Thread background  = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, or Android throws; the support
		// action bar is hidden separately after the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.n_splash_layout);
        getSupportActionBar().hide();
		try {
			VErrorHandler.register(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// remember the time the app was last accessed
		try {
			// Reads the previous access time before saveLastAccess overwrites it; with no stored
			// value the current time is used, so a first launch looks like an access made just
			// now.
			SharedPreferences prefs = getSharedPreferences("SF", Context.MODE_PRIVATE);
			if (prefs.contains("LA"))
				OzUser.lastAccessed = prefs.getLong("LA",System.currentTimeMillis());
			else
				OzUser.lastAccessed = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
		saveLastAccess();
		
		// Each profile field falls back to an empty string when never saved; isRegersteredUser
		// holds the text "true" or "false", not a boolean.
		OzUser.userEmail  = Utils.GetPrefs(this, OzConsts.userName, "");
		OzUser.uGender = Utils.GetPrefs(this, OzConsts.uGender, ""); 
		OzUser.yearOfBirth = Utils.GetPrefs(this, OzConsts.yearOfBirth, "");
		OzUser.isRegersteredUser = Utils.GetPrefs(this, OzConsts.isRegisterd_server, "false");
		OzUser.mobileno = Utils.GetPrefs(this, OzConsts.msisdn, "");
		OzUser.uPassword = Utils.GetPrefs(this, OzConsts.password, ""); 
		OzUser.recoveryOne = Utils.GetPrefs(this, OzConsts.recovery1, "");
		OzUser.recoveryTwo = Utils.GetPrefs(this, OzConsts.recovery2, ""); 
		OzUser.userMac = Utils.GetPrefs(this, OzConsts.userMac, "");
		OzUser.mobile_cc = Utils.GetPrefs(this, OzConsts.mobile_cc, "");
		
		// Stays "0" if the package lookup fails, and in that case APP_VERSION keeps whatever value
		// it already had.
		String version_code="0";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			OzConsts.APP_VERSION = pInfo.versionName;
			version_code = "" + pInfo.versionCode;
			
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		try {
			KVAnalyser.getInstance().init(
					getApplicationContext(), OzConsts.VESIGHT_APPID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String ver = Build.VERSION.RELEASE;
		String model = Build.MODEL;
		String build_id = Build.ID;
		
		
		// Joins version code, version name, OS release, device model and build ID in the form
		// ozone_connect_wifiv=<code>_<name>_Android <release>_<model>_Build <id>.
		OzConsts.OZONE_UA = "ozone_connect_wifiv="+version_code+"_" + OzConsts.APP_VERSION + "_Android " + ver + "_"
				+ model + "_Build " + build_id;
				
		background = new Thread() {
			@Override
			public void run() {
				try {			
					// Thread will sleep for 3 seconds
					sleep(3 * 1000);
				} catch (Exception e) {

				} finally {
					// After the delay (or an interrupt) redirect to another intent, unless the user has left the splash
					if (!ActSplash.this.isFinishing()) {
						Intent i = null;
						// An empty number means the user has not finished the first registration
						// step, so registration opens instead of the main screen.
						if (OzUser.mobileno.equals("")) {
							i = new Intent(getBaseContext(), ActUserRegistration.class);
						} else {
							i = new Intent(getBaseContext(), MainActivity.class);
						}
						startActivity(i);
						// Remove activity
						ActSplash.this.finish();
					}
				}
			}
		};
		background.start();
		Intent intent = new Intent(getApplicationContext(), PooshService.class);
        startService(intent);
        
	}
	
	/**
	 * Writes the current time under "LA" only when the loaded time is not in the future, so if the
	 * device clock moved back the later stored time is kept.
	 */
	private void saveLastAccess()
	{
		try
		{
			if(OzUser.lastAccessed <= System.currentTimeMillis())
			{
				SharedPreferences prefs = getSharedPreferences("SF", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = prefs.edit();
		        editor.putLong("LA",System.currentTimeMillis());
		        editor.commit(); 
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
	
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	   
	 } 
	 
	 /**
	  * Interrupting the sleeping thread ends the wait early: the empty catch swallows the
	  * InterruptedException and the finally block routes at once.
	  */
	 public void outTimer(View v)
	 {
		 try
		 {
			 background.interrupt();
		 }
		 catch (Exception e)
		 {}
	 }
}
