// The phone's part, which Robolectric does not play by itself: Wi-Fi joined to an OZONE hotspot, a SIM, the
// manifest's permissions granted, the portal server stand-in started and the app's server URLs pointed at it,
// SMS texts delivered as SMS_RECEIVED broadcasts, the activities the app asks for started, and what a person sees.
package com.welritro.ozone.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welritro.ozone.controls.OzoneAuth;
import com.welritro.ozone.util.OzConsts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public class Phone {
	public static final String OZONE_SSID = "OZONE_Free_WiFi";
	public final PortalServer server;
	public final Application app = RuntimeEnvironment.getApplication();
	/** The texts delivered to the phone, oldest first. */
	public final List<String> inbox = new ArrayList<>();
	private long smsSeenAt = 0;

	public Phone() throws Exception {
		server = new PortalServer();
		OzoneAuth.baseUrl = server.url("/checkNetwork.php");
		OzConsts.PUSH_URL = server.url("/push.php");
		OzConsts.REG_ID_URL = server.url("/regid.php");
		OzConsts.ANALYTICS_URL = server.url("/analytics.php");
		OzConsts.APPS_URL = server.url("/apps.php");
		joinWifi(OZONE_SSID);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimCountryIso("in");
		shadowOf(telephony).setDeviceId("356938035643809");
		shadowOf(telephony).setSimOperator("40445");
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
	}

	/** Joins a Wi-Fi network with this SSID (null: no network at all). */
	public void joinWifi(String ssid) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (ssid == null) {
			shadowOf(connectivity).setActiveNetworkInfo(null);
			return;
		}
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("02:00:00:00:01:00");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Delivers the texts that the SMS gateway sent, as the phone's radio would: a second after they are first seen. */
	public void deliverSms() {
		if (server.smsOutbox.isEmpty()) {
			smsSeenAt = 0;
			return;
		}
		if (smsSeenAt == 0)
			smsSeenAt = System.currentTimeMillis();
		if (System.currentTimeMillis() - smsSeenAt < 1000)
			return;
		smsSeenAt = 0;
		while (!server.smsOutbox.isEmpty()) {
			String[] sms = server.smsOutbox.remove(0);
			// Every sender gets a fixed +91 prefix, whatever the SIM's country.
			deliverSms("+91" + sms[0], sms[1]);
		}
	}

	public void deliverSms(String from, String text) {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] {pdu(from, text)});
		intent.putExtra("format", "3gpp");
		inbox.add(text);
		app.sendBroadcast(intent);
	}

	/** Runs the main looper, delivering texts, until the condition holds or the seconds have passed. */
	public boolean waitFor(BooleanSupplier condition, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			deliverSms();
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(50);
			}
			catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Waits for the app to ask for an activity and starts it; null when it asks for none in time. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T startNextActivity(int seconds) throws ClassNotFoundException {
		if (!waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, seconds))
			return null;
		Intent intent = shadowOf(app).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen as a person reads it: the visible texts, then any alert that is showing. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
		texts(activity.getWindow().getDecorView(), sb);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null && alert.isShowing())
			sb.append("Alert: ").append(shadowOf(alert).getTitle()).append(": ").append(shadowOf(alert).getMessage()).append('\n');
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() == 0 && tv instanceof EditText ? "[" + tv.getHint() + "]" : tv.getText();
			if (text.length() > 0)
				sb.append(text).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), sb);
		}
	}

	/** Writes what the activity's window shows to a PNG file. */
	public static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** An SMS-DELIVER PDU (3GPP TS 23.040) with the text in the GSM 7-bit default alphabet. */
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String digits = from.replaceAll("\\D", "");
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		pdu.write(digits.length());
		pdu.write(from.startsWith("+") ? 0x91 : 0x81);
		for (int i = 0; i < digits.length(); i += 2) {
			int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			pdu.write(hi << 4 | (digits.charAt(i) - '0'));
		}
		pdu.write(0x00); // protocol identifier
		pdu.write(0x00); // data coding: GSM 7-bit
		// A fixed time stamp, not the time of delivery as on a real network.
		pdu.write(new byte[] {0x62, 0x21, 0x21, 0x00, 0x00, 0x00, 0x00}, 0, 7); // time stamp
		pdu.write(text.length());
		int acc = 0, bits = 0;
		// Each character's low seven bits are packed as they are. The real GSM 7-bit alphabet maps
		// some characters, such as '@', to other codes. Text over 160 characters would not fit one
		// PDU, and nothing here checks for that.
		for (char c : text.toCharArray()) {
			acc |= (c & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(acc & 0xFF);
				acc >>>= 8;
				bits -= 8;
			}
		}
		if (bits > 0)
			pdu.write(acc & 0xFF);
		return pdu.toByteArray();
	}
}
