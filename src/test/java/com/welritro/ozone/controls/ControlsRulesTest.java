/*
 * Tests rules of the controls package under Robolectric: SSID matching, number and OTP parsing,
 * query encoding, XML replies and plan lists, redirect following, which login events reach the
 * listener, bill status polling, and AdmofiHelper's interstitial and banner handling. Replies come
 * from the Phone's server or, for redirects, from a JDK HttpServer started inside the test.
 */
package com.welritro.ozone.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.admofi.sdk.lib.and.AdmofiView;
import com.sun.net.httpserver.HttpServer;
import com.welritro.ozone.OzoneTestBase;
import com.welritro.ozone.services.IncomingOzoneSms;
import com.welritro.ozone.util.OzConsts;
import com.welritro.ozone.util.Utils;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ControlsRulesTest extends OzoneTestBase {

	@Test
	public void ozoneNetworksAreToldApartByTheirSsid() {
		// The accepted names include one still wrapped in quotes, mixed-case spellings, and one
		// with a zero in place of the letter O.
		for (String ssid : new String[] {"\"OZONE_Free_WiFi\"", "FreeWiFi_Ozone@Airport", "T1_FreeWiFi@Airport", "GVK Lounge", "Loyalty Lounge", "my 0_Zone"})
			assertTrue(ssid, OzoneAuth.checkIfOzoneSSID(ssid));
		// A space or a hyphen between the parts is refused, as in "O Zone" and "0-zone".
		for (String ssid : new String[] {"CafeNet", "O Zone", "0-zone"})
			assertFalse(ssid, OzoneAuth.checkIfOzoneSSID(ssid));
	}

	@Test
	public void numbersOtpsQueriesAndXmlReplies() throws Exception {
		assertTrue(OzoneAuth.isNumber("9876543210"));
		assertFalse(OzoneAuth.isNumber("98765a3210"));
		assertFalse(OzoneAuth.isNumber(""));

		assertEquals("482913", IncomingOzoneSms.getOTPFromSMS("otp for ozone wifi access is 482913"));
		assertNull(IncomingOzoneSms.getOTPFromSMS("no code here"));
		OzoneAuth auth = OzoneAuth.getUtilobj(Robolectric.buildActivity(Activity.class).setup().get());
		// The dashes in "48-29-13" must be gone by the time the code lands in OzUser.OTP.
		phone.deliverSms("+919000000000", "OTP for OZONE wifi access is 48-29-13");
		// The condition never holds and the limit is zero, so the result is ignored; the call is
		// made only for what waiting does before the check below.
		phone.waitFor(() -> false, 0);
		assertEquals("482913", OzUser.OTP);

		List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("cc", "+91"), new BasicNameValuePair("username", "a b&c@d"));
		// Pairs are joined with & in order and form-encoded: "+" becomes %2B, a space becomes "+",
		// "&" becomes %26 and "@" becomes %40.
		assertEquals("cc=%2B91&username=a+b%26c%40d", OzoneAuth.getQuery(params));

		// A bare "&" in the text is read back as it stands, while the reply below, which also
		// holds "&amp;", gives null.
		assertEquals("Tom & Jerry", auth.getNodeValue(auth.getDomElement("<R><M>Tom & Jerry</M></R>"), "M"));
		assertNull(auth.getDomElement("<R><M>Tom & Jerry &amp; co</M></R>"));

		// a plan that lacks some of its tags is still listed
		field(OzoneAuth.class, "mURL_PLANS").set(auth, phone.server.url("/plans.php"));
		phone.server.plansXml = "<Plans><PlanData><Id>7</Id><PlanName>An hour</PlanName><Cost>0</Cost></PlanData></Plans>";
		List<Integer> heard = new CopyOnWriteArrayList<Integer>();
		auth.setListners((which, args) -> heard.add(which));
		auth.getPlans();
		// Code 111 must arrive, within a limit of 10, before currentPlans is read.
		assertTrue(phone.waitFor(() -> heard.contains(111), 10));
		assertEquals("An hour", auth.currentPlans.get(0).PlanName);
		// fup, absent from the XML, comes back as an empty string.
		assertEquals("", auth.currentPlans.get(0).fup);
	}

	@Test
	public void redirectsAreFollowedRelativelyAndStopAfterFive() throws Exception {
		AtomicInteger loops = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back below through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/portal/done")) {
				ex.sendResponseHeaders(200, 4);
				ex.getResponseBody().write("done".getBytes());
			}
			else {
				if (path.equals("/portal/loop"))
					loops.incrementAndGet();
				// "/portal/start" redirects with the relative "done", which must resolve against
				// /portal/ to "/portal/done"; every other path redirects to "/portal/loop".
				ex.getResponseHeaders().add("Location", path.equals("/portal/start") ? "done" : "/portal/loop");
				ex.sendResponseHeaders(302, -1);
			}
			ex.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals("done", OzoneAuth.getDataFromURL(base + "/portal/start", null, "GET", 0, ""));
			assertEquals("", OzoneAuth.getDataFromURL(base + "/portal/loop", null, "GET", 0, ""));
			// Six requests reach /portal/loop: the first one plus five followed redirects, after
			// which the empty string is returned.
			assertEquals(6, loops.get());
		}
		finally {
			// Stopping the server in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void listenerHearsLoginStepsOnlyWhileAuthenticating() {
		List<Integer> heard = new ArrayList<Integer>();
		OzoneAuth auth = OzoneAuth.getUtilobj(Robolectric.buildActivity(Activity.class).setup().get());
		auth.setListners((which, args) -> heard.add(which));
		OzUser.mobileno = "9876543210";
		// With iAuthStep still 0 from the reset, 101 is not passed on while 105 is.
		auth.SendMessage(101, null);
		auth.SendMessage(105, null);
		// By this point the number set in OzUser.mobileno must be in the msisdn preference.
		assertEquals("9876543210", Utils.GetPrefs(phone.app, OzConsts.msisdn, ""));

		OzUser.iAuthStep = 2;
		auth.SendMessage(103, null);
		auth.SendMessage(102, null);
		auth.SendMessage(101, null);
		// 101 is left out at both steps, while 105, 103 and 102 arrive in that order.
		assertEquals(Arrays.asList(105, 103, 102), heard);
		assertFalse(OzUser.isAuthenticating);
		// After these calls isAuthenticating is false and iAuthStepFailed equals 2, the value
		// iAuthStep was given.
		assertEquals(2, OzUser.iAuthStepFailed);
	}

	@Test
	public void billCheckReportsPaidFailedAndTimeout() throws Exception {
		OzoneAuth auth = OzoneAuth.getUtilobj(Robolectric.buildActivity(Activity.class).setup().get());
		field(OzoneAuth.class, "mURL_BILL_STAT").set(auth, phone.server.url("/billstat.php"));
		List<String> heard = new ArrayList<String>();
		auth.checkBillStatus((which, args) -> heard.add(which + " " + args));
		((Timer) field(OzoneAuth.class, "timerBill").get(auth)).cancel();

		// The timer started by checkBillStatus was cancelled just above, so the test runs
		// BillCheckTask by hand and counts the runs itself.
		OzoneAuth.BillCheckTask task = auth.new BillCheckTask();
		for (int i = 0; i < 97; i++)
			task.run();
		assertTrue(heard.isEmpty());
		// The 98th run is the first to report anything: after 97 silent runs it sends code 115
		// "Transaction Timeout.".
		task.run();
		assertEquals(Arrays.asList("115 Transaction Timeout."), heard);

		// Runs after the timeout still poll: the server's "Failed" gives 115 "Payment declined",
		// and "Success" gives 114 "Payment received".
		phone.server.setBilling("Failed");
		task.run();
		phone.server.setBilling("Success");
		task.run();
		assertEquals(Arrays.asList("115 Transaction Timeout.", "115 Payment declined", "114 Payment received"), heard);
	}

	@Test
	public void interstitialIsReadyOnlyFromItsOwnViewAndRetriesAfterAFailure() throws Exception {
		AdmofiHelper.mInit(Robolectric.buildActivity(Activity.class).setup().get());
		AdmofiHelper ads = AdmofiHelper.instance();
		ads.requestInterstitalAd2("app");
		// idle() runs the tasks waiting on the main looper before readiness is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ads.IsReadyInterstitalAd2());
		// Showing the ad uses it up; after the next idle it is ready again without another
		// request.
		ads.showInterstitalAd2();
		assertFalse(ads.IsReadyInterstitalAd2());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ads.IsReadyInterstitalAd2());

		ads.requestInterstitalAd3("app");
		shadowOf(Looper.getMainLooper()).idle();
		AdmofiView first = (AdmofiView) field(AdmofiHelper.class, "mAdmofiInterstitial3").get(ads);
		ads.onAdmNoAd(first);
		assertFalse(ads.IsReadyInterstitalAd3());
		// The retry takes effect after more than 9 and at most 10 seconds of looper time: the ad
		// is not ready at 9 s and is ready at 10 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertFalse(ads.IsReadyInterstitalAd3());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ads.IsReadyInterstitalAd3());

		ads.requestInterstitalAd3("app");
		// After the new request, a ready report from the old view "first" does not mark
		// interstitial 3 ready.
		ads.onAdmAdReady(first);
		assertFalse(ads.IsReadyInterstitalAd3());
	}

	@Test
	public void bannerIsPlacedByItsLocationCode() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdmofiHelper.mInit(activity);
		AdmofiHelper ads = AdmofiHelper.instance();
		// Row i lists the RelativeLayout rules expected for location code i; code 7 expects none.
		int[][] rules = {
				{RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT},
				{RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL},
				{RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT},
				{RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_VERTICAL},
				{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT},
				{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL},
				{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT},
				{}};
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int location = 0; location < rules.length; location++) {
			ads.showBannerAd("app", location);
			// The banner root is the newest child of the activity content; its first child, a
			// FrameLayout, carries the placement rules.
			ViewGroup root = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
			FrameLayout frame = (FrameLayout) root.getChildAt(0);
			int[] set = ((RelativeLayout.LayoutParams) frame.getLayoutParams()).getRules();
			int count = 0;
			// getRules() has one slot per verb, so counting the non-zero slots checks that no rule
			// beyond the expected ones is set.
			for (int rule : set)
				count += rule != 0 ? 1 : 0;
			assertEquals("location " + location, rules[location].length, count);
			for (int rule : rules[location])
				assertEquals("location " + location, RelativeLayout.TRUE, set[rule]);
			ads.hideBannerAd(true);
			assertEquals(View.GONE, root.getVisibility());
			ads.destroyBannerAd();
			assertEquals(null, root.getParent());
		}

		// a hide asked for right after a destroy, from another thread, finds the banner gone
		ads.showBannerAd("app", 0);
		Thread caller = new Thread(() -> {
			ads.destroyBannerAd();
			ads.hideBannerAd(true);
		});
		caller.start();
		// join makes both calls return before the main looper is idled, so whatever they left for
		// it runs in that one idle.
		caller.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, content.getChildCount());
	}
}
