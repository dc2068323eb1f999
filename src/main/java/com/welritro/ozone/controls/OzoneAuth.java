/*
 * Runs a captive-portal Wi-Fi login from one shared instance. checkOzoneNetworkon probes a fixed
 * check URL. Unless that returns CONNECTED, it reads an XML reply whose init URL leads to a second
 * XML reply listing the login, status, plans, billing, logout and other URLs. startAuthentication
 * fetches those URLs again, then either waits for an OTP in processSMSPart or goes straight to
 * completeAuth. completeAuth loads the login URL in a WebView and polls the status URL from a
 * Timer until it answers success, and billing and logout poll their own URLs in the same way.
 * Progress goes to the registered listener as numeric status codes and is shared with the app
 * through OzUser's static fields; network calls run off the UI thread, and WebView work is posted
 * to the Activity's UI thread.
 */
package com.welritro.ozone.controls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welritro.ozone.ui.CornettoPlan;
import com.welritro.ozone.util.OzConsts;
import com.welritro.ozone.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OzoneAuth {
	public final static boolean PRINT_LOG = true;

	/**
	 * Probe URL: a body of exactly CONNECTED means the device is already online, and any other
	 * body is parsed as the portal's XML.
	 */
	public static String baseUrl = "http://203.0.113.10/checkNetwork.php";
	/**
	 * Lazily created shared instance, returned by both getUtilobj overloads.
	 */
	private static OzoneAuth utils = null;
	/**
	 * Static Activity used for prefs, system services, WebViews and runOnUiThread; each
	 * getUtilobj(Activity) call replaces it.
	 */
	private static Activity mContext = null;

	/**
	 * Filled from the init reply, then extended in place by completeAuth with the login query
	 * string before it is loaded.
	 */
	public static String mURL_Logon = ""; // GET
	private static String mURL_Init = ""; // GET
	public static String mURL_PASSWORD_RETRIVAL = "";

	public static String mURL_REG = "";
	private WebView mWebView;

	public static String REG_OTP = "null";
	private static List<ScanResult> mScanResultList = new ArrayList<ScanResult>();
	private static boolean LOG_FILE_ENABLED = false;
	private static String TAG = "OzoneUtils";
	/**
	 * Selects the request mode for the portal: true sends the mobile number with mode=otp, false
	 * sends the e-mail with mode=reg and the stored password.
	 */
	public static boolean isOTP = false;
	private Timer timer;
	private CountDownTimer waitTimer;
	private MyTimerTask myTimerTask;

	/**
	 * These TAG_ strings are XML element names looked up with getNodeValue in the portal's
	 * replies.
	 */
	private String TAG_REPLY = "Reply", TAG_ERROR = "Error";
	private String TAG_CHECK_SUBSCRIBER_URL = "CheckSubsURL";
	private String TAG_PASSWORD_RETRIVE_URL = "PwdRetURL";
	private String TAG_LOGOUT_URL = "LogoutURL";
	private String TAG_PLANS_URL = "PlansURL";
	private String TAG_SMS_URL = "InitURL";
	private String TAG_REG_URL = "RegURL";
	private String TAG_LOGIN_URL = "LoginURL";
	private String TAG_STATUS_URL = "StatusURL";
	private String TAG_SESSION_ID = "ServerSessionId";
	private String TAG_MESSAGE = "Message";
	private String TAG_BILL_STAT_URL = "BillStatURL";
	private String mURL_BILL_STAT = "";
	private String mURL_PLANS = "";
	private String mURL_LOGOUT = "";
	private String mURL_STATUS = "";

	public String mURL_SUBSCRIBE_CHECK = "";

	/**
	 * Receives every status code from SendMessage and the logout codes; sdklistnerBilling receives
	 * the billing codes and the logout codes when logout is called with true.
	 */
	private OzSDKListener.OnDoActionListener sdklistner = null;
	private OzSDKListener.OnDoActionListener sdklistnerBilling = null;
	private int iTimerCount = 0;
	private int iBillTimerCount = 0;
	private boolean bIsOTPRequired = true;

	private Timer timerBill;
	private BillCheckTask myBillTimerTask;
	/**
	 * Numeric reason for the last failure, set just before a 102 is sent, e.g. 1001 no init URL,
	 * 1003 login or status URL missing, 1006 status polling gave up.
	 */
	public int iLastERROR = 0;

	/**
	 * Rebuilt by getPlans each time the plans reply parses; 111 tells the listener it is ready.
	 */
	public ArrayList<CornettoPlan> currentPlans = new ArrayList<CornettoPlan>();

	private List<NameValuePair> mDeviceParams;

	public OzoneAuth() {
		// Reads the device parameters now, which is why getUtilobj(Activity) stores mContext
		// before calling this constructor.
		vGetmSettings();
	}

	/**
	 * Always stores the given Activity first, so later work uses the newest one even when the
	 * instance already exists.
	 */
	public static OzoneAuth getUtilobj(Activity cntxt) {
		mContext = cntxt;
		if (utils == null) {
			utils = new OzoneAuth();
		}
		return utils;
	}

	/**
	 * Returns null until getUtilobj(Activity) has created the instance.
	 */
	public static OzoneAuth getUtilobj() {
		return utils;
	}

	public void setListners(OzSDKListener.OnDoActionListener listner) {
		sdklistner = listner;
	}

	/**
	 * A code reaches the listener while OzUser.isAuthenticating is true, or when it is 104 or
	 * higher. 103 sets the flag before that check, so the start event is always delivered. 101 and
	 * 102 are delivered only during an authentication and clear the flag afterwards. For example,
	 * a 102 during step 3 is forwarded, then iAuthStepFailed becomes 3.
	 */
	public void SendMessage(int iStatus, Object obj) {
		if (iStatus == 103)
			OzUser.isAuthenticating = true;
		if (sdklistner != null && OzUser.isAuthenticating)
			sdklistner.onAction(iStatus, obj);
		else if (sdklistner != null && iStatus >= 104)
			sdklistner.onAction(iStatus, obj);

		if (iStatus == 102) {
			OzUser.isAuthenticating = false;
			OzUser.iAuthStepFailed = OzUser.iAuthStep;
		}
		else if (iStatus == 103) {
			OzUser.isAuthenticating = true;
		}
		else if (iStatus == 101) {
			OzUser.isAuthenticating = false;
			// Keeps the mobile number that just authenticated in the prefs.
			Utils.SavePrefs(mContext, OzConsts.msisdn, OzUser.mobileno);
		}

	}

	/**
	 * Reads only the element's first child. It returns "" for a null element, an empty element, or
	 * one whose first child is a nested element rather than text or CDATA.
	 */
	public static String getCharacterDataFromElement(Element e) {
		if (e == null)
			return "";
		Node child = e.getFirstChild();
		String data = "";
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			data = cd.getData();
		}
		return data;
	}

	/**
	 * Sends exactly one outcome code from a worker thread. 108 means not on Wi-Fi, and 104 or 106
	 * mean the probe answered CONNECTED, on or off a matching SSID. 107 means the reply gave no
	 * usable init URL or the SSID did not match, 105 means the URLs were loaded, and 109 means an
	 * exception.
	 */
	public void checkOzoneNetworkon(final Context ctx) {

		// The dialing code is read on the calling thread, before the worker starts.
		String sCountryDialCode = Utils.GetCountryZipCode(mContext, null);
		OzUser.mobile_cc = sCountryDialCode;

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					System.out.println("checkOzoneNetworkon :: ");
					boolean bIsOzoneNetwork = false;
					if (!checkIfWifi(mContext)) {
						SendMessage(108, null);
					}
					else {
						if (checkIfOzoneWifi(mContext)) {
							bIsOzoneNetwork = true;
						}

						// The constructor leaves the list empty if reading the device IDs threw,
						// so it is read again here.
						if (mDeviceParams != null && mDeviceParams.size() == 0) {
							vGetmSettings();
						}

						// getLocation always returns at least "?", so this branch always adds "&".
						// For example, "?lat=1.5&lon=2.5" becomes "?lat=1.5&lon=2.5&dimei=...",
						// and with no fix the query is "?&dimei=...".
						String sParms = getLocation(ctx);
						if (sParms.length() > 0)
							sParms += "&";
						else
							sParms = "?";
						sParms += getQuery(mDeviceParams);
						System.out.println("paaaaaaaaaaaaaaaaa:::" + sParms);
						String resp = getDataFromURL(baseUrl + sParms, null, "GET", 0, "");
						resp = resp.trim();
						System.out.println("paaaaaaaaaaaaaaaaa resp:::" + resp);
						if (resp.trim().equals("CONNECTED")) {
							if (bIsOzoneNetwork) {
								SendMessage(104, null);
							}
							else {
								SendMessage(106, null);
							}
						}
						else {
							Document doc = getDomElement(resp.trim());

							// The reply's InitURL and Mac are read even when 107 follows; the MAC
							// is saved to prefs for later requests.
							mURL_Init = getNodeValue(doc, TAG_SMS_URL).trim();
							OzUser.userMac = getNodeValue(doc, "Mac").trim();
							Utils.SavePrefs(ctx, OzConsts.userMac, OzUser.userMac);
							// Continues only when the init URL starts with http and the current
							// SSID matched the list.
							if (!(mURL_Init.length() > 0 && mURL_Init.startsWith("http") && bIsOzoneNetwork)) {
								SendMessage(107, null);
								return;
							}
							if (mURL_Init == null || mURL_Init.equals("") || (!mURL_Init.startsWith("http") && !mURL_Init.startsWith("https"))) {
								// do nothing
							}
							else {
								try {
									List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
									nameValuePairs.add(new BasicNameValuePair("cc", "+" + OzUser.mobile_cc));
									nameValuePairs.add(new BasicNameValuePair("username", OzUser.mobileno));

									// Second request: the init URL answers with the endpoint list.
									// getDataFromURL also appends usermac to these parameters.
									resp = getDataFromURL(mURL_Init, nameValuePairs, "GET", 0, "");
									doc = getDomElement(resp.trim());

									mURL_Logon = getNodeValue(doc, TAG_LOGIN_URL).trim();
									mURL_PLANS = getNodeValue(doc, TAG_PLANS_URL).trim();
									mURL_BILL_STAT = getNodeValue(doc, TAG_BILL_STAT_URL).trim();
									mURL_LOGOUT = getNodeValue(doc, TAG_LOGOUT_URL).trim();
									mURL_STATUS = getNodeValue(doc, TAG_STATUS_URL).trim();
									mURL_SUBSCRIBE_CHECK = getNodeValue(doc, TAG_CHECK_SUBSCRIBER_URL).trim();
									mURL_REG = getNodeValue(doc, TAG_REG_URL).trim();
									mURL_PASSWORD_RETRIVAL = getNodeValue(doc, TAG_PASSWORD_RETRIVE_URL).trim();
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}

							SendMessage(105, null);
						}
					}
				}
				catch (Exception e) {
					logMessage("", 1, e.getMessage());
					SendMessage(109, null);
				}

			}
		});
		t.start();

	}

	/**
	 * Asks the plans URL for PlanData entries on a worker thread. It sends 111 when at least one
	 * plan was parsed and 112 for an empty or unparsable reply. The old plans are kept when the
	 * reply does not parse.
	 */
	public void getPlans() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("cc", "+" + OzUser.mobile_cc));
				if (isOTP) {
					nameValuePairs.add(new BasicNameValuePair("username", OzUser.mobileno));
					nameValuePairs.add(new BasicNameValuePair("mode", "otp"));
				}
				else {
					nameValuePairs.add(new BasicNameValuePair("username", OzUser.userEmail));
					nameValuePairs.add(new BasicNameValuePair("mode", "reg"));
				}

				String resp = getDataFromURL(mURL_PLANS, nameValuePairs, "GET", 0, "");
				Document doc = getDomElement(resp.trim());

				if (doc != null) {
					NodeList nodelist = doc.getElementsByTagName("PlanData");
					currentPlans.clear();
					if (nodelist != null && nodelist.getLength() > 0) {
						for (int i = 0; i < nodelist.getLength(); i++) {
							Element element = (Element) nodelist.item(i);
							// A plan missing any of these child elements gets "" for that field,
							// because getCharacterDataFromElement accepts a null element.
							NodeList id = element.getElementsByTagName("Id");
							NodeList desc = element.getElementsByTagName("Desc");
							NodeList Cost = element.getElementsByTagName("Cost");
							NodeList Fup = element.getElementsByTagName("Fup");
							NodeList Dspeed = element.getElementsByTagName("Dspeed");
							NodeList Uspeed = element.getElementsByTagName("Uspeed");
							NodeList Timelimit = element.getElementsByTagName("Timelimit");
							NodeList dailyCount = element.getElementsByTagName("DailyCount");
							NodeList ConcurrentDevices = element.getElementsByTagName("ConcurrentDevices");
							NodeList PlanName = element.getElementsByTagName("PlanName");
							// <Status>disabled</Status>
							NodeList PlanStatus = null;
							if (element.getAttribute("Status") != null)
								PlanStatus = element.getElementsByTagName("Status");

							Element line = (Element) id.item(0);
							Element line1 = (Element) desc.item(0);
							Element line2 = (Element) Cost.item(0);
							Element line3 = (Element) Fup.item(0);
							Element line4 = (Element) Dspeed.item(0);
							Element line5 = (Element) Uspeed.item(0);
							Element line6 = (Element) Timelimit.item(0);
							Element line7 = (Element) dailyCount.item(0);
							Element line8 = (Element) ConcurrentDevices.item(0);
							Element line9 = (Element) PlanName.item(0);
							Element line10 = null;
							if (PlanStatus != null)
								line10 = (Element) PlanStatus.item(0);
							CornettoPlan plan = new CornettoPlan();
							plan.id = getCharacterDataFromElement(line);
							plan.sDesc = getCharacterDataFromElement(line1);
							plan.cost = getCharacterDataFromElement(line2);
							plan.fup = getCharacterDataFromElement(line3);
							plan.dSpeed = getCharacterDataFromElement(line4);
							plan.uSpeed = getCharacterDataFromElement(line5);
							plan.timelimit = getCharacterDataFromElement(line6);
							plan.dailycount = getCharacterDataFromElement(line7);
							plan.ConcurrentDevices = getCharacterDataFromElement(line8);
							plan.PlanName = getCharacterDataFromElement(line9);
							// A plan without a Status child element counts as enabled.
							if (line10 != null)
								plan.planStatus = getCharacterDataFromElement(line10);
							else
								plan.planStatus = "enabled";

							currentPlans.add(plan);
						}
						SendMessage(111, null);
					}
					else
						SendMessage(112, null);
				}
				else {
					SendMessage(112, null);
				}
			}

		});
		t.start();
	}

	/**
	 * Tries the last GPS fix, then the last network fix, and returns "?" alone when neither
	 * exists, e.g. "?lat=1.5&lon=2.5". Without location permission the lookup throws, and
	 * checkOzoneNetworkon turns that into 109.
	 */
	private static String getLocation(Context ctx) {
		String sRetVal = "?";
		LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {
			sRetVal += "lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
		}
		else {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				sRetVal += "lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
			}
		}
		return sRetVal;
	}

	/**
	 * Ignored while an authentication is already running. Otherwise it marks step 1, sends 103
	 * (which sets the running flag), and fetches the init URL on a worker thread. Each failure
	 * path sets iLastERROR and sends 102.
	 */
	public void startAuthentication() {
		if (OzUser.isAuthenticating) {
			return;
		}
		// Clears the login and status URLs, so values from an earlier run, which completeAuth has
		// already extended with a query string, are not reused.
		mURL_Logon = "";
		mURL_STATUS = "";
		OzUser.iAuthStep = 1;
		SendMessage(103, null);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (mURL_Init == null || mURL_Init.equals("") || (!mURL_Init.startsWith("http") && !mURL_Init.startsWith("https"))) {
						errorCase("Error getting sms url");
						iLastERROR = 1001;
						SendMessage(102, null);
						return;
					}

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("cc", "+" + OzUser.mobile_cc));

					if (isOTP) {
						nameValuePairs.add(new BasicNameValuePair("username", OzUser.mobileno));
						nameValuePairs.add(new BasicNameValuePair("mode", "otp"));
					}
					else {
						nameValuePairs.add(new BasicNameValuePair("username", OzUser.userEmail));
						nameValuePairs.add(new BasicNameValuePair("mode", "reg"));
					}

					String resp = getDataFromURL(mURL_Init, nameValuePairs, "GET", 0, "");
					Document doc = getDomElement(resp.trim());

					// Reply and Error are lowercased and trimmed; getNodeValue yields "" when a
					// tag is absent or the reply did not parse.
					String reply = getNodeValue(doc, TAG_REPLY).trim().toLowerCase(Locale.US);
					String error = getNodeValue(doc, TAG_ERROR).trim().toLowerCase(Locale.US);

					if (reply.trim().equalsIgnoreCase("success")) {
						reply = getNodeValue(doc, TAG_REPLY).trim().toLowerCase(Locale.US);
						if (!reply.equals("success")) {
							iLastERROR = 1002;
							SendMessage(102, null);
						}
						else {
							mURL_Logon = getNodeValue(doc, TAG_LOGIN_URL).trim();
							mURL_PLANS = getNodeValue(doc, TAG_PLANS_URL).trim();
							mURL_BILL_STAT = getNodeValue(doc, TAG_BILL_STAT_URL).trim();
							mURL_LOGOUT = getNodeValue(doc, TAG_LOGOUT_URL).trim();
							mURL_STATUS = getNodeValue(doc, TAG_STATUS_URL).trim();
							mURL_SUBSCRIBE_CHECK = getNodeValue(doc, TAG_CHECK_SUBSCRIBER_URL).trim();
							mURL_REG = getNodeValue(doc, TAG_REG_URL).trim();
							mURL_PASSWORD_RETRIVAL = getNodeValue(doc, TAG_PASSWORD_RETRIVE_URL).trim();

							// Both URLs are required: completeAuth loads the login URL and
							// MyTimerTask polls the status URL.
							if (mURL_Logon.length() == 0 || mURL_STATUS.length() == 0) {
								iLastERROR = 1003;
								SendMessage(102, null);
							}
							else {

								// OTP User
								if (isOTP) {
									// Posted to the UI thread, so the Timer inside processSMSPart
									// is created on that thread.
									mContext.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											processSMSPart();
										}
									});
								}
								// Registered User
								else {
									// Check if we need to get plans
									if (mURL_PLANS != null && mURL_PLANS.startsWith("http")) {
										// 113 tells the listener a plans step is needed; the
										// caller is then expected to go on to completeAuth itself.
										SendMessage(113, null);
									}
									else {
										completeAuth();
									}
								}
							}
						}
					}
					else if (error != null && !error.equalsIgnoreCase("")) {
						// A non-empty Error element is stored in OzConsts.api_Error and reported
						// as 110.
						errorCase(error);
						iLastERROR = 110;
						OzConsts.api_Error = error;
						SendMessage(102, null);
					}
					else if (reply.trim().equalsIgnoreCase("fail")) {
						iLastERROR = 1002;
						errorCase("Error getting Login url");
						SendMessage(102, null);
					}
					else {
						// Any other non-empty Reply is treated as the OTP itself (already
						// lowercased) and stored through updateSMS.
						if (reply.trim().length() > 0) {
							updateSMS("", reply.trim());
						}
						else {
							iLastERROR = 1002;
							errorCase("Error getting Login url");
							SendMessage(102, null);
						}
					}
				}
				catch (Exception e) {
					iLastERROR = 1007;
					logMessage("", 1, e.getMessage());
					SendMessage(102, null);
				}

			}
		});
		t.start();
	}

	/**
	 * True only when every character is a digit: "123" gives true, "12a" gives false, and "" gives
	 * false because the loop never runs.
	 */
	public static boolean isNumber(String num) {
		boolean temp = false;
		for (int i = 0; i < num.length(); i++) {
			if (i == 0) {
				temp = Character.isDigit(num.charAt(i));
			}
			else {
				temp &= Character.isDigit(num.charAt(i));
			}
		}
		return temp;
	}

	/**
	 * Step 2: waits for OzUser.OTP to be filled, for example through updateSMS. The check runs
	 * every second, starting two seconds after the call. The 60th tick, about 61 seconds in, ends
	 * the wait.
	 */
	private void processSMSPart() {
		OzUser.OTP = "";
		OzUser.iAuthStep = 2;
		// timecout is a shared field reset for each wait, so the tick count starts from zero.
		timecout = 0;
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				timecout++;
				if (timecout >= 60) {
					try {
						t.cancel();
						t.purge();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// all we have to do here is send the messages back to the
					// client.
					if (OzUser.iAuthStep == 2 && OzUser.isAuthenticating) {
						OzUser.isAuthenticating = false;
						iLastERROR = 1005;
						if (sdklistner != null) {
							OzUser.iAuthStepFailed = OzUser.iAuthStep;
							sdklistner.onAction(102, "");
						}
					}
				}
				else if (OzUser.OTP.length() > 0) {
					try {
						t.cancel();
						t.purge();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Once an OTP arrives, the flow goes on to the plans step (113) or the login
					// (completeAuth), as for a registered user.
					if (OzUser.iAuthStep == 2) {
						OzUser.isAuthenticating = true;
						if (mURL_PLANS != null && mURL_PLANS.startsWith("http")) {
							SendMessage(113, null);
						}
						else {
							completeAuth();
						}
					}
				}
			}
		}, 2000, 1000);
	}

	/**
	 * Sends 118, loads the logout URL with usermac in a throwaway WebView, then polls the status
	 * URL every 2 seconds after a 5-second delay. A success message gives 116 and clears
	 * isAuthenticationCompleted. With true, the result goes to sdklistnerBilling, otherwise to
	 * sdklistner.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void logout(final boolean islougoutLogin) {
		if (sdklistner != null)
			sdklistner.onAction(118, "");

		logMessage(null, Log.DEBUG, "Invoke Logout ");
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								WebView mWebView = new WebView(mContext);
								WebSettings webSettings = mWebView.getSettings();
								webSettings.setJavaScriptEnabled(true);
								webSettings.setDomStorageEnabled(true);
								mWebView.setWebViewClient(new WebViewClient());
								CookieManager.getInstance().setAcceptCookie(true);

								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								nameValuePairs.add(new BasicNameValuePair("usermac", OzUser.userMac));

								String sLogoutUrl = mURL_LOGOUT;
								if (sLogoutUrl.length() > 0) {
									if (sLogoutUrl.indexOf("?") > -1) {
										sLogoutUrl += "&" + getQuery(nameValuePairs);
									}
									else {
										sLogoutUrl += "?" + getQuery(nameValuePairs);
									}
								}

								mWebView.loadUrl(sLogoutUrl);

							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					final Timer timer = new Timer();
					TimerTask t = new TimerTask() {
						@Override
						public void run() {
							logouttimerCount++;
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.clear();
							nameValuePairs.add(new BasicNameValuePair("username", OzUser.mobileno));

							logMessage(null, Log.DEBUG, "Logout url : " + mURL_LOGOUT);
							try {

								String resp = getDataFromURL(mURL_STATUS, nameValuePairs, "GET", 0, "");
								logMessage(TAG, 1, resp);
								Document doc = getDomElement(resp.trim());
								// Stored in a field, so the UI-thread runnable below reads this
								// poll's result.
								messageLougout = getNodeValue(doc, TAG_MESSAGE);

							}
							catch (Exception e) {
								messageLougout = "";
								e.printStackTrace();
							}
							// The 11th poll is the last one, about 25 seconds after the call; it
							// reports 117 if logout has not succeeded.
							final boolean bLastPoll = logouttimerCount > 10;
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									if (messageLougout.equalsIgnoreCase("success")) {
										try {
											timer.cancel();
											timer.purge();
										} catch (Exception e) {
											e.printStackTrace();
										}
										OzUser.isAuthenticationCompleted = false;
										Toast.makeText(mContext, "Logout Success!", Toast.LENGTH_SHORT).show();

										if (!islougoutLogin) {
											if (sdklistner != null) {
												sdklistner.onAction(116, "");
											}
										}
										else {
											if (sdklistnerBilling != null) {
												sdklistnerBilling.onAction(116, "");
											}
										}

									}
									else if (bLastPoll) {
										if (!islougoutLogin) {
											if (sdklistner != null) {
												sdklistner.onAction(117, "");
											}
											Toast.makeText(mContext, "Logout Failed!", Toast.LENGTH_SHORT).show();
										}
									}
								}
							});

							// Also after the 11th poll, the counter is reset and this timer is
							// stopped whatever the message was.
							if (logouttimerCount > 10) {
								logouttimerCount = 0;
								try {
									if (islougoutLogin && sdklistnerBilling != null) {
										sdklistnerBilling.onAction(117, "");
									}
									timer.cancel();
									timer.purge();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

					};

					iTimerCount = 0;
					timer.schedule(t, 5000, 2000);
				}
				catch (Exception e) {
					logMessage(null, Log.DEBUG, "Logout exception : " + e.getMessage());
					iLastERROR = 1007;
					errorCase(e.getMessage());
				}
			}
		});
		t.start();

	}

	/**
	 * Starts a login without the init step, reusing the login and status URLs already stored.
	 */
	public void startBillingLogin() {
		SendMessage(103, null);
		completeAuth();
	}

	/**
	 * Only stores the OTP; processSMSPart's timer notices it on its next tick.
	 */
	public void updateSMS(String sSender, String sOTP) {
		OzUser.OTP = sOTP;
	}

	int timecout = 0;
	String messageLougout = "";
	int logouttimerCount = 0;

	/**
	 * Step 3, run on the UI thread. It resets the completion and authorized flags and appends the
	 * credentials to the status and login URLs in place. It then loads the login page in a
	 * WebView, so the page's cookies and scripts run, and starts MyTimerTask.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void completeAuth() {
		OzUser.iAuthStep = 3;
		logMessage(null, Log.DEBUG, "Logging In called");
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					OzUser.isAuthenticationCompleted = false;
					OzUser.userAuthorized = false;

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.clear();
					nameValuePairs.add(new BasicNameValuePair("cc", "+" + OzUser.mobile_cc));
					nameValuePairs.add(new BasicNameValuePair("usermac", OzUser.userMac));
					if (isOTP) {
						nameValuePairs.add(new BasicNameValuePair("username", OzUser.mobileno));
						nameValuePairs.add(new BasicNameValuePair("mode", "otp"));
						// An OTP of "NAN" is sent as an empty password.
						if (OzUser.OTP.equals("NAN"))
							nameValuePairs.add(new BasicNameValuePair("password", ""));
						else
							nameValuePairs.add(new BasicNameValuePair("password", OzUser.OTP));
					}
					else {
						nameValuePairs.add(new BasicNameValuePair("username", OzUser.userEmail));
						nameValuePairs.add(new BasicNameValuePair("mode", "reg"));
						nameValuePairs.add(new BasicNameValuePair("password", OzUser.uPassword));
					}

					mWebView = new WebView(mContext);
					WebSettings webSettings = mWebView.getSettings();
					webSettings.setJavaScriptEnabled(true);
					webSettings.setDomStorageEnabled(true);
					mWebView.setWebViewClient(new WebViewClient());
					CookieManager.getInstance().setAcceptCookie(true);

					// Appends with & when the URL already has a query and with ? otherwise.
					// MyTimerTask later polls this status URL without adding parameters.
					if (mURL_STATUS.length() > 0) {
						if (mURL_STATUS.indexOf("?") > -1) {
							mURL_STATUS += "&" + getQuery(nameValuePairs);
						}
						else {
							mURL_STATUS += "?" + getQuery(nameValuePairs);
						}
					}
					if (mURL_Logon.length() > 0) {
						if (mURL_Logon.indexOf("?") > -1) {
							mURL_Logon += "&" + getQuery(nameValuePairs);
						}
						else {
							mURL_Logon += "?" + getQuery(nameValuePairs);
						}
					}

					mWebView.loadUrl(mURL_Logon);

					// Cancels any earlier status poller, so only one MyTimerTask runs.
					if (timer != null)
						timer.cancel();
					timer = new Timer();
					myTimerTask = new MyTimerTask();
					iTimerCount = 0;
					timer.schedule(myTimerTask, 5000, 5000);
				}
				catch (Exception e) {
					iLastERROR = 1007;
					SendMessage(102, null);
					errorCase(e.getMessage());
				}
			}
		});
	}

	/**
	 * Polls the status URL every 5 seconds and stops at once if the authentication was ended
	 * elsewhere. A Message of success cancels this timer and the billing timer, sets both OzUser
	 * flags and sends 101. After 31 non-success polls, about 155 seconds in, it sends 102 with
	 * 1006.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			if (!OzUser.isAuthenticating)
			{
				try {
					timer.cancel();
					timer.purge();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				String resp = getDataFromURL(mURL_STATUS, null, "GET", 0, "");
				logMessage(TAG, 1, resp);
				Document doc = getDomElement(resp.trim());
				String prop = getNodeValue(doc, TAG_MESSAGE);

				if (prop.equalsIgnoreCase("success")) {
					timer.cancel();
					timer.purge();
					
					try {
						if (timerBill != null) {
							timerBill.cancel();
							timerBill.purge();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					OzUser.isAuthenticationCompleted = true;
					OzUser.userAuthorized = true;
					SendMessage(101, null);
					logMessage(null, Log.DEBUG, "OTP Authentication Success");
					Utils.SavePrefs(mContext, OzConsts.msisdn, OzUser.mobileno);

				}
				else {
					OzUser.userAuthorized = false;
					iTimerCount++;
					if (iTimerCount > 30) {
						iLastERROR = 1006;
						OzUser.isAuthenticationCompleted = true;
						SendMessage(102, null);
						timer.cancel();
						timer.purge();
					}
				}
			}
		}
	}

	/**
	 * Stores the billing listener and polls the billing status URL every 5 seconds after a
	 * 5-second delay.
	 */
	public void checkBillStatus(OzSDKListener.OnDoActionListener sdklistnerWeb) {
		sdklistnerBilling = sdklistnerWeb;
		timerBill = new Timer();
		myBillTimerTask = new BillCheckTask();
		iBillTimerCount = 0;
		timerBill.schedule(myBillTimerTask, 5000, 5000);
	}

	/**
	 * Expects a reply of the form status_v_message. For example, "Success_v_Paid" gives status
	 * Success and message Paid. Any other shape leaves status "", which produces no event.
	 */
	class BillCheckTask extends TimerTask {
		@Override
		public void run() {
			iBillTimerCount++;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.clear();
			nameValuePairs.add(new BasicNameValuePair("cc", "+" + OzUser.mobile_cc));

			if (isOTP) {
				nameValuePairs.add(new BasicNameValuePair("username", OzUser.mobileno));
				nameValuePairs.add(new BasicNameValuePair("mode", "otp"));
				if (OzUser.OTP.equals("NAN"))
					nameValuePairs.add(new BasicNameValuePair("password", ""));
				else
					nameValuePairs.add(new BasicNameValuePair("password", OzUser.OTP));
			}
			else {
				nameValuePairs.add(new BasicNameValuePair("username", OzUser.userEmail));
				nameValuePairs.add(new BasicNameValuePair("mode", "reg"));
				nameValuePairs.add(new BasicNameValuePair("password", OzUser.uPassword));
			}
			String resp = getDataFromURL(mURL_BILL_STAT, nameValuePairs, "GET", 0, "");
			logMessage(TAG, 1, resp);
			String status = "";
			String message = "";
			if (resp != null && !resp.equals("")) {
				String arr[] = resp.split("_v_");
				if (resp != null && arr != null && arr.length == 2) {
					status = arr[0];
					message = arr[1];
				}
			}
			// notset means pending. Success stops polling with 114. Failed sends 115 but keeps
			// polling and resets the count, so a Failed reply also restarts the timeout.
			if (!status.equalsIgnoreCase("notset")) {
				if (status.equalsIgnoreCase("Success")) {
					try {
						iBillTimerCount = 0;
						timerBill.cancel();
						timerBill.purge();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (sdklistnerBilling != null)
						sdklistnerBilling.onAction(114, message);
				}
				else if (status.equalsIgnoreCase("Failed")) {
					iBillTimerCount = 0;
					if (sdklistnerBilling != null)
						sdklistnerBilling.onAction(115, message);
				}
			}
			// The 98th poll without success ends the wait with 115 and a timeout message, about
			// 490 seconds after the start.
			if (iBillTimerCount > 97) {
				try {
					iBillTimerCount = 0;
					timerBill.cancel();
					timerBill.purge();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (sdklistnerBilling != null)
					sdklistnerBilling.onAction(115, "Transaction Timeout.");
			}
		}
	}

	// Wifi Helper Functions.
	public boolean checkIfWifi(Context context) {
		// True only when the active network is connected or connecting and its type is Wi-Fi.
		boolean bRetVal = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());

		if (isConnected) {
			bRetVal = (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
		}

		return bRetVal;
	}

	public boolean checkIfOzoneWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// WifiInfo.getSSID returns the name wrapped in double quotes when it decodes as UTF-8,
		// which the substring checks in checkIfOzoneSSID still match.
		return checkIfOzoneSSID(wifiInfo.getSSID());
	}

	/**
	 * True when the name contains or equals one of a fixed set of network names or fragments. The
	 * contains checks are case-sensitive; only the equalsIgnoreCase ones ignore case. A null name
	 * throws.
	 */
	public static boolean checkIfOzoneSSID(String sSSID) {
		boolean bRetVal = false;

		if (sSSID.contains("GVK Domestic Lounge") || sSSID.contains("GVK Domestic Lounge") || sSSID.equalsIgnoreCase("GVK Domestic Lounge") ||
				sSSID.equalsIgnoreCase("FreeWiFi_Ozone@Airport") || sSSID.contains("FreeWiFi_Ozone@Airport") || sSSID.equalsIgnoreCase("T1_FreeWiFi@Airport") ||
				sSSID.contains("T1_FreeWiFi@Airport") || sSSID.contains("GVK Lounge") || sSSID.equalsIgnoreCase("GVK Lounge") ||
				sSSID.contains("loyalty lounge") || sSSID.equalsIgnoreCase("loyalty lounge") || sSSID.contains("FreeWiFi_Ozone") || sSSID.contains("OZONE") || sSSID.contains("ozone") ||
				sSSID.contains("Ozone") || sSSID.equalsIgnoreCase("OZONE") || sSSID.equalsIgnoreCase("ozone") ||
				sSSID.equalsIgnoreCase("Ozone") || sSSID.contains("0_Zone") || sSSID.contains("0_zone")) {
			bRetVal = true;
		}
		return bRetVal;
	}

	/**
	 * getDataFromURL returns "" on any failure, so this is false unless the probe body is exactly
	 * CONNECTED.
	 */
	public static boolean checkifOnline() {
		boolean bRetVal = false;
		try {
			String resp = getDataFromURL(baseUrl, null, "GET", 0, "");
			if (resp.trim().equals("CONNECTED")) {
				bRetVal = true;
			}
		}
		catch (Exception e) {
		}

		return bRetVal;
	}

	// Wifi Helper Functions End.

	private void errorCase(String msg) {
		logMessage(null, Log.DEBUG, "Error Case" + msg);
	}

	/**
	 * Returns the text of the first element with the tag, including its descendants' text. It
	 * gives "" for a null document or a missing tag, so callers can chain trim() safely.
	 */
	public String getNodeValue(Document doc, String tag) {
		String s = "";
		try {
			Node n = doc.getElementsByTagName(tag).item(0);
			s = n.getTextContent();
		}
		catch (Exception e) {
		}
		return s;
	}

	ProgressDialog barProgressDialog;
	ProgressDialog progressBar;

	/**
	 * Shows an indeterminate dialog that the user cannot cancel; dismisdialog dismisses only the
	 * most recently created one.
	 */
	public void startProgDlg(Context cntxt) {
		try {
			barProgressDialog = new ProgressDialog(cntxt);

			barProgressDialog.setMessage("Please Wait ...");
			barProgressDialog.setCancelable(false);
			barProgressDialog.setIndeterminate(true);
			barProgressDialog.show();

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismisdialog() {
		try {
			if (barProgressDialog != null)
				barProgressDialog.dismiss();
		} catch (Exception e) {
			logMessage(null, Log.DEBUG, "Exception => " + e);
		}
	}

	/**
	 * Starts a new list holding the device ID and the SIM operator code (MCC plus MNC). If a
	 * lookup throws, for example without phone permission, the list keeps only what was added
	 * before that, possibly nothing.
	 */
	private void vGetmSettings() {
		try {
			mDeviceParams = new ArrayList<NameValuePair>();

			if (mContext != null) {
				TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

				mDeviceParams.add(new BasicNameValuePair("dimei", telMgr.getDeviceId()));
				mDeviceParams.add(new BasicNameValuePair("dimsi", telMgr.getSimOperator()));
			}
		}
		catch (Exception e) {

		}
	}

	/**
	 * Returns the trimmed response body, or "" on any exception. For a GET with a non-empty
	 * parameter list, usermac is added to that same list and everything is appended as a query.
	 * Redirects are followed manually, carrying the Set-Cookie value; the depth check returns ""
	 * once the count passes 5, so at most six requests are made.
	 */
	public static String getDataFromURL(String sUrl, List<NameValuePair> nameValuePairs, String sMethod,
			int iRedirect, String sCookie) {
		String xml = "";
		if (iRedirect > 5) {
			return xml;
		}
		try {
			if (nameValuePairs == null)
				nameValuePairs = new ArrayList<NameValuePair>();

			if (sMethod == "GET" && nameValuePairs.size() > 0) {
				nameValuePairs.add(new BasicNameValuePair("usermac", OzUser.userMac));
				String sAppend = getQuery(nameValuePairs);
				if (sAppend.length() > 0) {
					if (sUrl.indexOf("?") > -1) {
						sUrl += "&" + sAppend;
					}
					else {
						sUrl += "?" + sAppend;
					}
				}
			}

			// The query may carry the password or OTP, so it is left out of the logs
			int iQuery = sUrl.indexOf("?");
			String sLogUrl = iQuery > -1 ? sUrl.substring(0, iQuery) : sUrl;
			logMessage(null, Log.DEBUG, "Opening URL : => " + sLogUrl);
			System.out.println("paaaaaaaaaaaaaaaaa:::" + sLogUrl);
			URL url = new URL(sUrl);
			HttpURLConnection conn;

			conn = (HttpURLConnection) url.openConnection();

			conn.setReadTimeout(60000);
			conn.setConnectTimeout(60000);

			conn.setRequestMethod(sMethod);

			conn.addRequestProperty("User-Agent", OzConsts.OZONE_UA);
			// An empty Accept-Encoding asks for an uncompressed body, which is read directly as
			// UTF-8 text below.
			conn.setRequestProperty("Accept-Encoding", "");
			if (sCookie.length() > 0) {
				conn.setRequestProperty("Cookie", sCookie);
			}
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				conn.setRequestProperty("Connection", "close");
			}
			conn.setInstanceFollowRedirects(false);

			if (sMethod.equals("POST")) {
				conn.setDoOutput(true);
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				OutputStream os = conn.getOutputStream();
				entity.writeTo(os);
				os.flush();
			}

			int iStatus = conn.getResponseCode();
			// 304 and 305 are handled together with the real redirects and also need a Location
			// header.
			if (iStatus == HttpURLConnection.HTTP_MOVED_PERM || iStatus == HttpURLConnection.HTTP_MOVED_TEMP
					|| iStatus == HttpURLConnection.HTTP_SEE_OTHER || iStatus == 307 || iStatus == HttpURLConnection.HTTP_NOT_MODIFIED
					|| iStatus == HttpURLConnection.HTTP_USE_PROXY) {
				// get redirect url from "location" header field
				String newUrl = conn.getHeaderField("Location");
				if (!newUrl.startsWith("http")) {
					String sHost = url.getProtocol() + "://" + url.getAuthority();
					String sPath = url.getPath();
					if (sPath.length() == 0)
						sPath = "/";
					else if (sPath.indexOf("/") >= 0) {
						sPath = sPath.substring(0, sPath.lastIndexOf("/")) + "/";
					}
					if (newUrl.startsWith("/")) {
						newUrl = sHost + newUrl;
					}
					else {
						newUrl = sHost + sPath + newUrl;
					}
				}
				String headerField = conn.getHeaderField("Set-Cookie");

				// The same list is passed on, so each hop appends the GET parameters again.
				return getDataFromURL(newUrl, nameValuePairs, sMethod, iRedirect + 1, headerField == null ? "" : headerField);
			}

			InputStream is = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String webPage = "";
			String data = "";
			// Lines are joined with \n, and the result is trimmed before return.
			while ((data = reader.readLine()) != null) {
				webPage += data + "\n";
			}
			xml = webPage.trim();
			logMessage(null, Log.DEBUG, "Response => " + xml.trim());
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			logMessage(null, Log.DEBUG, "Exception while getting response UnsupportedEncodingException : => " + e);
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
			logMessage(null, Log.DEBUG, "Exception while getting response ClientProtocolException : => " + e);
		}
		catch (IOException e) {
			e.printStackTrace();
			logMessage(null, Log.DEBUG, "Exception while getting response IOException : => " + e);
		}
		catch (Exception e) {
			e.printStackTrace();
			logMessage(null, Log.DEBUG, "Exception while getting response Exception : => " + e);

		}

		xml = xml.trim();
		return xml;
	}

	/**
	 * Sends a hand-written HTTP/1.1 GET over a plain socket on the scheme's default port. It reads
	 * until the server closes and returns the status line, headers and body, joined with CRLF. It
	 * returns "" or a partial result if something throws.
	 */
	private static String sGetRawURLData(String sURL) {
		String sOut = "";
		Socket socket = null;
		PrintWriter writer = null;
		BufferedReader reader = null;
		try {
			URL url = new URL(sURL);
			socket = new Socket(url.getHost(), url.getDefaultPort());

			writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));

			writer.println("GET /" + url.getPath() + " HTTP/1.1");
			writer.println("Host: " + url.getHost());
			writer.println("Accept: */*");
			writer.println("User-Agent: " + OzConsts.OZONE_UA);
			writer.println("");
			writer.flush();

			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				sOut += line + "\r\n";
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			logMessage(null, Log.DEBUG, "RAW Exception while getting response Exception : => " + e);
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException e) {
				}
			}

			if (writer != null) {
				writer.close();
			}
			if (socket != null) {
				try {
					socket.close();
				}
				catch (IOException e) {
				}
			}
		}
		return sOut;
	}

	/**
	 * URL-encodes each name and value as UTF-8 and joins them with &. For example, cc=+1 and
	 * username=a b give "cc=%2B1&username=a+b". An empty list gives "", and a null name or value
	 * throws a NullPointerException.
	 */
	public static String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (NameValuePair pair : params) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * Returns "" instead of null when the setting is absent.
	 */
	public static String getAndroidID(Context context) {
		String id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (id == null) {

			id = "";

		}
		return id;

	}

	/**
	 * Checks the permission for this app or for the process calling in.
	 */
	public static boolean checkPermissionGranted(String p, Context c) {
		return c.checkCallingOrSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Escapes every & as &amp;, but only when the text has no &amp; yet, e.g. "a&b" becomes
	 * "a&amp;b". It returns null when parsing fails, which getNodeValue then treats as empty.
	 */
	public Document getDomElement(String xml) {
		Document doc = null;
		if (xml.indexOf("&") > -1 && xml.indexOf("&amp;") == -1) {
			xml = xml.replace("&", "&amp;");
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Reject DTDs so a response cannot pull in external entities
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException e) {
			}

			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);
		}
		catch (ParserConfigurationException e) {
			return doc;
		}
		catch (SAXException e) {
			return doc;
		}
		catch (IOException e) {
			return doc;
		}
		return doc;
	}

	/**
	 * Reads the first direct text child of the first matching descendant, or "".
	 */
	public String getValue(Element item, String tagName) {

		NodeList node = item.getElementsByTagName(tagName);
		return getElementValue(node.item(0));
	}

	/**
	 * Unlike getCharacterDataFromElement, it skips non-text children until it finds a plain text
	 * node. CDATA is not counted as a text node here.
	 */
	public final String getElementValue(Node elem) {
		Node child;
		if (elem != null) {
			if (elem.hasChildNodes()) {
				for (child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child.getNodeType() == Node.TEXT_NODE) {
						return (child.getNodeValue());
					}
				}
			}
		}
		return ("");
	}

	/**
	 * Prefixes the message as "(ClassName:line) : message" with the caller of logMessage. Stack
	 * index 3 is taken to be that caller, after the stack-walk frames and this method. A null tag
	 * becomes OZONE_LOG and a null message becomes "".
	 */
	public static void logMessage(String tag ,int level, String message) {
		if (tag == null)
			tag = "OZONE_LOG";
		if (message == null)
			message = "";
		// Prefix the message with the caller's class name and line number
		String fullClassName = Thread.currentThread().getStackTrace()[3].getClassName();
		String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
		int lineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();
		message = "(" + className + ":" + lineNumber + ") : " + message;
		
		if (PRINT_LOG) {
			Log.println(level, tag, message);
		}
	}

	/**
	 * Does nothing while LOG_FILE_ENABLED is false, as it is initialized. Otherwise it appends one
	 * line to a file on a relative path and creates the file first when missing.
	 */
	public static void appendLog(String text) {
		if (LOG_FILE_ENABLED) {
			File logFile = new File("sdcard/venisolog.file");
			if (!logFile.exists()) {
				try {
					logFile.createNewFile();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				// BufferedWriter for performance, true to set append to file
				// flag
				BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
				buf.append(text);
				buf.newLine();
				buf.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns the shared list itself, which updateScanResults clears and refills in place.
	 */
	public static List<ScanResult> getScanResults() {
		return mScanResultList;
	}

	/**
	 * Keeps only scan results whose SSID passes checkIfOzoneSSID. If anything throws, the list is
	 * left with whatever was added before the error.
	 */
	public static void updateScanResults(Context context){
		try {
    		mScanResultList.clear();
    		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    		List<ScanResult> results = wifiManager.getScanResults();
    		for (ScanResult ap : results) {
    			if (OzoneAuth.checkIfOzoneSSID(ap.SSID)){
    				mScanResultList.add(ap);
    			}
    		}
    	}
    	catch (Exception e) {
    		
    	}
	}
}
