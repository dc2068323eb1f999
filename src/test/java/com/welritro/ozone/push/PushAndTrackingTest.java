/*
 * Robolectric tests that drive push pulls, install tracking, the install referrer, push
 * registration ids, crash logging and a few small UI helpers against the simulated phone and its
 * local recording server. Each test sets up state through broadcasts, preferences or direct
 * receiver calls. It then polls with phone.waitFor until the server has logged the expected
 * requests, or until the shadows show the expected notification, activity or dialog. Several steps
 * reset static fields by reflection through field(...) so that a later step starts fresh. The
 * first test must run its steps in the written order, because later checks index into the list of
 * tracking calls the server has received.
 */
package com.welritro.ozone.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;

import com.welritro.ozone.OzoneTestBase;
import com.welritro.ozone.analytics.KVAnalyser;
import com.welritro.ozone.controls.OzUser;
import com.welritro.ozone.exphandler.VErrorHandler;
import com.welritro.ozone.services.VEReferrerReceiver;
import com.welritro.ozone.ui.ActSplash;
import com.welritro.ozone.ui.BringToFront;
import com.welritro.ozone.ui.Dummy;
import com.welritro.ozone.ui.LoginFragment;
import com.welritro.ozone.util.GCMHelper;
import com.welritro.ozone.util.OzConsts;
import com.welritro.ozone.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The phone fixture, its server and the start, startMain and field helpers used below all come
 * from OzoneTestBase.
 */
public class PushAndTrackingTest extends OzoneTestBase {

	@Test
	public void pulledMessagesBecomeNotificationsWhoseTapOpensTheLinkAndIsReported() throws Exception {
		// The link offer carries its click-tracking URL in plain form. The app offer carries its
		// acquisition URL URL-encoded, the same form the pending case further down writes straight
		// into the tracking preferences.
		phone.server.addPushMessage(new JSONObject().put("type", "wap").put("title", "Offer").put("text", "A free hour")
				.put("clk_url", "http://example.com/offer").put("track_notif_click", phone.server.url("/track.php?event=click")).toString());
		phone.server.addPushMessage(new JSONObject().put("type", "app").put("pkg", "com.example.game").put("title", "Game")
				.put("tacq", URLEncoder.encode(phone.server.url("/track.php?event=acquire"), "UTF-8")).toString());
		// The shutdown broadcast must queue a start of PooshService. The always-false wait with a
		// zero timeout serves only as a settle step before that queue is read.
		phone.app.sendBroadcast(new Intent("com.welritro.mqtt.WAKE.SERVICE_SHUTDOWN"));
		phone.waitFor(() -> false, 0);
		assertEquals(PooshService.class.getName(), shadowOf(phone.app).getNextStartedService().getComponent().getClassName());
		// Robolectric only records service starts, so the service is built and started by hand to
		// make the pull actually run.
		Robolectric.buildService(PooshService.class).create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification is expected for each of the two pushed messages.
		assertTrue(phone.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 2, 10));
		// The pull request must report the network type, a non-empty set of device ids and a
		// browser-style user agent.
		Map<String, String> pull = phone.server.received("/push.php").get(0);
		assertEquals("wifi", pull.get("network"));
		assertFalse(pull.get("deviceids").isEmpty());
		assertTrue(pull.get("ua").startsWith("Mozilla/5.0 (Linux; U; Android "));
		// Only the app-type message leaves an entry keyed by its package, which the install
		// receivers later look up.
		assertTrue(phone.app.getSharedPreferences(PooshService.TRACKING, 0).contains("com.example.game"));

