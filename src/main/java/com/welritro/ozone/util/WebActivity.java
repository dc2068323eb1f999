/*
 * Opens the page as ActWebV does, then starts OzoneAuth's bill status check. Each result is
 * handled on the UI thread: codes 114 and 115 show their payload as a toast, and 114 also starts
 * the billing login and closes this screen.
 */
package com.welritro.ozone.util;

import android.os.Bundle;
import android.widget.Toast;

import com.welritro.ozone.controls.OzSDKListener;
import com.welritro.ozone.controls.OzoneAuth;
import com.welritro.ozone.ui.ActWebV;

/**
 * The payment page; polls the bill status and logs in once the bill is paid.
 */
public class WebActivity extends ActWebV {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OzoneAuth.getUtilobj().checkBillStatus(new OzSDKListener.OnDoActionListener() {
			@Override
			public void onAction(final int which, final Object args) {
				// The toast and finish need the UI thread, and the callback is not assumed to
				// arrive on it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (which == 114 || which == 115)
							Toast.makeText(WebActivity.this, String.valueOf(args), Toast.LENGTH_LONG).show();
						if (which == 114) {
							OzoneAuth.getUtilobj().startBillingLogin();
							finish();
						}
					}
				});
			}
		});
	}
}
