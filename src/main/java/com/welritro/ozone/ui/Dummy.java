/*
 * Shows the login fragment layout under a non-cancelable spinner dialog reading "Please wait...";
 * nothing in this class dismisses it, so the screen stays blocked while the activity runs.
 */
package com.welritro.ozone.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ozonewifi.app.R;

public class Dummy extends Activity {

	private ProgressDialog progressBar;
	private ProgressBar pb;
	private FrameLayout frameLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_layout_login);
	       
		progressBar = new ProgressDialog(this);
		progressBar.setCancelable(false);
		progressBar.setMessage("Please wait...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();
		
	}
	
	
}
