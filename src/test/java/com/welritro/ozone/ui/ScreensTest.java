/*
 * Robolectric tests of the screens after the connection check: the connected and error status
 * screens, the navigation drawer with its map, preferences and sign-in items, and the sign-in and
 * password-recovery activity. Tests start MainActivity or Loginactivity through the base helpers,
 * press views by id, then wait on the portal's recorded requests, toasts, alert dialogs or the
 * current fragment. Some steps redirect System.out to check what is printed. One test points
 * OzoneAuth's private logout and status URLs at the local server by reflection.
 */
package com.welritro.ozone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ozonewifi.app.R;
import com.welritro.ozone.OzoneTestBase;
import com.welritro.ozone.controls.OzUser;
import com.welritro.ozone.controls.OzoneAuth;
import com.welritro.ozone.host.Phone;
import com.welritro.ozone.host.PortalServer;
import com.welritro.ozone.services.AdService;
import com.welritro.ozone.util.OzConsts;
import com.welritro.ozone.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends OzoneTestBase {

	@Test
	public void connectedScreenStartsAdsAndItsButtonsWorkUntilLogout() throws Exception {
		// A plan already held for the device MAC lets OTP login connect without fetching plans,
		// and the connected screen starts AdService.
		phone.server.addPlan(PortalServer.DEVICE_MAC, "1");
		MainActivity main = startMain(LoginFragment.class);
		click(main, R.id.registration_submit_otp);
		waitForScreen(main, StatusConnectedFragment.class);
		assertTrue(phone.server.received("/plans.php").isEmpty());
		assertTrue(startedServices().contains(AdService.class.getName()));

		// Download apps must open an activity and make one apps.php request. The locator button
		// switches to the map.
		click(main, R.id.frag_status_conn_btn_downapps);
		phone.startNextActivity(5);
		assertEquals(1, phone.server.received("/apps.php").size());
		click(main, R.id.frag_status_conn_btn_hsfinder);
		assertTrue(screen(main) instanceof MapFragment);
		main.SelectItem(0, 0);
		waitForScreen(main, StatusConnectedFragment.class);
		// Try again must pass through CheckFragment before returning to the connected screen.
		click(main, R.id.frag_status_conn_btn_tryagain);
		assertTrue(screen(main) instanceof CheckFragment);
		waitForScreen(main, StatusConnectedFragment.class);

		// Logout must return to login with a success toast and leave the portal offline.
		click(main, R.id.frag_status_conn_btn_logout);
		waitForScreen(main, LoginFragment.class);
		assertTrue(ShadowToast.showedToast("Logout Success!"));
		assertTrue(!phone.server.online);
	}

	@Test
	public void logoutThatTheServerDoesNotConfirmFailsOnceItsPollsRunOut() throws Exception {
		phone.server.online = true;
		MainActivity main = startMain(StatusConnectedFragment.class);
		OzoneAuth auth = OzoneAuth.getUtilobj();
		// Both URLs are rewritten by reflection so the logout and its status polls reach the local
		// server.
		field(OzoneAuth.class, "mURL_LOGOUT").set(auth, phone.server.url("/logout.php"));
		field(OzoneAuth.class, "mURL_STATUS").set(auth, phone.server.url("/status.php"));
		// The portal is already offline when logout is pressed. Logout must not fail after two
		// status polls, only once the polls run out, and the connected screen stays.
		phone.server.online = false;
		click(main, R.id.frag_status_conn_btn_logout);
		assertTrue(phone.waitFor(() -> phone.server.received("/status.php").size() == 2, 20));
		assertTrue(!ShadowToast.showedToast("Logout Failed!"));
		assertTrue(phone.waitFor(() -> ShadowToast.showedToast("Logout Failed!"), 40));
		assertTrue(screen(main) instanceof StatusConnectedFragment);
	}

	@Test
	public void errorScreenButtonsOpenWhatTheyName() throws Exception {
		// Error screen buttons open ActWebV and the map. After joining the OZONE SSID, try again
		// leads to login.
		phone.joinWifi(null);
		MainActivity main = startMain(StatusErrorFragment.class);
		click(main, R.id.frag_status_error_btn_downapps);
		assertEquals(ActWebV.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
		click(main, R.id.frag_status_error_btn_hsfinder);
		assertTrue(screen(main) instanceof MapFragment);

		main.SelectItem(0, 0);
		waitForScreen(main, StatusErrorFragment.class);
		phone.joinWifi(Phone.OZONE_SSID);
		click(main, R.id.frag_status_error_btn_tryagain);
		waitForScreen(main, LoginFragment.class);
	}

	@Test
	public void drawerListsItsItemsAndOpensEach() {
		MainActivity main = startMain(LoginFragment.class);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// The drawer has four items. Row 2's label and icon are checked through a view the adapter
		// builds.
		assertEquals(4, drawer.getAdapter().getCount());
		View row = drawer.getAdapter().getView(2, null, drawer);
		assertEquals("Hotspot Locator", ((TextView) row.findViewById(R.id.drawer_itemName)).getText().toString());
		assertEquals(R.drawable.locator, shadowOf(((ImageView) row.findViewById(R.id.drawer_icon)).getDrawable()).getCreatedFromResId());

		// Item 1 without a registered account only asks the user to sign up.
		drawer.performItemClick(null, 1, 1);
		assertEquals("Please Sign Up ", alert());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		drawer.performItemClick(null, 2, 2);
		assertTrue(screen(main) instanceof MapFragment);
		// With no scan results the map shows a message. After scanning, only the OZONE network is
		// listed, with its signal in dBm.
		assertEquals("No OZONE hotspot in range", text(main, R.id.map_message));
		shadowOf((WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("OZONE_Airport", "02:00:00:00:02:00", "", -50, 2412),
				ShadowScanResult.newInstance("CafeNet", "02:00:00:00:03:00", "", -40, 2437)));
		drawer.performItemClick(null, 2, 2);
		ListView hotspots = (ListView) main.findViewById(R.id.map_list);
		assertEquals(1, hotspots.getAdapter().getCount());
		assertEquals("OZONE_Airport  (signal -50 dBm)", hotspots.getAdapter().getItem(0));

		// The preferences item shows the saved number, and saving stores the new number and
		// e-mail.
		drawer.performItemClick(null, 3, 3);
		assertEquals("9876543210", text(main, R.id.prefs_mobile));
		type(main, R.id.prefs_mobile, "9123456789");
		type(main, R.id.prefs_email, "asha@example.com");
		click(main, R.id.prefs_save);
		assertEquals("9123456789", Utils.GetPrefs(phone.app, OzConsts.msisdn, ""));
		assertEquals("asha@example.com", OzUser.userEmail);

		// With account data in preferences, item 1 signs in directly. Standard output is captured
		// to check the recovery DOB is never printed.
		phone.server.addUser("asha@example.com", "Secret123", "9123456789", "Rao", "01021990");
		Utils.SavePrefs(phone.app, OzConsts.password, "Secret123");
		Utils.SavePrefs(phone.app, OzConsts.recovery2, "01021990");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			drawer.performItemClick(null, 1, 1);
			assertTrue(phone.waitFor(() -> "true".equals(Utils.GetPrefs(phone.app, OzConsts.isRegisterd_server, "")), 20));
		}
		finally {
			System.setOut(out);
		}
		assertTrue(!printed.toString().contains("01021990"));
		// Sign-in must send action signin and the password with an empty query string, so nothing
		// goes in the URL.
		Map<String, String> signin = phone.server.received("/reg.php").get(0);
		assertEquals("signin", signin.get("action"));
		assertEquals("Secret123", signin.get("password"));
		assertEquals("", signin.get(PortalServer.QUERY));

		// Home passes through CheckFragment back to login, which now shows the updated number.
		drawer.performItemClick(null, 0, 0);
		assertTrue(screen(main) instanceof CheckFragment);
		waitForScreen(main, LoginFragment.class);
		assertEquals("OTP\n9123456789", text(main, R.id.registration_submit_otp));
	}

	@Test
	public void signInSavesTheAccountAndOpensHome() throws Exception {
		// The password holds & and +, characters that need escaping in form data. It must reach
		// the server outside the URL and be saved exactly as typed.
		phone.server.addUser("asha@example.com", "Secret&+12", "9876543210", "Rao", "01021990");
		MainActivity main = startMain(LoginFragment.class);
		click(main, R.id.sign_in);
		Loginactivity login = phone.startNextActivity(5);
		type(login, R.id.reg_name, "asha@example.com");
		type(login, R.id.reg_password, "Secret&+12");
		click(login, R.id.submit_login);
		assertEquals(MainActivity.class, phone.startNextActivity(10).getClass());
		assertEquals("", phone.server.received("/reg.php").get(0).get(PortalServer.QUERY));
		assertEquals("asha@example.com", Utils.GetPrefs(phone.app, OzConsts.userName, ""));
		assertEquals("Secret&+12", Utils.GetPrefs(phone.app, OzConsts.password, ""));
		assertEquals("true", Utils.GetPrefs(phone.app, OzConsts.isRegisterd_server, ""));
	}

	@Test
	public void signInChecksItsFieldsAndTheServersAnswer() {
		startMain(LoginFragment.class);
		Loginactivity login = start(Loginactivity.class);
		// Client-side checks reject a blank name and a seven-character password before any
		// request.
		String[][] cases = {{"", "Secret123", "Enter valid user name"}, {"asha@example.com", "Secret1", "Password should be atleast 8 to 14 characters"}};
		for (String[] c : cases) {
			type(login, R.id.reg_name, c[0]);
			type(login, R.id.reg_password, c[1]);
			click(login, R.id.submit_login);
			assertEquals(c[2], alert());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		// The name from the last case is still typed, so only the password changes. The server's
		// rejection text must appear, and the registered flag must be saved as false.
		type(login, R.id.reg_password, "Wrong12345");
		click(login, R.id.submit_login);
		assertTrue(waitForAlert("invalid username or password"));
		assertEquals("false", Utils.GetPrefs(phone.app, OzConsts.isRegisterd_server, ""));
	}

	@Test
	public void forgotPasswordShowsThePasswordAndCopiesIt() {
		phone.server.addUser("asha@example.com", "Secret123", "9876543210", "Rao", "01021990");
		startMain(LoginFragment.class);
		Loginactivity login = start(Loginactivity.class);
		click(login, R.id.forgot_password);
		assertEquals("Password Retrival", text(login, R.id.header_text));
		// Each row holds e-mail, maiden name, DOB and the alert expected. A null alert marks the
		// matching case, which must come last so the password dialog is the latest dialog.
		String[][] cases = {
				{"asha@", "Rao", "01021990", "Please provide valid email."},
				{"asha@example.com", "", "01021990", "Mother's maiden name cannot be empty"},
				{"asha@example.com", "Rao", "0102", "Please Provide Valid DOB"},
				{"asha@example.com", "Rao", "02021990", "details do not match"},
				{"asha@example.com", "Rao", "01021990", null}};
		for (String[] c : cases) {
			type(login, R.id.reg_name_for, c[0]);
			type(login, R.id.reg_recovery1, c[1]);
			type(login, R.id.reg_recovery2, c[2]);
			click(login, R.id.submit_login);
			if (c[3] != null) {
				assertTrue(c[3], waitForAlert(c[3]));
				ShadowAlertDialog.getLatestAlertDialog().dismiss();
			}
		}
		// The password dialog shows the password. Its yes button copies it to the clipboard and
		// leaves the login layout visible.
		assertTrue(phone.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.password) != null, 20));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Your Password is:  Secret123", ((TextView) dialog.findViewById(R.id.password)).getText().toString());
		dialog.findViewById(R.id.btn_yes).performClick();
		ClipboardManager clipboard = (ClipboardManager) phone.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Secret123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_layout).getVisibility());
	}
}
