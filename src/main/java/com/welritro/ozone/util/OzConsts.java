/*
 * Holds the preference key names used with Utils.SavePrefs and GetPrefs, plus app-wide settings
 * kept as mutable statics, such as the version text written into crash logs and the server
 * addresses. The key strings are what is stored on the device, so renaming one leaves earlier
 * saved values unread under the new name.
 */
package com.welritro.ozone.util;

public class OzConsts {
	// Preference keys
	public static final String msisdn = "msisdn";
	public static final String userMac = "userMac";
	public static final String userName = "userName";
	public static final String uGender = "uGender";
	public static final String yearOfBirth = "yearOfBirth";
	public static final String isRegisterd_server = "isRegisterd_server";
	public static final String password = "password";
	public static final String recovery1 = "recovery1";
	public static final String recovery2 = "recovery2";
	public static final String mobile_cc = "mobile_cc";

	public static String OZONE_UA = "";
	public static String APP_VERSION = "";
	public static String api_Error = "";
	public static String VESIGHT_APPID = "ozonewifi";
	public static String GCM_SENDER_ID = "ozonewifi";

	// Servers beside the portal (same host as OzoneAuth.baseUrl)
	public static String PUSH_URL = "http://203.0.113.10/push.php";
	public static String REG_ID_URL = "http://203.0.113.10/regid.php";
	public static String ANALYTICS_URL = "http://203.0.113.10/analytics.php";
	public static String APPS_URL = "http://203.0.113.10/apps.php";
}
