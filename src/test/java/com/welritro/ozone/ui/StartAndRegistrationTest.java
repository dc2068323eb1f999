/*
 * Drives the app's first screens on a simulated phone with a local portal server: the splash
 * screen, registration by mobile number, and email sign-up confirmed by an OTP that arrives by
 * SMS. Each test prepares shared state before starting a screen, because the screens read that
 * state while they start. That state is saved preferences or the static OzUser and OzoneAuth
 * fields. Tests then tap views, wait for texts or the next requested activity, and check the
 * preferences, alerts and requests the server received.
 */
package com.welritro.ozone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.ozonewifi.app.R;
import com.welritro.ozone.OzoneTestBase;
import com.welritro.ozone.controls.OzUser;
import com.welritro.ozone.controls.OzoneAuth;
import com.welritro.ozone.host.PortalServer;
import com.welritro.ozone.push.PooshService;
import com.welritro.ozone.util.OzConsts;
import com.welritro.ozone.util.Utils;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartAndRegistrationTest extends OzoneTestBase {

	@Test
	public void splashLoadsSavedValuesStartsPushAndOpensRegistrationOnTap() throws Exception {
		// The preferences are written before the splash starts, because the assertions below
		// expect the splash to copy them into the static OzUser fields as it starts.
		Utils.SavePrefs(phone.app, OzConsts.userName, "asha@example.com");
		Utils.SavePrefs(phone.app, OzConsts.mobile_cc, "91");
		ActSplash splash = start(ActSplash.class);
		assertEquals("asha@example.com", OzUser.userEmail);
		assertEquals("91", OzUser.mobile_cc);
		// getNextStartedService pops the recorded service start, so this checks that the splash
		// started the push service.
		assertEquals(PooshService.class.getName(), shadowOf(phone.app).getNextStartedService().getComponent().getClassName());
		assertTrue(OzConsts.OZONE_UA.startsWith("ozone_connect_wifiv=1_1.0_Android "));

		((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// No number is saved, so tapping the splash's root view must lead to registration within
		// two seconds. startNextActivity gives null when nothing starts in time, and getClass then
		// throws.
		assertEquals(ActUserRegistration.class, phone.startNextActivity(2).getClass());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashOpensHomeWhenANumberIsSaved() throws Exception {
		// With a saved number the splash opens MainActivity after its delay, and six seconds are
		// allowed for that delay.
		Utils.SavePrefs(phone.app, OzConsts.msisdn, "9876543210");
		start(ActSplash.class);
		assertEquals(MainActivity.class, phone.startNextActivity(6).getClass());
		assertEquals("9876543210", OzUser.mobileno);

		// leaving the splash before its delay ends opens nothing
		start(ActSplash.class).onBackPressed();
		// The earlier startNextActivity already took the first request, so null here means the
		// second splash asked for no activity within five seconds.
		assertEquals(null, phone.startNextActivity(5));
	}

	@Test
	public void newUserSavesTenDigitNumberAndOpensHome() {
		ActUserRegistration reg = start(ActUserRegistration.class);
		// Without a saved number only the mobile field is shown, and the email sign-up fields stay
		// hidden.
		assertEquals(View.GONE, reg.findViewById(R.id.reg_email_layout).getVisibility());
		type(reg, R.id.reg_mobile_no, "9876543210");
		click(reg, R.id.submit_register);
		// Ten digits plus the SIM country code that the phone sets up ("in") are enough.
		// MainActivity is requested during the click, so getNextStartedActivity needs no wait.
		assertEquals("9876543210", Utils.GetPrefs(phone.app, OzConsts.msisdn, ""));
		assertEquals(MainActivity.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(reg.isFinishing());
	}

	@Test
	public void mobileNumberNeedsTenDigitsAndTheSimsCountryCode() {
		ActUserRegistration reg = start(ActUserRegistration.class);
		// Nine digits are refused.
		type(reg, R.id.reg_mobile_no, "987654321");
		click(reg, R.id.submit_register);
		assertEquals("Please provide valid mobile number", alert());

		// The SIM country code is cleared before a fresh screen is started, so a valid ten-digit
		// number fails on the country code instead.
		shadowOf((TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("");
		reg = start(ActUserRegistration.class);
		type(reg, R.id.reg_mobile_no, "9876543210");
		click(reg, R.id.submit_register);
		assertEquals("Please provide valid country code", alert());
		// A refused number is not saved, and the screen stays open.
		assertEquals("", Utils.GetPrefs(phone.app, OzConsts.msisdn, ""));
		assertTrue(!reg.isFinishing());
	}

	@Test
	public void emailSignUpSendsAnOtpThatRegisters() throws Exception {
		MainActivity main = startMain(LoginFragment.class);
		assertEquals("Sign up", text(main, R.id.registration_submit_mail));
		click(main, R.id.registration_submit_mail);
		ActUserRegistration reg = phone.startNextActivity(5);
		fillSignUp(reg, "asha@example.com", "Secret123", "Rao", "01021990");
		click(reg, R.id.reg_female);
		click(reg, R.id.submit_register);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.reg_otp_layout).getVisibility());
		// The phone delivers a text about a second after the server queues it, hence the
		// ten-second wait.
		assertTrue(phone.waitFor(() -> phone.inbox.size() == 1, 10));

		click(reg, R.id.otp_resend);
		assertTrue(phone.waitFor(() -> phone.inbox.size() == 2, 10));
		String sms = phone.inbox.get(1);
		// The code is the text's last six characters because the server pads it to six digits. For
		// example, "OTP for OZONE wifi access is 004217" gives "004217".
		type(reg, R.id.reg_otp, sms.substring(sms.length() - 6));
		click(reg, R.id.submit_register);
		assertEquals(MainActivity.class, phone.startNextActivity(10).getClass());

		// The first /reg.php request is the sign-up, which asks the server to text an OTP.
		Map<String, String> signup = phone.server.received("/reg.php").get(0);
		assertEquals("signup", signup.get("action"));
		assertEquals("1", signup.get("getotp"));
		for (Map<String, String> request : phone.server.received("/reg.php")) {
			assertEquals("Secret123", request.get("password"));
			// QUERY holds each request's raw query string. An empty value shows that every
			// parameter, password included, travelled in the request body, not the URL.
			assertEquals("", request.get(PortalServer.QUERY));
		}
		assertEquals("true", Utils.GetPrefs(phone.app, OzConsts.isRegisterd_server, ""));
		assertEquals("asha@example.com", Utils.GetPrefs(phone.app, OzConsts.userName, ""));
		assertEquals("Female", Utils.GetPrefs(phone.app, OzConsts.uGender, ""));
	}

	@Test
	public void signUpChecksEachFieldAndTheOtp() {
		// This screen is started directly, so its number and registration URL are set by hand. The
		// phone's constructor points the other server URLs at the local server, but not mURL_REG.
		OzUser.mobileno = "9876543210";
		OzoneAuth.mURL_REG = phone.server.url("/reg.php");
		ActUserRegistration reg = start(ActUserRegistration.class);
		// Each row holds an email, password, mother's maiden name, date of birth and the expected
		// alert. Passwords of 7 characters ("Secret1") and 15 characters ("Secret123456789") are
		// both refused, which brackets the accepted 8 to 14. Dates of seven digits or with a
		// letter are refused.
		String[][] cases = {
				{"", "Secret123", "Rao", "01021990", "Please provide valid email."},
				{"asha@example", "Secret123", "Rao", "01021990", "Please provide valid email."},
				{"asha@example.com", "Secret1", "Rao", "01021990", "Password should be atleast 8 to 14 characters"},
				{"asha@example.com", "Secret123456789", "Rao", "01021990", "Password should be atleast 8 to 14 characters"},
				{"asha@example.com", "Secret123", "", "01021990", "Mother's maiden name cannot be empty"},
				{"asha@example.com", "Secret123", "Rao", "1021990", "Please Provide Valid DOB"},
				{"asha@example.com", "Secret123", "Rao", "0102199x", "Please Provide Valid DOB"}};
		for (String[] c : cases) {
			fillSignUp(reg, c[0], c[1], c[2], c[3]);
			click(reg, R.id.submit_register);
			// The assert message names the failing row. The alert is dismissed so that the next
			// row's alert becomes the latest one.
			assertEquals(c[0] + "/" + c[1] + "/" + c[3], c[4], alert());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		// No refused row got as far as showing the OTP field.
		assertEquals(View.GONE, reg.findViewById(R.id.reg_otp_layout).getVisibility());

		fillSignUp(reg, "asha@example.com", "Secret123", "Rao", "01021990");
		click(reg, R.id.submit_register);
		// The first submit sends the sign-up. The second, with the OTP field still empty, must be
		// refused on the phone.
		click(reg, R.id.submit_register);
		assertEquals("Please Enter  OTP", alert());
		type(reg, R.id.reg_otp, "000000");
		click(reg, R.id.submit_register);
		// This alert comes only after the server answers, so it is waited for, and the account
		// stays unregistered.
		assertTrue(waitForAlert("Please enter valid OTP"));
		assertEquals("false", Utils.GetPrefs(phone.app, OzConsts.isRegisterd_server, ""));
	}

	@Test
	public void savedNumberAndEmailAskToVerifyTheAccount() {
		OzUser.mobileno = "9876543210";
		OzUser.userEmail = "asha@example.com";
		OzoneAuth.mURL_REG = phone.server.url("/reg.php");
		ActUserRegistration reg = start(ActUserRegistration.class);
		assertEquals("Your Account is not verified, Click OK to verify.", alert());
		// Confirming sends an OTP for the saved email's account and opens the OTP field.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(phone.waitFor(() -> phone.inbox.size() == 1, 10));
		assertEquals("asha@example.com", phone.server.received("/reg.php").get(0).get("username"));
		assertEquals(View.VISIBLE, reg.findViewById(R.id.reg_otp_layout).getVisibility());
	}

	/**
	 * The email goes into reg_name. q1 is the mother's maiden name and q2 the eight-digit date of
	 * birth, as the validation rows show.
	 */
	private static void fillSignUp(ActUserRegistration reg, String email, String password, String q1, String q2) {
		type(reg, R.id.reg_name, email);
		type(reg, R.id.reg_password, password);
		type(reg, R.id.reg_recovery1, q1);
		type(reg, R.id.reg_recovery2, q2);
	}
}
