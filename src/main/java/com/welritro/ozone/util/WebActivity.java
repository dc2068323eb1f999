package com.welritro.ozone.util;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welritro.ozone.controls.OzSDKListener;
import com.welritro.ozone.controls.OzoneAuth;

/**
 * The payment page; polls the bill status and logs in once the bill is paid.
 */
public class WebActivity extends ActionBarActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));

		OzoneAuth.getUtilobj().checkBillStatus(new OzSDKListener.OnDoActionListener() {
			@Override
			public void onAction(final int which, final Object args) {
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
