/*
 * Wraps the app's single "OzonePrefs" preference file for string values, maps a country ISO code
 * to its dialing code, starts WlanService, and sends the GCM registration id to the backend.
 */
package com.welritro.ozone.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.ozonewifi.app.R;
import com.welritro.ozone.controls.OzUser;
import com.welritro.ozone.controls.OzoneAuth;
import com.welritro.ozone.services.WlanService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class Utils {
	private static final String PREFS_NAME = "OzonePrefs";
	private static final String PROPERTY_REG_SENT = "registration_id_sent";

	public static void SavePrefs(Context ctx, String sKey, String sValue) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(sKey, sValue);
		// commit writes synchronously, so a value saved here can be read back at once.
		editor.commit();
	}

	public static String GetPrefs(Context ctx, String sKey, String sDefault) {
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(sKey, sDefault);
	}

	/**
	 * Dial code (digits only) of the given country ISO, or of the SIM's country when it is null;
	 * "" when unknown.
	 */
	public static String GetCountryZipCode(Context ctx, String sCountryISO) {
		if (sCountryISO == null) {
			TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			sCountryISO = manager.getSimCountryIso();
		}
		if (sCountryISO == null || sCountryISO.length() == 0)
			return "";
		// Each CountryCodes entry must hold at least "code,iso", and the first matching ISO wins:
		// an entry "91,IN" turns "in" or " IN " into "91". Only the argument is trimmed, so a
		// space after the comma in an entry prevents a match.
		String[] codes = ctx.getResources().getStringArray(R.array.CountryCodes);
		for (String sCode : codes) {
			String[] parts = sCode.split(",");
			if (parts[1].equalsIgnoreCase(sCountryISO.trim()))
				return parts[0];
		}
		return "";
	}

	public static void StartOzServices(Context ctx) {
		ctx.startService(new Intent(ctx, WlanService.class));
	}

	/**
	 * Sends the saved GCM registration id with the mobile number to the backend, once.
	 */
	public static void sendRegistrationIdToBackend(final Context ctx) {
		final String sRegId = GetPrefs(ctx, GCMHelper.PROPERTY_REG_ID, "");
		// Returns early when no id is saved yet or when this exact id was already accepted, so a
		// new id from a fresh registration is sent while a repeat call sends nothing.
		if (sRegId.length() == 0 || sRegId.equals(GetPrefs(ctx, PROPERTY_REG_SENT, "")))
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("regid", sRegId));
				// The number and country code are read from OzUser when the thread runs, not when
				// the method was called.
				params.add(new BasicNameValuePair("mobileno", OzUser.mobileno));
				params.add(new BasicNameValuePair("cc", OzUser.mobile_cc));
				String resp = OzoneAuth.getDataFromURL(OzConsts.REG_ID_URL, params, "GET", 0, "");
				// Only a reply containing "success" marks the id as sent; any other reply leaves
				// it unmarked, so the next call retries.
				if (resp.contains("success"))
					SavePrefs(ctx, PROPERTY_REG_SENT, sRegId);
			}
		}).start();
	}
}
