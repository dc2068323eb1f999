/*
 * Robolectric tests of the main screen's connection check and of login by OTP SMS or by e-mail
 * with card or mobile payment, together with their error paths. Each test starts MainActivity on
 * an expected fragment, acts through clicks and SelectItem, then waits for the screen, plan list,
 * alert or toast that the portal's answers should lead to. The simulated portal records each
 * request, so assertions can read the submitted parameters. Preferences and static OzUser fields
 * set beforehand decide which login button and mode the flow uses.
 */
package com.welritro.ozone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.ozonewifi.app.R;
import com.welritro.ozone.OzoneTestBase;
import com.welritro.ozone.controls.OzUser;
import com.welritro.ozone.host.Phone;
import com.welritro.ozone.host.PortalServer;
import com.welritro.ozone.util.OzConsts;
import com.welritro.ozone.util.Utils;
import com.welritro.ozone.util.WebActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeAndLoginTest extends OzoneTestBase {
	/**
	 * Both non-OZONE cases share this message, whether or not a Wi-Fi network is joined.
	 */
	private static final String NOT_OZONE = "This Application is to be used in an OZONE network only. Please open when connected to a valid OZONE Network";

	@Test
	public void homeCheckOpensTheScreenOfEachResult() {
		MainActivity main = startMain(LoginFragment.class);
		// Startup stores the device MAC the portal reports, and the OTP button shows the stored
		// mobile number.
		assertEquals(PortalServer.DEVICE_MAC, Utils.GetPrefs(phone.app, OzConsts.userMac, ""));
		assertEquals("OTP\n9876543210", text(main, R.id.registration_submit_otp));

		// Each row holds the portal's online flag, the SSID to join, the expected status code and
		// the expected message. Only 104 leads to the connected screen; every other code must
		// appear in the error screen's statusMessage argument.
		Object[][] cases = {
				{true, Phone.OZONE_SSID, 104, "You are successfully connected to OZONE"},
				{true, "CafeNet", 106, "Your current connection is not via an OZONE Network"},
				{false, "CafeNet", 107, NOT_OZONE},
				{false, null, 108, NOT_OZONE}};
		for (Object[] c : cases) {
			phone.server.online = (Boolean) c[0];
			phone.joinWifi((String) c[1]);
			main.SelectItem(0, 0);
			Class<?> expected = (Integer) c[2] == 104 ? StatusConnectedFragment.class : StatusErrorFragment.class;
			assertTrue("code " + c[2], phone.waitFor(() -> expected.isInstance(screen(main)), 20));
			assertEquals(c[3], text(main, expected == StatusConnectedFragment.class ? R.id.frag_status_conn_message : R.id.frag_status_error_message));
			if ((Integer) c[2] != 104)
				assertEquals(c[2], screen(main).getArguments().getInt("statusMessage"));
		}
	}

	@Test
	public void failedCheckShowsItsMessage() {
		// A null device id must end the check with code 109 and its generic message.
		shadowOf((TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		MainActivity main = startMain(StatusErrorFragment.class);
		assertEquals(109, screen(main).getArguments().getInt("statusMessage"));
		assertEquals("An error has occurred. Please try again after some time.", text(main, R.id.frag_status_error_message));
	}

	@Test
	public void otpLoginReadsTheSmsChoosesTheFreePlanAndConnects() {
		MainActivity main = startMain(LoginFragment.class);
		// The OTP path puts an SMS into phone.inbox and then offers two plans.
		click(main, R.id.registration_submit_otp);
		ListView plans = waitForPlans(main);
		assertTrue(phone.inbox.get(0).startsWith("OTP for OZONE wifi access is "));
		assertEquals(2, plans.getAdapter().getCount());

		click(main, R.id.btn_plan_select);
		// Pressing select with no plan chosen only raises an alert.
		assertEquals("Please select atleast one plan.", alert());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Clicking a row built by the adapter marks that plan as selected.
		plans.performItemClick(plans.getAdapter().getView(0, null, plans), 0, 0);
		assertTrue(((CornettoPlan) plans.getAdapter().getItem(0)).isSelected);
		click(main, R.id.btn_plan_select);
		waitForScreen(main, StatusConnectedFragment.class);

		assertTrue(phone.server.online);
		Map<String, String> login = last(phone.server.received("/login.php"));
		assertEquals("otp", login.get("mode"));
		// The password sent is the last six characters of the SMS: a message ending in "is 123456"
		// would send 123456. The number is also saved as msisdn.
		assertEquals(phone.inbox.get(0).substring(phone.inbox.get(0).length() - 6), login.get("password"));
		assertEquals("9876543210", Utils.GetPrefs(phone.app, OzConsts.msisdn, ""));
	}

	@Test
	public void emailLoginPaysByCardAndConnectsOnceTheBillIsPaid() throws Exception {
		// The user exists on the server and is marked registered in both preferences and OzUser,
		// so the login screen offers the e-mail button with the address.
		phone.server.addUser("asha@example.com", "Secret123", "9876543210", "Rao", "01021990");
		Utils.SavePrefs(phone.app, OzConsts.userName, "asha@example.com");
		Utils.SavePrefs(phone.app, OzConsts.password, "Secret123");
		Utils.SavePrefs(phone.app, OzConsts.isRegisterd_server, "true");
		OzUser.isRegersteredUser = "true";
		MainActivity main = startMain(LoginFragment.class);
		assertEquals("Email ID \nasha@example.com", text(main, R.id.registration_submit_mail));
		click(main, R.id.registration_submit_mail);
		ListView plans = waitForPlans(main);
		plans.performItemClick(plans.getAdapter().getView(1, null, plans), 1, 1);
		click(main, R.id.btn_plan_select);
		assertTrue(phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20));
		assertEquals("Choose Payment Mode", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Item 1 of the payment dialog is card. Plan row 1 maps to planid 2, as both the
		// WebActivity URL and the request show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		WebActivity web = phone.startNextActivity(5);
		assertTrue(web.getIntent().getStringExtra("url").endsWith("/card.php?planid=2"));
		Map<String, String> card = phone.server.received("/card.php").get(0);
		assertEquals("2", card.get("planid"));
		assertEquals("Secret123", card.get("password"));
		// The query string holds only the plan id, so the password reaches card.php outside the
		// URL.
		assertEquals("planid=2", card.get(PortalServer.QUERY));
		// Billing is polled while unpaid, and the portal stays offline until the bill is set to
		// Success.
		assertTrue(phone.waitFor(() -> !phone.server.received("/billstat.php").isEmpty(), 15));
		assertTrue(!phone.server.online);
		phone.server.setBilling("Success");
		waitForScreen(main, StatusConnectedFragment.class);

		// A paid bill must close the web page, show a toast and log in with mode reg.
		assertTrue(web.isFinishing());
		assertTrue(ShadowToast.showedToast("Payment received"));
		Map<String, String> login = last(phone.server.received("/login.php"));
		assertEquals("reg", login.get("mode"));
		assertEquals("asha@example.com", login.get("username"));
	}

	@Test
	public void loginErrorShowsTheServersText() {
		// An address the server does not know must surface the server's own error text. It must
		// also leave one failed auth step and no login in progress.
		Utils.SavePrefs(phone.app, OzConsts.userName, "nobody@example.com");
		Utils.SavePrefs(phone.app, OzConsts.isRegisterd_server, "true");
		OzUser.isRegersteredUser = "true";
		MainActivity main = startMain(LoginFragment.class);
		click(main, R.id.registration_submit_mail);
		assertTrue(waitForAlert("user not registered"));
		assertEquals(1, OzUser.iAuthStepFailed);
		assertTrue(!OzUser.isAuthenticating);
	}

	@Test
	public void paymentsThatStayUnpaidDoNotConnectAndNoPlansShowsAnEmptyList() throws Exception {
		MainActivity main = startMain(LoginFragment.class);
		click(main, R.id.registration_submit_otp);
		ListView plans = waitForPlans(main);
		plans.performItemClick(plans.getAdapter().getView(1, null, plans), 1, 1);
		click(main, R.id.btn_plan_select);
		assertTrue(phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20));
		// Item 0 is the mobile payment. It fails with a generic alert after a pay.php request of
		// type mobile.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(waitForAlert("Something went wrong ,please try again!"));
		assertEquals("mobile", last(phone.server.received("/pay.php")).get("type"));

		// With billing set to Failed, the card page stays open, a declined toast appears and the
		// portal stays offline.
		phone.server.setBilling("Failed");
		click(main, R.id.btn_plan_select);
		assertTrue(phone.waitFor(() -> "Choose Payment Mode".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		WebActivity web = phone.startNextActivity(5);
		assertTrue(phone.waitFor(() -> ShadowToast.showedToast("Payment declined"), 15));
		assertTrue(!web.isFinishing());
		assertTrue(!phone.server.online);

		// leaving the plans while the payment options are asked for
		click(main, R.id.btn_plan_select);
		// The wait for a third subscribe.php request and the one-second idle let the abandoned
		// selection finish. The map screen must still be shown afterwards.
		main.SelectItem(2, 0);
		assertTrue(phone.waitFor(() -> phone.server.received("/subscribe.php").size() == 3, 10));
		phone.waitFor(() -> false, 1);
		assertTrue(screen(main) instanceof MapFragment);

		// An empty plans document must land on PlansFragment with statusMessage 2 and no adapter
		// on the list.
		phone.server.plansXml = "<Plans></Plans>";
		main.SelectItem(0, 0);
		waitForScreen(main, LoginFragment.class);
		click(main, R.id.registration_submit_otp);
		assertTrue(phone.waitFor(() -> screen(main) instanceof PlansFragment && screen(main).getArguments().getInt("statusMessage") == 2, 40));
		assertNull(((ListView) main.findViewById(R.id.lv1)).getAdapter());
	}

	/**
	 * Waits up to 40 seconds for PlansFragment and for its list to have an adapter, then returns
	 * the list.
	 */
	private ListView waitForPlans(MainActivity main) {
		assertTrue(phone.waitFor(() -> screen(main) instanceof PlansFragment && ((ListView) main.findViewById(R.id.lv1)).getAdapter() != null, 40));
		return (ListView) main.findViewById(R.id.lv1);
	}

	/**
	 * Returns the most recent recorded request. It fails on an empty list.
	 */
	private static Map<String, String> last(List<Map<String, String>> list) {
		return list.get(list.size() - 1);
	}
}
