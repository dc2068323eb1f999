/*
 * Runs sign-up in up to three stages, chosen in onCreate from OzUser's static fields. With no
 * mobile number it asks only for a ten-digit number, saves it and opens MainActivity. With a
 * number but no email it collects email, password, gender and two recovery answers. With both set
 * it offers to request an OTP. RegAsyncTask posts the profile to OzoneAuth.mURL_REG to get a code
 * and shows the OTP layout. setBtnListeners then makes submit send the typed code through
 * OTPCheckAsyncTask. Both tasks parse the XML reply, store the outcome under
 * OzConsts.isRegisterd_server and open MainActivity on success.
 */
package com.welritro.ozone.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ozonewifi.app.R;
import com.welritro.ozone.controls.OzUser;
import com.welritro.ozone.controls.OzoneAuth;
import com.welritro.ozone.util.OzConsts;
import com.welritro.ozone.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;

public class ActUserRegistration extends ActionBarActivity {

	private EditText edit_email, edit_password, edit_mobile;
	private EditText edit_reg_recovery_q1, edit_reg_recovery_q2;
	private RadioGroup grp_gender;
	private RadioButton gender;
	private TextView submit;
	private int currentYear;
	/**
	 * Code from Utils.GetCountryZipCode; validateNumber requires it to be 1 to 3 characters long.
	 */
	private String sCountryDialCode = "";
	/**
	 * Code the user types on the OTP screen; stays null until the first submit there.
	 */
	private String regOTP = null;
	//this checks for the email type
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
					+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
	private static ProgressDialog barProgressDialog;
	private int selectedDay=1; 
	private int selectedMon =1;
	private int selectedYear=1995;
	/**
	 * Last recovery answers read from the form, also copied into OzUser.recoveryOne and
	 * recoveryTwo.
	 */
	String recovery1="";
	String recovery2="";
	String server_opp = "";
	public boolean OTPResponse = false;
	
