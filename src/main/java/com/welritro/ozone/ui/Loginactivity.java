/*
 * Handles email/password sign-in and password recovery on one screen that shares a single submit
 * button. In login mode the submit listener checks the inputs and runs RegAsyncTask, which posts a
 * signin request to OzoneAuth.mURL_REG. On success it stores the result in preferences and opens
 * MainActivity. The forgot-password link switches layouts and, through forgotPassword, swaps the
 * submit listener to a recovery form. That form runs ForgotAsynceTask, and closing its password
 * dialog swaps the listener back to login. The input fields (username, password1, uname, Sques1,
 * Sques2) are written on the UI thread before a task starts and are read by doInBackground.
 * sReplyPwd is written in the background and read afterwards.
 */
package com.welritro.ozone.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ozonewifi.app.R;
import com.welritro.ozone.controls.OzUser;
import com.welritro.ozone.controls.OzoneAuth;
import com.welritro.ozone.util.OzConsts;
import com.welritro.ozone.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;

public class Loginactivity extends ActionBarActivity{

	private static final Pattern EMAIL_PATTERN = Pattern.compile(
		    "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
		            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"
		);
	EditText user_name,password,name,ques1,ques2;
	Button submit;
	/**
	 * Set by whichever submit listener is active, then read by RegAsyncTask.doInBackground on its
	 * worker thread.
	 */
	String username="",password1="";
	LinearLayout email_layout,login_layout,forgot_layout;
	TextView forgot_password,txt_header;
	Context mContext;
	/**
	 * Recovery inputs, trimmed by the forgotPassword listener and sent by ForgotAsynceTask.
	 */
	String uname = null, Sques1 = null, Sques2 = null;
	boolean passwordType = false;
	/**
	 * Filled from the Password node in ForgotAsynceTask.doInBackground and read by onPostExecute
	 * and the dialog's close button.
	 */
	String sReplyPwd=null;
    String sCountryDialCode =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		// Copied into OzUser.mobile_cc, which both tasks later send as the "cc" parameter with a
		// "+" prefix.
		sCountryDialCode =Utils.GetCountryZipCode(this, null);
		OzUser.mobile_cc = sCountryDialCode;
		user_name=(EditText)findViewById(R.id.reg_name);
		password=(EditText)findViewById(R.id.reg_password);
		name = (EditText) findViewById(R.id.reg_name_for);
		ques1 = (EditText) findViewById(R.id.reg_recovery1);
		ques2 = (EditText) findViewById(R.id.reg_recovery2);

		submit=(Button)findViewById(R.id.submit_login);
		forgot_password=(TextView)findViewById(R.id.forgot_password);
		email_layout = (LinearLayout) findViewById(R.id.reg_email_layout_for);
		login_layout = (LinearLayout) findViewById(R.id.login_layout);
		forgot_layout = (LinearLayout) findViewById(R.id.forgot_password_layout);
		txt_header=(TextView)findViewById(R.id.header_text);
		// Application context, used for preference writes from RegAsyncTask's background thread.
		mContext = this.getApplicationContext();

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					username = user_name.getEditableText().toString();
					password1=password.getEditableText().toString();

