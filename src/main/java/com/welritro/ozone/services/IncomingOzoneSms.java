/*
 * Receives incoming SMS broadcasts, pulls a numeric one-time code out of each message body and
 * passes it with the sender's address to the shared OzoneAuth object. Broadcasts are ignored when
 * OzoneAuth has no instance or the intent carries no extras.
 */
package com.welritro.ozone.services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.welritro.ozone.controls.OzUser;
import com.welritro.ozone.controls.OzoneAuth;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IncomingOzoneSms extends BroadcastReceiver {
	private String msg = "otp for ozone wifi access is";

	// Get the object of SmsManager
	final SmsManager sms = SmsManager.getDefault();
	private static String smsOTPRegex = "\\s+(\\d+)";
	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint("DefaultLocale")
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		OzoneAuth mOzObj = OzoneAuth.getUtilobj();
		if (mOzObj != null) {
			if (null != bundle) {
				try {
					
					// Each entry of the "pdus" extra is one raw PDU byte array, and a multipart
					// SMS arrives as several entries.
					Object[] pdusObj = (Object[]) bundle.get("pdus");

					for (int i = 0; i < pdusObj.length; i++) {

						SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
														
						String senderNum = currentMessage.getDisplayOriginatingAddress();

						String message = currentMessage.getDisplayMessageBody();
						
						// Lower-casing the body and removing hyphens lets a code written as 12-34
						// be read as 1234.
						message = message.toLowerCase(Locale.US);
						message = message.replace("-", "");

						Toast.makeText(context,"Sms message: "+OzUser.OTP, Toast.LENGTH_LONG).show();
						
						// This is null when the body has no digits preceded by whitespace, and
						// updateSMS is still called with that null.
						String sOTP = getOTPFromSMS(message);
						
						mOzObj.updateSMS(senderNum, sOTP);
						
					}
				}
				catch (Exception e) {
					OzoneAuth.logMessage(null,Log.DEBUG, "Exception while getting SMS => " + e);
				}
			}
		}
	}// end onReceive method

	/**
	 * Returns the first run of digits that follows at least one whitespace character, or null if
	 * there is none. For example, "otp is 4821." gives "4821", while digits at the very start of
	 * the text are not matched.
	 */
	public static String getOTPFromSMS(String sms) {
		Pattern p = Pattern.compile(smsOTPRegex);
		
		Matcher m = p.matcher(sms);
		String otp = null;
		if (m.find()) {
			otp = m.group(1).trim();
		}

		return otp;
	}
}// end class
