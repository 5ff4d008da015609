/*
 * Shows the resort's online booking page in a full-screen WebView, framed by the app's shared
 * header and bottom bar, whose buttons jump to the facility, activity and viewpoint screens.
 * onCreate loads the page first, then finds the views, marks the reservation tab as selected and
 * wires the buttons. When the screen is destroyed, the app cache folder is emptied recursively
 * before the WebView is torn down.
 */
package com.meldaria.freshfields;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

public class Reservation extends Activity {	
    /**
     * Build.VERSION.SDK is a string, so it is parsed once when the class loads; onDestroy compares
     * it with 11.
     */
    private static final int API_LEVEL = Integer.parseInt(Build.VERSION.SDK);
	public WebView mWebView = null;
    private TextView txt_title = null;
    private Button btn_facility, btn_activity, btn_viewpoint, btn_reservation, btn_activity_back;
    File dir = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since a window feature cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// the cache folder that onDestroy empties
		dir = getCacheDir();
	    String url = "https://booking.hotel.example/resort/";
		
		mWebView = (WebView)findViewById(R.id.webview);
		mWebView.setWebChromeClient(new WebChromeClient());
		// A plain WebViewClient keeps pages the site links to inside this WebView instead of
		// handing them to an outside browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginsEnabled(true);
		try {
			mWebView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mWebView.getSettings().setBuiltInZoomControls(true);
		findViews();
		setListeners();
	}
	  
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (API_LEVEL >= 11) {
			mWebView.setVisibility(View.GONE);
		}
		clearCacheFolder(dir, 0);
		dir = null;
		mWebView.destroy();
	}
	
	/**
	 * Deletes everything under dir depth first and returns how many entries went, subfolders
	 * included. A subfolder's children are removed by the recursive call before child.delete()
	 * runs, because a non-empty folder cannot be deleted. Example: one file plus a folder holding
	 * two files gives 2 from the recursion, 1 for the folder and 1 for the file, so 4. Any
	 * exception, such as listFiles returning null on an I/O error, is logged and ends the loop,
	 * returning the count so far.
	 */
	private int clearCacheFolder(File dir, int numDays) {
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
        txt_title = (TextView) findViewById(R.id.header_title);
        txt_title.setText(getResources().getString(R.string.title_reservation));
        btn_facility = (Button) findViewById(R.id.btn_facility);
        btn_activity = (Button) findViewById(R.id.btn_activity);
        btn_viewpoint = (Button) findViewById(R.id.btn_viewpoint);
        btn_reservation = (Button) findViewById(R.id.btn_reservation);
        // The header's left button is hidden here even though setListeners still gives it a
        // handler.
        btn_activity_back = (Button) findViewById(R.id.header_btn_left);
        btn_activity_back.setEnabled(true);
        btn_activity_back.setVisibility(View.GONE);
        gradientDrawable();
    }
	
    private void setListeners() {
        btn_activity.setOnClickListener(btnClickAction);
        btn_facility.setOnClickListener(btnClickAction);
        btn_viewpoint.setOnClickListener(btnClickAction);
        btn_activity_back.setOnClickListener(btnClickAction);
    }
    
    /**
     * Paints the header and the reservation button with the same vertical gradient so this tab
     * looks selected, and sets the reservation icon above the button text. setBounds is needed
     * because setCompoundDrawables draws with the drawable's existing bounds.
     */
    private void gradientDrawable() {
        View layout = findViewById(R.id.header);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFF616261, 0xFF131313});
        gd.setCornerRadius(0f);
        layout.setBackgroundDrawable(gd);
        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFF616261, 0xFF131313});
        gd.setCornerRadius(0f);
        btn_reservation.setBackgroundDrawable(gd);
        Drawable dr = getResources().getDrawable(R.drawable.reservation);
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        btn_reservation.setCompoundDrawables(null, dr, null, null);
    }
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of the target screen by finishing
	 * the screens above it, instead of stacking a new copy on each tap.
	 */
	private View.OnClickListener btnClickAction = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch(v.getId()) {
			case R.id.btn_facility:
				intent.setClass(Reservation.this, FacilityCategory.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.btn_activity:
				intent.setClass(Reservation.this, ActivityPost.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.btn_viewpoint:
				intent.setClass(Reservation.this, ViewPoint.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.header_btn_left:
				finish();
				break;
			}
		}
	};
}
