/*
 * Opens a full-screen WebView with JavaScript and plugins turned on and loads the URL that the
 * starting intent carries under "youtube:url".
 */
package com.meldaria.freshfields;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays the video whose URL FacilityDescription passes as "youtube:url", in a WebView.
 */
public class YouTubeVideoPlayer extends Activity {
	public WebView mWebView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.youtube_player);
		mWebView = (WebView) findViewById(R.id.webview);
		// Both clients are set, so pages and links load inside this WebView and not in another
		// app.
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginsEnabled(true);
		// The starting intent must carry extras holding "youtube:url"; the URL is loaded as given.
		mWebView.loadUrl(getIntent().getExtras().getString("youtube:url"));
	}
}