	//Variables for OTP Screen display	
	LinearLayout email_layout, mobile_layout, otp_layout;
	/**
	 * OTP entry field and resend link live inside otp_layout and get their listeners from
	 * setBtnListeners.
	 */
	EditText reg_otp;	
	TextView resend_otp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_registration_layout);

		// Stored in OzUser.mobile_cc before any branch runs, so both async tasks can send it as
		// the cc parameter.
		sCountryDialCode = Utils.GetCountryZipCode(this, null);
		OzUser.mobile_cc = sCountryDialCode;
		
		LinearLayout reg_main_layout = (LinearLayout) findViewById(R.id.reg_main_layout);
		
		email_layout = (LinearLayout)findViewById(R.id.reg_email_layout);
		mobile_layout = (LinearLayout)findViewById(R.id.reg_mobile_layout);
		
		otp_layout = (LinearLayout)findViewById(R.id.reg_otp_layout);
		resend_otp = (TextView)findViewById(R.id.otp_resend);
		reg_otp = (EditText)findViewById(R.id.reg_otp);		
		
		// Branches are tested in order, so a stored number with an empty email reaches the email
		// form, and the OTP dialog appears only when both are set.
		if(OzUser.mobileno.equals(""))
		{
			
			// Centers the whole form in its parent for the short mobile-only stage.
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					p.gravity = Gravity.CENTER;
			reg_main_layout.setLayoutParams(p);	
					
			email_layout.setVisibility(View.GONE);	
			mobile_layout.setVisibility(View.VISIBLE);
			
			edit_mobile = (EditText) findViewById(R.id.reg_mobile_no);
			submit = (TextView) findViewById(R.id.submit_register);
			submit.setText("SUBMIT");
			
			sCountryDialCode = Utils.GetCountryZipCode(this, null);
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String number = edit_mobile.getEditableText().toString();
					number = number.trim();
					
					// Only lengths are checked, not digits: code "44" with "9876543210" passes,
					// while a 9-character number shows an alert and stays here. On success the
					// profile is saved and MainActivity opens directly, with no OTP step.
					if (validateNumber(sCountryDialCode, number)) {
						OzUser.mobileno = number;
						saveUserData();
						openMainAct();
					}
				}
			});
		}
		
		else if (OzUser.userEmail.equals(""))
		{
					
			email_layout.setVisibility(View.VISIBLE);
			mobile_layout.setVisibility(View.GONE);
		
					
			currentYear = Calendar.getInstance().get(Calendar.YEAR);
			
			edit_email = (EditText) findViewById(R.id.reg_name);
			edit_password = (EditText) findViewById(R.id.reg_password);
			
			TextView reg_recoveryhead = (TextView) findViewById(R.id.reg_recoveryhead);
			SpannableString content = new SpannableString("Password Recovery Questions :");
			content.setSpan(new UnderlineSpan(), 0, "Password Recovery Questions :".length(), 0);
			reg_recoveryhead.setText(content);
			
			edit_reg_recovery_q1 = (EditText) findViewById(R.id.reg_recovery1);
			edit_reg_recovery_q2 = (EditText) findViewById(R.id.reg_recovery2);
			grp_gender = (RadioGroup) findViewById(R.id.reg_grp_gender);

			submit = (TextView) findViewById(R.id.submit_register);
			sCountryDialCode = Utils.GetCountryZipCode(this, null);
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checked radio button's label becomes the stored gender.
					int selectedId = grp_gender.getCheckedRadioButtonId();
					gender = (RadioButton) findViewById(selectedId);
					OzUser.uGender = gender.getText().toString();
					String email = edit_email.getEditableText().toString();
					String passwrd = edit_password.getEditableText().toString();
					recovery1 = edit_reg_recovery_q1.getEditableText().toString();
					recovery2 = edit_reg_recovery_q2.getEditableText().toString();
					OzUser.recoveryOne = recovery1;
					OzUser.recoveryTwo = recovery2;
					
					// Checks run in order and stop at the first failure, each with its own alert:
					// email format, password length 8 to 14, a non-empty first answer, then an
					// 8-character numeric second answer such as "01011995".
					if (validateName(email)) {
						
						if (passwrd.equals("") || passwrd.length() < 8 || passwrd.length() > 14)
						{
							showAlert("Password should be atleast 8 to 14 characters");
						}
						
						else
						{
							OzUser.uPassword = passwrd;
							
							if (recovery1.equals("")) {							
								showAlert("Mother's maiden name cannot be empty");
							}
							else if (recovery2.equals("") || recovery2.length() != 8	|| !isNumeric(recovery2)) {							
								showAlert("Please Provide Valid DOB");
							} 
						
							else
							{
							
							// The whole 8-character second answer is stored as yearOfBirth.
							OzUser.yearOfBirth = recovery2;		
							// Listeners are swapped before the request so the same submit button
							// now checks the OTP; the profile is saved first so it persists even
							// if the app closes during the request.
							setBtnListeners();					
							saveUserData();
							
							// Requests an OTP; its onPreExecute switches the screen to the OTP
							// layout.
							RegAsyncTask regTask = new RegAsyncTask();
							regTask.execute();
							
							}
						}
					
						
					}
				}
			});
		}
		else if (!OzUser.mobileno.equals("") && !OzUser.userEmail.equals(""))
		{
			
			// Not cancelable, so the user must choose: OK requests a new OTP, Cancel closes this
			// screen.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("OTP Validation");
			alertDialogBuilder
					.setMessage(
							"Your Account is not verified, Click OK to verify.")
					.setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									RegAsyncTask regTask = new RegAsyncTask();									
									regTask.execute();
									dialog.dismiss();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									// close the dialog box and leave the screen
									dialog.dismiss();
									ActUserRegistration.this.finish();
								}
							});

			// create an alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			
			// The OTP layout is shown at once behind the dialog, so after OK the user can type the
			// code that arrives.
			submit = (TextView) findViewById(R.id.submit_register);
			
			mobile_layout.setVisibility(View.GONE);
			email_layout.setVisibility(View.GONE);
			otp_layout.setVisibility(View.VISIBLE);
			submit.setText("Send");
			
			setBtnListeners();
			
		}
		
		
	}
	
	/**
	 * Puts the screen into OTP mode: resend requests another code through RegAsyncTask, and
	 * submit, replacing any earlier listener, sends the typed code through OTPCheckAsyncTask.
	 * submit, resend_otp and reg_otp must already be looked up.
	 */
	private void setBtnListeners()
	{
		
		resend_otp.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				RegAsyncTask reg1 = new RegAsyncTask();
				reg1.execute();
				
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				regOTP = reg_otp.getText().toString();
				
				// An empty code shows an alert instead of starting a server request.
				if (regOTP == null || regOTP.equals(""))
				{
					showAlert("Please Enter  OTP");
				}
				else{
				OTPCheckAsyncTask task = new OTPCheckAsyncTask();
				task.execute();
				}
			}
		});
		
	}
	
	
	/**
	 * Accepts anything Double.parseDouble accepts, so signs, a decimal point or an exponent also
	 * pass; "19950101" gives true, "01/01/95" gives false.
	 */
	public boolean isNumeric(String str)
	{
	    try
	    {
	      Double.parseDouble(str);
	    }
	    catch(NumberFormatException nfe)
	    {
	      return false;
	    }
	    return true;
	}
	
	
	/**
	 * Recolors the picker through reflection on its private mSelectorWheelPaint field and its
	 * EditText child. Returns true at the first EditText child where this succeeds, or false if
	 * there is none or the field cannot be reached.
	 */
	public static boolean setNumberPickerTextColor(NumberPicker numberPicker,
			int color) {
		final int count = numberPicker.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = numberPicker.getChildAt(i);
			if (child instanceof EditText) {
				try {
					final Field selectorWheelPaintField = numberPicker.getClass()
							.getDeclaredField("mSelectorWheelPaint");
					selectorWheelPaintField.setAccessible(true);
					((Paint) selectorWheelPaintField.get(numberPicker))
							.setColor(color);
					((EditText) child).setTextColor(color);
					numberPicker.invalidate();
					return true;
				} catch (NoSuchFieldException e) {
				} catch (IllegalAccessException e) {
				} catch (IllegalArgumentException e) {
				}
			}
		}
		return false;
	}	

	/**
	 * Writes the OzUser profile under the same keys ActSplash reads at start; the country code and
	 * MAC are not written here.
	 */
	private void saveUserData()
	{
		Utils.SavePrefs(this, OzConsts.userName, OzUser.userEmail);
		Utils.SavePrefs(this, OzConsts.password, OzUser.uPassword);
		Utils.SavePrefs(this, OzConsts.uGender, OzUser.uGender);
		Utils.SavePrefs(this, OzConsts.yearOfBirth, OzUser.yearOfBirth);
		Utils.SavePrefs(this, OzConsts.msisdn, OzUser.mobileno);
		Utils.SavePrefs(this, OzConsts.recovery1, OzUser.recoveryOne);
		Utils.SavePrefs(this, OzConsts.recovery2, OzUser.recoveryTwo);
	}

	/**
	 * Finishing this activity keeps the back button from returning to registration.
	 */
	private void openMainAct() {
		Intent i = new Intent(getBaseContext(), MainActivity.class);
		startActivity(i);
		ActUserRegistration.this.finish();
	}

	/**
	 * Besides validating, stores a matching address in OzUser.userEmail; empty and non-matching
	 * input both show the same alert and return false.
	 */
	private boolean validateName(String email) {
		boolean returnValue = false;
		if (email.equals("")) {
			showAlert("Please provide valid email.");
		} else {
			Matcher matcher = EMAIL_PATTERN.matcher(email);
			boolean res = matcher.matches();
			if (res) {
				OzUser.userEmail  = email;
				returnValue = true;
			} else {
				showAlert("Please provide valid email.");
				
			}
		}
		return returnValue;
	}

	/**
	 * An empty code or one longer than 3 characters fails first; otherwise the number must be
	 * exactly 10 characters.
	 */
	private boolean validateNumber(String cc, String no) {
		String msg ="";
		if (cc.length() == 0 || cc.length() > 3)
				msg = "Please provide valid country code";
		else
			{
				if (no.length() > 10 || no.length() < 10)
					msg = "Please provide valid mobile number";
				else
					return true;
			}
		showAlert(msg);
		return false;
	}

	/**
	 * Cancelable one-button warning; it only informs and changes no state.
	 */
	public void showAlert(String msg) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);

		alertDialogBuilder.setTitle("Warning");
		alertDialogBuilder.setMessage(msg).setCancelable(true)
				.setPositiveButton("Ok",

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
		
						dialog.dismiss();
					}

				});

		// create an alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Sends the typed OTP with the full profile to the same URL as RegAsyncTask, but with cc
	 * lacking the "+" prefix and without getotp or action.
	 */
	class OTPCheckAsyncTask extends AsyncTask<Boolean, Boolean, Boolean>
	{		
			
		ProgressDialog progressBar;
		
		@Override
	  	protected void onPreExecute() {
			
			// The non-cancelable dialog blocks input until onPostExecute dismisses it.
			progressBar = new ProgressDialog(ActUserRegistration.this);
			progressBar.setCancelable(false);
			progressBar.setMessage("Please wait...");
			progressBar.show();
	  	}
	  	
	  	@Override
	  	protected Boolean doInBackground(Boolean... params) {
	  	
			List<NameValuePair> allparams = new ArrayList<NameValuePair>();
			allparams.add(new BasicNameValuePair("username", OzUser.userEmail));
			allparams.add(new BasicNameValuePair("password", OzUser.uPassword));
			allparams.add(new BasicNameValuePair("usermac", OzUser.userMac));
			allparams.add(new BasicNameValuePair("mobileno", OzUser.mobileno));
			allparams.add(new BasicNameValuePair("q1ans", OzUser.recoveryOne));
			allparams.add(new BasicNameValuePair("q2ans", OzUser.recoveryTwo));
			allparams.add(new BasicNameValuePair("otp", regOTP));
			allparams.add(new BasicNameValuePair("cc", OzUser.mobile_cc));
	  	
			String resp12 = "";
			String requrl = OzoneAuth.mURL_REG;
			resp12 = OzoneAuth.getDataFromURL(requrl, allparams, "POST", 0,
			"");	
			
			// Message and Error are lowercased first, so an Error text "User Already Registered"
			// still matches the check below.
			Document doc = OzoneAuth.getUtilobj().getDomElement(resp12.trim());
			resp12 = OzoneAuth.getUtilobj().getNodeValue(doc, "Message").trim().toLowerCase(Locale.US);
			String error = OzoneAuth.getUtilobj().getNodeValue(doc, "Error").trim().toLowerCase(Locale.US);
			
			// A reply saying the user is already registered also counts as success; every other
			// reply stores "false".
			if(resp12.trim().equalsIgnoreCase("Registration Successful"))
				 {
					Utils.SavePrefs(getApplicationContext(), OzConsts.isRegisterd_server, "true");
					return true;
				 }
			 else if(error.trim().contains("already registered"))
			 {
				Utils.SavePrefs(getApplicationContext(), OzConsts.isRegisterd_server, "true");
				return true;
			 }
			 else 
			 {
				Utils.SavePrefs(getApplicationContext(), OzConsts.isRegisterd_server, "false");
				return false;
			 }
	    }//end of doInBackground
		
	  	@Override
	  	protected void onPostExecute(Boolean result) {
	  		
	  		 progressBar.dismiss();
			
			 // On failure the user stays on the OTP screen with an alert and can retry or resend.
			 if (result) {
				 openMainAct();
			 } 
			 else {
				
				showAlert("Please enter valid OTP");
	  		}
	  	}// end of onPostExecute
		
	}
	