		// a location refresh that got no fix replaces its request on the next one
		LocationManager locations = (LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE);
		// Resetting the static timestamp before each call lets both calls reach the
		// LocationManager. A count of one listener afterwards shows the second request replaced
		// the first rather than adding to it.
		for (int i = 0; i < 2; i++) {
			field(PooshUtils.class, "s_lastLocationUpdateTimestamp").set(null, 0L);
			PooshUtils.refreshCoordinates(phone.app);
		}
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());

		// Only the notification titled Offer is tapped. Its title is read from the notification
		// extras.
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			if ("Offer".equals(n.extras.getString(Notification.EXTRA_TITLE)))
				n.contentIntent.send();
		}
		assertTrue(phone.waitFor(() -> shadowOf(phone.app).peekNextStartedActivity() != null, 5));
		Intent opened = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("http://example.com/offer"), opened.getData());
		// Exactly one tracking call at this point means the app offer's acquisition URL was not
		// called when it was shown.
		assertTrue(phone.waitFor(() -> phone.server.received("/track.php").size() == 1, 10));
		assertEquals("click", phone.server.received("/track.php").get(0).get("event"));

		// installing the notified app reports the acquisition and the install event, in a new process with the app id of the first open
		KVAnalyser.getInstance().init(phone.app, OzConsts.VESIGHT_APPID);
		// init runs before the singleton is cleared. The appid asserted below can therefore only
		// come from state that init left outside the cleared instance.
		field(KVAnalyser.class, "mInstance").set(null, null);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
		new VAInstallReceiver().onReceive(phone.app, added);
		new KVAInstallReceiver().onReceive(phone.app, added);
		// The tracking entry disappears once the acquisition is reported. Waiting for that
		// ordering makes index 1 below the acquisition call, with the click at index 0.
		assertTrue(phone.waitFor(() -> !phone.app.getSharedPreferences(PooshService.TRACKING, 0).contains("com.example.game"), 10));
		Map<String, String> acquire = phone.server.received("/track.php").get(1);
		assertEquals("acquire", acquire.get("event"));
		// The acquisition call must carry exactly the string getTrackingParameters builds for this
		// device.
		assertEquals(PooshUtils.getTrackingParameters(phone.app), acquire.get("deviceids"));
		assertTrue(phone.waitFor(() -> phone.server.received("/analytics.php").size() == 1, 10));
		assertEquals("install", phone.server.received("/analytics.php").get(0).get("event"));
		assertEquals("ozonewifi", phone.server.received("/analytics.php").get(0).get("appid"));
		// The install event's segment is a JSON object holding just the installed package name.
		assertEquals("{\"pkgname\":\"com.example.game\"}", phone.server.received("/analytics.php").get(0).get("segment"));

		// an acquisition that the tracking server does not take is kept as pending
		phone.app.getSharedPreferences(PooshService.TRACKING, 0).edit().putString("com.example.other",
				new JSONObject().put("tacq", URLEncoder.encode(phone.server.url("/missing.php?event=acquire"), "UTF-8")).toString()).commit();
		// Only VAInstallReceiver is called here. The failed call must leave the package name
		// inside the single "pending" string rather than dropping it.
		new VAInstallReceiver().onReceive(phone.app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		assertTrue(phone.waitFor(() -> phone.app.getSharedPreferences(PooshService.TRACKING, 0).getString("pending", "").contains("com.example.other"), 10));
	}

	@Test
	public void pullIsSkippedWhileAsleepOrOffline() throws Exception {
		// With the sleep flag set, a connectivity change must not start the service. Even a
		// service started directly must send no pull request.
		phone.app.getSharedPreferences("pushService", 0).edit().putBoolean("sleep", true).commit();
		phone.app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		phone.waitFor(() -> false, 0);
		assertNull(shadowOf(phone.app).getNextStartedService());
		Robolectric.buildService(PooshService.class).create().startCommand(0, 1);
		// The one-second idle gives any stray pull time to reach the server before the empty
		// check.
		phone.waitFor(() -> false, 1);
		assertTrue(phone.server.received("/push.php").isEmpty());

		phone.joinWifi(null);
		// Boot must clear the sleep flag without starting PooshService. The loop below drains the
		// whole queue of started services to check every start.
		phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		phone.waitFor(() -> false, 0);
		assertFalse(phone.app.getSharedPreferences("pushService", 0).getBoolean("sleep", true));
		Intent started;
		while ((started = shadowOf(phone.app).getNextStartedService()) != null)
			assertFalse(started.getComponent().getClassName().equals(PooshService.class.getName()));

		// An empty intent is enough to run the pull receiver. The latest wake lock must be
		// released by the time it returns.
		new PooshPullReceiver().onReceive(phone.app, new Intent());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void notificationTapOpensTheAppTheLinkOrNothingByType() {
		// The same receiver dispatches on the type extra. An app type naming this app's own
		// package opens ActSplash, and a wap type with a URL opens that URL.
		VNotifBroadcastReceiver receiver = new VNotifBroadcastReceiver();
		receiver.onReceive(phone.app, new Intent().putExtra("type", "app").putExtra("pkg", phone.app.getPackageName()));
		assertEquals(ActSplash.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
		receiver.onReceive(phone.app, new Intent().putExtra("type", "wap").putExtra("clk_url", "http://example.com/x"));
		assertEquals("http://example.com/x", shadowOf(phone.app).getNextStartedActivity().getDataString());
		// A wap without a URL, or a banner, still starts an activity, but with neither action nor
		// component.
		for (String type : new String[] {"wap", "banner"}) {
			new VNotifBroadcastReceiver().onReceive(phone.app, new Intent().putExtra("type", type));
			Intent empty = shadowOf(phone.app).getNextStartedActivity();
			assertNull(empty.getAction());
			assertNull(empty.getComponent());
		}
	}

	@Test
	public void referrerIsSavedAndHandedToThePackagesOtherReceivers() throws Exception {
		// Standard output is captured and always restored in finally, so a failing receiver cannot
		// leave System.out redirected for later tests.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			new VEReferrerReceiver().onReceive(phone.app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dozone"));
		}
		finally {
			System.setOut(out);
		}
		// The referrer is stored in decoded form: the escaped equals sign in the extra comes back
		// as "=".
		assertEquals("utm_source=ozone", VEReferrerReceiver.getReferrer(phone.app));
		// The printed line is the only sign checked that the receiver went on to hand the intent
		// to the package's other receivers.
		assertTrue(printed.toString().contains("Broad cast reciever called"));
	}

	@Test
	public void uninstallIsReportedAsItsOwnEvent() {
		// A removed package must produce an analytics event named uninstall rather than install.
		new KVAInstallReceiver().onReceive(phone.app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.old")));
		assertTrue(phone.waitFor(() -> phone.server.received("/analytics.php").size() == 1, 10));
		assertEquals("uninstall", phone.server.received("/analytics.php").get(0).get("event"));
	}

	@Test
	public void pushRegistrationIdIsSavedAndSentOnce() {
		// Registration runs asynchronously, so the test waits for a non-empty id in preferences
		// before sending it.
		GCMHelper.getInstance(phone.app).vRegister();
		assertTrue(phone.waitFor(() -> Utils.GetPrefs(phone.app, GCMHelper.PROPERTY_REG_ID, "").length() > 0, 10));
		String sRegId = Utils.GetPrefs(phone.app, GCMHelper.PROPERTY_REG_ID, "");
		OzUser.mobileno = "9876543210";
		Utils.sendRegistrationIdToBackend(phone.app);
		assertTrue(phone.waitFor(() -> phone.server.received("/regid.php").size() == 1, 10));
		assertEquals(sRegId, phone.server.received("/regid.php").get(0).get("regid"));
		assertEquals("9876543210", phone.server.received("/regid.php").get(0).get("mobileno"));
		// The test waits for the id to be marked as sent, so the second send and the
		// re-registration below see that mark.
		phone.waitFor(() -> sRegId.equals(Utils.GetPrefs(phone.app, "registration_id_sent", "")), 5);
		Utils.sendRegistrationIdToBackend(phone.app);
		GCMHelper.getInstance(phone.app).vRegister();
		// The one-second idle lets any duplicate request arrive before the count is checked. Only
		// one request is allowed, and the id must be unchanged.
		phone.waitFor(() -> false, 1);
		assertEquals(1, phone.server.received("/regid.php").size());
		assertEquals(sRegId, Utils.GetPrefs(phone.app, GCMHelper.PROPERTY_REG_ID, ""));
	}

	@Test
	public void crashIsAppendedToTheFileAndHandedToThePreviousHandler() throws Exception {
		// A recording handler is installed before register, so it becomes the handler
		// VErrorHandler hands crashes on to. The original default is restored in finally.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		try {
			VErrorHandler.register(phone.app);
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			crashing.start();
			// join guarantees the uncaught-exception handling has finished before the crash file
			// is read.
			crashing.join();
		}
		finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		String log = new String(Files.readAllBytes(new File(phone.app.getFilesDir(), VErrorHandler.CRASH_FILE).toPath()), "UTF-8");
		assertTrue(log.contains("java.lang.IllegalStateException: boom"));
		// The recording handler must see the crash exactly once.
		assertEquals(1, handedOn.size());
	}

	@Test
	public void homeReportsItsScreenAndAsksForTheRuntimePermissions() {
		// Denying both permissions makes the activity request them, and the assertion also fixes
		// their order.
		shadowOf(phone.app).denyPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.ACCESS_FINE_LOCATION);
		com.welritro.ozone.ui.MainActivity main = startMain(LoginFragment.class);
		assertEquals(Arrays.asList(Manifest.permission.RECEIVE_SMS, Manifest.permission.ACCESS_FINE_LOCATION),
				Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
		// Screen views are checked through log lines under the GAv4 tag: one for the activity and
		// one for the login fragment.
		assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.contains("screen=MainActivity")));
		assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.contains("screen=Login")));
	}

	@Test
	public void cacheFolderIsMadeAndDownloadsOpenByType() {
		// getSavePath must leave its folder existing as a directory.
		assertTrue(new File(FCache.getSavePath(phone.app)).isDirectory());
		// Each row pairs a download category with the MIME type its view intent must carry.
		String[][] types = {{"Music", "audio/*"}, {"Video", "video/*"}, {"Wallpaper", "image/*"}, {"Game", "application/vnd.android.package-archive"}};
		for (String[] t : types) {
			Intent intent = FCache.getDownloadActionIntent("/sdcard/a.bin", t[0]);
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(t[1], intent.getType());
			assertEquals("file:///sdcard/a.bin", intent.getDataString());
		}
	}

	@Test
	public void dummyShowsItsWaitAndBringToFrontCloses() {
		// Dummy must show a progress dialog with its wait text, while BringToFront finishes as
		// soon as it starts.
		start(Dummy.class);
		assertEquals("Please wait...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(start(BringToFront.class).isFinishing());
	}
}
