// Stand-in for the phone's browser engine: Robolectric's WebView loads nothing, so this shadow (named in
// robolectric.properties) also requests each URL given to loadUrl, following redirects, and posts the form data
// given to postUrl, as a browser would.
package com.welritro.ozone.host;

import android.webkit.WebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class BrowserWebView extends ShadowWebView {

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		request(url, null);
	}

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		super.loadUrl(url);
		request(url, postData);
	}

	/**
	 * This only fetches the page and throws the body away: nothing is rendered and no script runs,
	 * unlike a real WebView.
	 */
	private static void request(String url, byte[] postData) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (postData != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(postData);
				}
			}
			try (InputStream in = conn.getInputStream()) {
				in.readAllBytes();
			}
		}
		catch (Exception e) {
			System.out.println("WebView could not load " + url + ": " + e);
		}
	}
}
