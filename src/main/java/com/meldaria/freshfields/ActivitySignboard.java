/*
 * Shows one post's signboard image in a WebView, with the post's name as the title; both come from
 * the "activity:signboard" and "activity:name" extras that ActivityPost puts on the intent.
 * onCreate sets up the WebView, runs findViews and setListeners, then loads a small HTML page
 * whose only content is an img tag for the signboard. The bottom buttons jump to other sections,
 * and the left header button closes this screen. onDestroy runs clearCacheFolder on dir and then
 * destroys the WebView.
 */
package com.meldaria.freshfields;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

public class ActivitySignboard extends Activity {
	private Button btn_facility, btn_activity, btn_viewpoint,
			btn_reservation, btn_activity_back;
	private TextView txt_title;
	public WebView mWebView = null;
	/**
	 * Build.VERSION.SDK holds the API level as a string, so it is parsed once for the numeric
	 * check in onDestroy.
	 */
	private static final int API_LEVEL = Integer.parseInt(Build.VERSION.SDK);
	File dir = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		// Keeps the display awake while this screen is showing.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient());
		// 啟用JavaScript及plugin
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginsEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// 設定自適應網頁(單一欄位)
		mWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		findViews();
		setListeners();
		// getExtras must not be null here, and ActivityPost always sets extras when it starts this
		// screen; String.valueOf turns a missing value into the text "null".
		String signboard = String.valueOf(getIntent().getExtras().getString("activity:signboard"));
		mWebView
				.loadData(
						"<html><body leftmargin='0' topmargin='0'><img src='"+TextUtils.htmlEncode(signboard)+"'/></body></html>",
						"text/html", "utf-8");
		mWebView.getSettings().setBuiltInZoomControls(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (API_LEVEL >= 11)
			mWebView.setVisibility(WebView.GONE);
		// clearCacheFolder returns 0 at once when dir is null.
		clearCacheFolder(dir,0);
		dir = null;
		mWebView.destroy();
	}

	/**
	 * Deletes the contents of dir recursively, but not dir itself, and returns the number of files
	 * and folders removed. A folder can only be deleted once it is empty, so its children go
	 * first. For example, a file a and a folder b holding c give c, then b, then a, for a count of
	 * 3; the order follows listFiles.
	 */
	private int clearCacheFolder(final File dir, final int numDays) {
		int deletedFiles = 0;
		if (dir!= null && dir.isDirectory()) {
			try {
				for (File child:dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}
					if (child.delete()) {
						deletedFiles++;
					}
				}
			}
			catch(Exception e) {
				Log.d("tag", String.format("Failed to clean the cache, error %s", e.getMessage()));
			}
		}
		return deletedFiles;
	}
	
	private void findViews() {
		//put title bar
		txt_title = (TextView) findViewById(R.id.header_title);
		Bundle bundleAct = getIntent().getExtras();
		txt_title.setText(String.valueOf(bundleAct.getString("activity:name")));
		//put buttons together
		btn_facility = (Button) findViewById(R.id.btn_facility);
		btn_activity = (Button) findViewById(R.id.btn_activity);
		btn_viewpoint = (Button) findViewById(R.id.btn_viewpoint);
		btn_reservation = (Button) findViewById(R.id.btn_reservation);
		btn_activity_back = (Button) findViewById(R.id.header_btn_left);
		
		gradientDrawable();
	}

	/**
	 * btn_activity gets no listener because it is the tab highlighted in gradientDrawable.
	 */
	private void setListeners() {
		btn_facility.setOnClickListener(btnClickAction);
		btn_viewpoint.setOnClickListener(btnClickAction);
		btn_reservation.setOnClickListener(btnClickAction);
		btn_activity_back.setOnClickListener(btnClickAction);
	}

	private void gradientDrawable() {
		View t = findViewById(R.id.header);
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF616261,
						0xFF131313 });
		gd.setCornerRadius(0f);
		t.setBackgroundDrawable(gd);
		GradientDrawable gr = new GradientDrawable(
		GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				0xFF616261, 0xFF131313 });
		gr.setCornerRadius(0f);
		btn_activity.setBackgroundDrawable(gr);
		Drawable dr = getResources().getDrawable(R.drawable.activity);
		dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
		btn_activity.setCompoundDrawables(null, dr, null, null);
	}

	private View.OnClickListener btnClickAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_facility:
				intent.setClass(ActivitySignboard.this, FacilityCategory.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.btn_viewpoint:
				intent.setClass(ActivitySignboard.this, ViewPoint.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.btn_reservation:
				intent.setClass(ActivitySignboard.this, Reservation.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			// Closing this screen goes back to ActivityPost, which started it without flags and so
			// stays beneath it.
			case R.id.header_btn_left:
				finish();
				break;
			}
		}
	};
}
