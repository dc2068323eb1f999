// Stand-in for the phone's browser engine: Robolectric's WebView loads nothing, so this shadow (named in
// robolectric.properties) also requests each URL given to loadUrl, following redirects, as a browser would.
package com.welritro.ozone.host;

import android.webkit.WebView;

import java.io.InputStream;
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
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try (InputStream in = conn.getInputStream()) {
				in.readAllBytes();
			}
		}
		catch (Exception e) {
			System.out.println("WebView could not load " + url + ": " + e);
		}
	}
}
