/*
 * Robolectric tests for the two background services. The Wi-Fi watcher reacts to network-state and
 * scan broadcasts. The ad service shows an interstitial from a timer task and brings the app back
 * once the portal is offline. The tests send system broadcasts, then pop started activities from
 * the shadow application through waitForActivity. phone.server.online is the switch flipped
 * between the online and offline branches.
 */
package com.welritro.ozone.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.welritro.ozone.OzoneTestBase;
import com.welritro.ozone.controls.AdmofiHelper;
import com.welritro.ozone.controls.OzoneAuth;
import com.welritro.ozone.ui.ActSplash;
import com.welritro.ozone.ui.BringToFront;
import com.welritro.ozone.ui.StatusConnectedFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

public class BackgroundServicesTest extends OzoneTestBase {

	@Test
	public void wifiWatcherOpensTheAppOnOzoneWithoutInternetAndAddsOpenOzoneNetworks() throws Exception {
		// Boot must queue a start of WlanService. The service is then created by hand, because
		// Robolectric only records the start.
		phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		phone.waitFor(() -> false, 0);
		assertTrue(startedServices().contains(WlanService.class.getName()));
		WlanService service = Robolectric.buildService(WlanService.class).create().get();

		// last visits an hour and 23 hours ago; the clock is kept off 23:00, so the second is yesterday at a later hour
		TimeZone zone = TimeZone.getDefault();
		// Example: at 10:00 UTC, 23 hours ago is 11:00 the previous day. At 23:00 UTC it would be
		// 00:00 the same day, so the zone moves to GMT+02:00: now reads 01:00, and 23 hours ago
		// reads 02:00 the day before.
		TimeZone.setDefault(TimeZone.getTimeZone(Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) == 23 ? "GMT+02:00" : "UTC"));
		try {
			for (long lHoursAgo : new long[] {1, 23}) {
				// LA holds the last-visit time in milliseconds. Both an hour-old and a 23-hour-old
				// visit must open ActSplash flagged fromwifirec.
				phone.app.getSharedPreferences("SF", Context.MODE_PRIVATE).edit().putLong("LA", System.currentTimeMillis() - lHoursAgo * 3600000L).commit();
				phone.app.sendBroadcast(networkState(NetworkInfo.State.CONNECTED));
				Intent opened = waitForActivity();
				assertEquals(lHoursAgo + " hours", ActSplash.class.getName(), opened.getComponent().getClassName());
				assertTrue(opened.getBooleanExtra("fromwifirec", false));
			}

			// When the portal is online, a connect followed by a disconnect must open no activity.
			// waitForActivity returns null once its wait runs out.
			phone.server.online = true;
			phone.app.sendBroadcast(networkState(NetworkInfo.State.CONNECTED));
			phone.app.sendBroadcast(networkState(NetworkInfo.State.DISCONNECTED));
			assertEquals(null, waitForActivity());

			phone.server.online = false;
			// With the app marked as running, scan results bring it to the front. Only the
			// OZONE-named network is added, its SSID wrapped in quotes as WifiConfiguration stores
			// SSIDs.
			WifiConnectReceiver.bOzAppIsRunning = true;
			WifiManager wifi = (WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE);
			shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("OZONE_Lounge", "02:00:00:00:02:00", "", -50, 2412),
					ShadowScanResult.newInstance("CafeNet", "02:00:00:00:03:00", "", -40, 2437)));
			phone.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			assertEquals(BringToFront.class.getName(), waitForActivity().getComponent().getClassName());
			List<String> added = new ArrayList<String>();
			for (WifiConfiguration wc : wifi.getConfiguredNetworks())
				added.add(wc.SSID);
			assertEquals(Arrays.asList("\"OZONE_Lounge\""), added);
			// OzoneAuth must keep just the one matching scan result.
			assertEquals(1, OzoneAuth.getScanResults().size());
		}
		finally {
			TimeZone.setDefault(zone);
		}
		service.onDestroy();
	}

	@Test
	public void adServiceShowsTheInterstitialAndBringsTheAppBackWhenOzoneGoesOffline() throws Exception {
		phone.server.online = true;
		startMain(StatusConnectedFragment.class);
		AdService service = Robolectric.buildService(AdService.class).create().get();
		((Timer) field(AdService.class, "timer").get(service)).cancel();
		assertTrue(phone.waitFor(() -> AdmofiHelper.instance().IsReadyInterstitalAd1(), 5));

		service.new MyTimerTask1().run();
		phone.waitFor(() -> false, 0);
		assertTrue(ShadowLog.getLogsForTag("AdmofiStub").stream().anyMatch(l -> l.msg.equals("interstitial shown")));

		phone.server.online = false;
		// An offline run must bring the app to the front and stop the service itself.
		service.new MyTimerTask1().run();
		assertEquals(BringToFront.class.getName(), waitForActivity().getComponent().getClassName());
		assertTrue(shadowOf(service).isStoppedBySelf());
		service.onDestroy();

		// destroying the service ends its timer
		service = Robolectric.buildService(AdService.class).create().get();
		Timer timer = (Timer) field(AdService.class, "timer").get(service);
		service.onDestroy();
		try {
			// java.util.Timer throws IllegalStateException when scheduling on a cancelled timer.
			// Reaching fail therefore means onDestroy left the timer running.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 1000);
			fail("the timer still runs");
		}
		catch (IllegalStateException e) {
		}
	}

	/**
	 * Waits up to three seconds for a started activity, then pops it. The result is null if none
	 * was queued.
	 */
	private Intent waitForActivity() {
		phone.waitFor(() -> shadowOf(phone.app).peekNextStartedActivity() != null, 3);
		return shadowOf(phone.app).getNextStartedActivity();
	}

	/**
	 * Builds a network-state broadcast carrying an available Wi-Fi NetworkInfo in the given state.
	 */
	private static Intent networkState(NetworkInfo.State state) {
		return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}
}