					if (username.equals("") || (user_name.length() <= 0)) {
						showAlert("Enter valid user name");
					} else if (password1.equals("") || (password1.length() < 8)
							|| (password1.length() > 14)) {
						// Inclusive range: a 7-character password is rejected and a 14-character
						// one accepted.
						showAlert("Password should be atleast 8 to 14 characters");

					} else {
						// A new task is built on every click because an AsyncTask instance can be
						// executed only once.
						RegAsyncTask at = new RegAsyncTask();
						at.execute();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		forgot_password.setOnClickListener(new View.OnClickListener() {
			// Per-listener toggle: the first click uses state1, the second state2, and so on
			// alternately.
			private boolean stateChanged = true;

			@Override
			public void onClick(View v) {
				try {
					login_layout.setVisibility(View.GONE);
					forgot_layout.setVisibility(View.GONE);
					txt_header.setText("Password Retrival");
					email_layout.setVisibility(View.VISIBLE);
					// Replaces the login submit listener; login submission stays unavailable until
					// the recovered-password dialog is closed.
					forgotPassword();
					if (stateChanged) {
						forgot_password.setTextColor(getResources().getColor(R.color.state1));
					} else {
						forgot_password.setTextColor(getResources().getColor(R.color.state2));
					}
					stateChanged = !stateChanged;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});


	}
	public void forgotPassword() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uname = name.getText().toString().trim();
				Sques1 = ques1.getText().toString().trim();
				Sques2 = ques2.getText().toString().trim();

				// This branch is empty because validateName shows its own alert.
				if (uname.equals("") || !validateName(uname)) {
					// validateName already shows its own alert
				} else if (Sques1.equals("")) {
					showAlert("Mother's maiden name cannot be empty");
				} else if (Sques1.equals("") || (Sques2.length() != 8)
						|| !isNumeric(Sques2)) {
					showAlert("Please Provide Valid DOB");

				} else {

					ForgotAsynceTask at = new ForgotAsynceTask();
					at.execute();

				}
			}
		});
	}

	private void openMainAct() {
		Intent i = new Intent(getBaseContext(), MainActivity.class);
		startActivity(i);

		// finish removes this activity from the back stack.
		finish();
	}

	/**
	 * Returns whether the text matches EMAIL_PATTERN, alerting on empty or non-matching text; a
	 * match also stores it in OzUser.userEmail as a side effect.
	 */
	private boolean validateName(String email) {
		Boolean b = false;
		if (email.equals("")) {
			showAlert("Please provide valid email.");
		} else {
			Matcher m = EMAIL_PATTERN.matcher(email);

			b = m.matches();

			if (b) {
				OzUser.userEmail = email;
				b = true;
			} else {
				
				b = false;
				showAlert("Please provide valid email.");
			}
		}
		return b;

	}

	/**
	 * Uses Double.parseDouble, so "12345678" and also "1234.567" count as numeric.
	 */
	public boolean isNumeric(String str) {
		boolean b = false;
		try {
			Double.parseDouble(str);
			b = true;
		} catch (NumberFormatException nfe) {
			b = false;
		}
		return b;
	}

	public void showAlert(String msg) {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					Loginactivity.this);
			alertDialogBuilder.setTitle("Warning");
			alertDialogBuilder.setMessage(msg)
					.setCancelable(true)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();

								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * error starts as "Invalid Details" and is replaced by the server's lowercased Error node once
	 * a response is parsed.
	 */
	class RegAsyncTask extends AsyncTask<Boolean, Boolean, Boolean> {
		String  error="Invalid Details";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			List<NameValuePair> allparams = new ArrayList<NameValuePair>();
			allparams.add(new BasicNameValuePair("username", username));
			allparams.add(new BasicNameValuePair("password", password1));
			allparams.add(new BasicNameValuePair("usermac", OzUser.userMac));
			allparams.add(new BasicNameValuePair("mobileno", OzUser.mobileno));
			allparams.add(new BasicNameValuePair("q1ans", OzUser.recoveryOne));
			allparams.add(new BasicNameValuePair("q2ans", OzUser.recoveryTwo));
			allparams.add(new BasicNameValuePair("getotp", "1"));
			// The stored dial code is sent with a "+" prefix; the other OzUser values come from
			// state set elsewhere.
			allparams.add(new BasicNameValuePair("cc", "+" + OzUser.mobile_cc));
			allparams.add(new BasicNameValuePair("action", "signin"));



			String resp12 = null;

			String requrl = OzoneAuth.mURL_REG;
			// The typed credentials are copied into OzUser before the request so they can be saved
			// on success.
			OzUser.userEmail = username;
			OzUser.uPassword = password1;

			// The reply is parsed as XML, and its Message and Error nodes are trimmed and
			// lowercased with Locale.US before comparison.
			resp12 = OzoneAuth.getDataFromURL(requrl, allparams, "POST", 0, "");
			Document doc = OzoneAuth.getUtilobj(Loginactivity.this).getDomElement(
					resp12.trim());
			resp12 = OzoneAuth.getUtilobj().getNodeValue(doc, "Message").trim()
					.toLowerCase(Locale.US);
			error=OzoneAuth.getUtilobj().getNodeValue(doc, "Error").trim()
					.toLowerCase(Locale.US);

			// A "signin successful" message saves the credentials and sets the registered flag; an
			// "already registered" error sets only the flag; anything else stores "false", which
			// LoginFragment.onResume reads.
			if (resp12.trim().equalsIgnoreCase("signin Successful")) {
				Utils.SavePrefs(mContext,OzConsts.userName,OzUser.userEmail);
				Utils.SavePrefs(mContext,OzConsts.password,OzUser.uPassword);
				Utils.SavePrefs(getApplicationContext(),
						OzConsts.isRegisterd_server, "true");
				return true;
			}
			else if (error.trim().contains("already registered"))
			{
				Utils.SavePrefs(getApplicationContext(),
						OzConsts.isRegisterd_server, "true");
				return true;
			} else {
				Utils.SavePrefs(getApplicationContext(),
						OzConsts.isRegisterd_server, "false");
				return false;

			}
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// true opens MainActivity and closes this screen; false shows the lowercased server
			// error text.
			if (result) {
				openMainAct();

			} else {
				showAlert(error);
			}

		}

	}


	/**
	 * Posts the recovery answers to OzoneAuth.mURL_PASSWORD_RETRIVAL; success means the reply's
	 * Password node is non-empty, and the Message node is kept as the error text.
	 */
	class ForgotAsynceTask extends
			AsyncTask<Boolean, Boolean, Boolean> {

		String  error="";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			List<NameValuePair> allparams = new ArrayList<NameValuePair>();
			allparams.add(new BasicNameValuePair("username", uname));
			allparams.add(new BasicNameValuePair("q1ans", Sques1));
			allparams.add(new BasicNameValuePair("q2ans", Sques2));
			allparams.add(new BasicNameValuePair("mobileno", OzUser.mobileno));
			allparams.add(new BasicNameValuePair("cc", "+" + OzUser.mobile_cc));

			String resp = null;
			String requrl = OzoneAuth.mURL_PASSWORD_RETRIVAL;

			resp = OzoneAuth.getDataFromURL(requrl, allparams, "POST", 0, "");

			Document doc = OzoneAuth.getUtilobj(Loginactivity.this).getDomElement(
					resp.trim());
			resp = OzoneAuth.getUtilobj().getNodeValue(doc, "Password").trim();
			error=OzoneAuth.getUtilobj().getNodeValue(doc, "Message").trim()
					.toLowerCase(Locale.US);

			if (!resp.equals("")) {
				sReplyPwd=resp;
				return true;
			} else {
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Shows the returned password in a custom dialog; its close button copies the password
			// to the clipboard, restores the login layout and installs a login listener again.
			if (result && !sReplyPwd.equals("")){

				final Dialog dialog = new Dialog(Loginactivity.this);
				dialog.setContentView(R.layout.alert_forgot_password);
				dialog.setTitle("Login Password");
				TextView dialogTextContent = (TextView) dialog
						.findViewById(R.id.password);
				dialogTextContent.setText("Your Password is:  "+sReplyPwd);

				Button dialogCloseButton = (Button) dialog
						.findViewById(R.id.btn_yes);

				dialogCloseButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("password", sReplyPwd);
						clipboard.setPrimaryClip(clip);
						login_layout.setVisibility(View.VISIBLE);
						email_layout.setVisibility(View.GONE);
						forgot_layout.setVisibility(View.GONE);
						submit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
					username = user_name.getEditableText().toString();
					password1=password.getEditableText().toString();

					// This re-installed login listener rejects only an empty user name, unlike the
					// first listener, which also checks user_name's length.
					if (username.equals("")) {
						showAlert("Please enter User Name");
					} else if (password1.equals("") || (password1.length() < 8)
							|| (password1.length() > 14)) {
						showAlert("Password should be atleast 8 to 14 characters");

					} else {
						RegAsyncTask at = new RegAsyncTask();
						at.execute();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
					}
				});

				dialog.show();
			}else{
				// On failure the lowercased Message node from the response is shown.
				showAlert(error);
			}
		}
	}

	}