/**
 * Requests an OTP for the stored profile and judges the reply by the same Message and Error rules
 * as OTPCheckAsyncTask.
 */
class RegAsyncTask extends AsyncTask<Boolean, Boolean, Boolean> {		
		
		
		
		@Override
	  	protected void onPreExecute() {
			
			// Switches to the OTP layout before the request so the code can be entered while it is
			// sent.
			mobile_layout.setVisibility(View.GONE);
			email_layout.setVisibility(View.GONE);
			otp_layout.setVisibility(View.VISIBLE);
			submit.setText("Send");
		  		
	  	}
	  	
	  	@Override
	  	protected Boolean doInBackground(Boolean... params) {
	  		
				List<NameValuePair> allparams = new ArrayList<NameValuePair>();
				allparams.add(new BasicNameValuePair("username", OzUser.userEmail));
				allparams.add(new BasicNameValuePair("password", OzUser.uPassword));
				allparams.add(new BasicNameValuePair("usermac", OzUser.userMac));
				allparams.add(new BasicNameValuePair("mobileno", OzUser.mobileno));
				allparams.add(new BasicNameValuePair("q1ans", OzUser.recoveryOne));
				allparams.add(new BasicNameValuePair("q2ans", OzUser.recoveryTwo));
				// getotp=1 and action=signup ask the server for a code; cc is sent with a leading
				// "+".
				allparams.add(new BasicNameValuePair("getotp", "1"));
				allparams.add(new BasicNameValuePair("cc", "+" + OzUser.mobile_cc));
				allparams.add(new BasicNameValuePair("action", "signup"));
		  	
				String resp12 = "";
				String requrl = OzoneAuth.mURL_REG;
				resp12 = OzoneAuth.getDataFromURL(requrl, allparams, "POST", 0,
				"");	
				
				// getUtilobj is given this activity on the first call; the two later calls use the
				// no-argument form.
				Document doc = OzoneAuth.getUtilobj(ActUserRegistration.this).getDomElement(resp12.trim());
				resp12 = OzoneAuth.getUtilobj().getNodeValue(doc, "Message").trim().toLowerCase(Locale.US);
				String error = OzoneAuth.getUtilobj().getNodeValue(doc, "Error").trim().toLowerCase(Locale.US);
				
				if(resp12.trim().equalsIgnoreCase("Registration Successful"))
					 {
						Utils.SavePrefs(getApplicationContext(), OzConsts.isRegisterd_server, "true");
						return true;
					 }
				 else if(error.trim().contains("already registered"))
				 {
					Utils.SavePrefs(getApplicationContext(), OzConsts.isRegisterd_server, "true");
					return true;
				 }
				 else 
				 {
					Utils.SavePrefs(getApplicationContext(), OzConsts.isRegisterd_server, "false");
					return false;
				 }
				

	    }//end of doInBackground
		
	  	@Override
	  	protected void onPostExecute(Boolean result) {
	  		
	  		 
			
			 // On success the user goes straight to MainActivity; on failure no alert is shown and
			 // the OTP screen stays.
			 if (result) {
				 openMainAct();
			 } 
	  	}// end of onPostExecute
		
	}
	
	

}
