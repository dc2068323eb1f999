package com.welritro.ozone.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welritro.ozone.util.OzConsts;

/**
 * A page in a WebView: the one in the extra "url", posted the form data in the extra "postdata" when there is
 * one, else the apps page ("Download apps").
 */
public class ActWebV extends ActionBarActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks inside this view instead of opening a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String sUrl = getIntent().getStringExtra("url");
		String sPostData = getIntent().getStringExtra("postdata");
		// postdata takes precedence over url and is posted to url, so url must be set with it.
		// With neither extra, the apps page loads.
		if (sPostData != null)
			webView.postUrl(sUrl, sPostData.getBytes());
		else
			webView.loadUrl(sUrl != null ? sUrl : OzConsts.APPS_URL);
	}
}
