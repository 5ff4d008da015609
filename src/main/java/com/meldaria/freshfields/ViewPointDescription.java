/*
 * Shows one view point's details. onCreate starts a background thread that reads the id and name
 * from the intent extras and fetches the record through FfQuery. It then posts showFfInfo to the
 * UI thread, which fills the heading and body, stores the coordinates on the map image and builds
 * a gallery of up to three thumbnails. A progress dialog covers the screen until showFfInfo ends.
 * Tapping the map opens maps directions from the last known location, and the bottom buttons
 * switch to other screens.
 */
package com.meldaria.freshfields;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * The four LocationListener callbacks at the end are empty; location is read only through
 * getLastKnownLocation when the map is tapped.
 */
public class ViewPointDescription extends Activity implements LocationListener {

	/**
	 * Besides showing the map icon, this view carries the destination coordinates in its tag, set
	 * by showFfInfo and read by ivClickAction.
	 */
	private ImageView map;
	private LocationManager mgr;
	/** main GUI */
	private Gallery gallery;
	/** main GUI */
	private TextView content_body;
	/** main GUI */
	private TextView content_head;
	/** header bar GUI */
	private Button btn_activity_back;
	/** functions bar GUI */
	private Button btn_facility;
	/** functions bar GUI */
	private Button btn_reservation;
	/** functions bar GUI */
	private Button btn_activity;
	/** functions bar GUI */
	private Button btn_viewpoint;
	/** header title */
	private TextView txt_title;

	/** background query task */
	private Runnable mThread;

	/** query Fresh fields Information */
	private List<TextContent> tc;

	/**
	 * Stays null until showFfInfo builds it, so onDestroy checks it before clearing the loader.
	 */
	ImageAdapter imageAdapter;

	/** wait for loading page */
	private ProgressDialog progressDialog;

	/**
	 * Set on the UI thread in onDestroy and read by showFfInfo, which also runs on the UI thread.
	 */
	private boolean destroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is shared with the facility screen; findViews looks up the ids this screen
		// needs in it.
		setContentView(R.layout.facility_description);
		// findViews must run first: setListeners attaches handlers to the fields it assigns, and
		// it also starts the query.
		findViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// A query still running sees the flag in showFfInfo and leaves the closed screen alone.
		destroyed = true;
		progressDialog.dismiss();
		if (imageAdapter != null) {
			// Clears the loader's cache and stops its thread, so no more images load after the
			// screen closes.
			imageAdapter.clearCache();
			imageAdapter = null;
		}
		if (mgr != null) {
			mgr = null;
		}
	}

	private void findViews() {
		gallery = (Gallery) findViewById(R.id.gallery);
		content_body = (TextView) findViewById(R.id.content_body);
		content_head = (TextView) findViewById(R.id.content_head);
		btn_viewpoint = (Button) findViewById(R.id.btn_viewpoint);
		txt_title = (TextView) findViewById(R.id.header_title);
		btn_facility = (Button) findViewById(R.id.btn_facility);
		btn_activity = (Button) findViewById(R.id.btn_activity);
		btn_viewpoint = (Button) findViewById(R.id.btn_viewpoint);
		btn_reservation = (Button) findViewById(R.id.btn_reservation);
		btn_activity_back = (Button) findViewById(R.id.header_btn_left);
		map = (ImageView) findViewById(R.id.map);

		map.setEnabled(true);
		map.setVisibility(View.VISIBLE);
		mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


		// The query runs off the UI thread because it goes to the network.
		mThread = new Runnable() {
			public void run() {
				queryFfInfo();
			}
		};
		// Starting the thread before the dialog exists still works. showFfInfo is posted to the UI
		// thread and cannot run until onCreate returns, so progressDialog is set by then.
		Thread thread = new Thread(null, mThread, "queryBackground");
		thread.start();

		// progressDialog
		progressDialog = ProgressDialog.show(ViewPointDescription.this,
				getResources().getString(R.string.progress_title),
				getResources().getString(R.string.progress_content), true);
		// The user can close the dialog with back; the query keeps running and showFfInfo still
		// fills the screen.
		progressDialog.setCancelable(true);

		Drawable dr = getResources().getDrawable(R.drawable.map);
		dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
		map.setBackgroundDrawable(dr);

		gradientDrawable();
	}

	private void setListeners() {
		btn_activity.setOnClickListener(btnClickAction);
		btn_facility.setOnClickListener(btnClickAction);
		btn_reservation.setOnClickListener(btnClickAction);
		btn_activity_back.setOnClickListener(btnClickAction);
		map.setOnClickListener(ivClickAction);
	}

	/**
	 * Paints the header and the view point tab with the same dark gradient, so this tab looks
	 * selected. Each view gets its own GradientDrawable instance.
	 */
	private void gradientDrawable() {
		View layout = findViewById(R.id.header);
		GradientDrawable gd = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { 0xFF616261, 0xFF131313 });
		gd.setCornerRadius(0f);
		layout.setBackgroundDrawable(gd);

		GradientDrawable gd1 = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { 0xFF616261, 0xFF131313 });
		gd1.setCornerRadius(0f);
		btn_viewpoint.setBackgroundDrawable(gd1);

		Drawable dr = getResources().getDrawable(R.drawable.viewpoint);
		dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
		// setCompoundDrawables draws only within the bounds set on the line above; without them
		// the icon would not show.
		btn_viewpoint.setCompoundDrawables(null, dr, null, null);

	}

	private void queryFfInfo() {
		Bundle bundle = this.getIntent().getExtras();
		// String.valueOf turns a missing extra into the text "null", which is then sent as the id.
		String id = String.valueOf(bundle.getString("viewPoint:id"));
		final String name = String.valueOf(bundle.getString("viewPoint:name"));
		// Views are changed on the UI thread only.
		runOnUiThread(new Runnable() {
			public void run() {
				txt_title.setText(name);
			}
		});

		FfQuery operation = new FfQuery();
		// Runs the listViewPointDescription query for this id. tc is assigned here on the worker
		// thread before showFfInfo is posted, so the UI thread sees the result.
		tc = operation.getTextContent("ffQueryAction.do",
				"listViewPointDescription", id);

		runOnUiThread(showFfInfo);
	}

	private OnClickListener ivClickAction = new OnClickListener() {
		public void onClick(View v) {
			 // The tag holds the destination once showFfInfo has run; until then a tap does nothing.
			 if (v.getTag() == null) {
				 return;
			 }
			 LocationManager status = (LocationManager)
			 (ViewPointDescription.this.getSystemService(Context.LOCATION_SERVICE));
			 Criteria criteria = new Criteria();
			 // An empty Criteria with enabledOnly true picks any enabled provider.
			 String bestProvider = mgr.getBestProvider(criteria, true);
	
			 // Directions are tried only when GPS or network location is on; otherwise the
			 // no_location_setting toast is shown.
			 if(status.isProviderEnabled(LocationManager.GPS_PROVIDER)||status.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
			 ) {
			 // 如果gps或網路定位开启
				Location location = mgr.getLastKnownLocation(bestProvider);
			 if (location == null) {
				Toast.makeText(ViewPointDescription.this,
						ViewPointDescription.this.getResources().getString(
								R.string.no_location_found), Toast.LENGTH_SHORT)
						.show();
			 } else {
				
				 // For example, a fix at 25.03,121.56 and a tag of 24.1,120.6 give the query
				 // saddr=25.03,121.56&daddr=24.1,120.6.
				 Double saddr[]=new Double[] {location.getLatitude(), location.getLongitude()};
				 Double daddr[]=(Double[]) v.getTag();
			
			 Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?f=d&saddr="
								+ saddr[0] + "," + saddr[1] + "&daddr="
								+ daddr[0] + "," + daddr[1] + "&h1="
								+ "tw" + "&view=map"));
				// Names the maps app's activity explicitly rather than letting the system choose a
				// handler for the URL.
				intent.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				ViewPointDescription.this.startActivity(intent);
			}
			
			} else {
				Toast.makeText(ViewPointDescription.this,
						ViewPointDescription.this.getResources().getString(
								R.string.no_location_setting), Toast.LENGTH_SHORT)
						.show();
			}

		}
	};

	private OnClickListener btnClickAction = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_reservation:
				intent.setClass(ViewPointDescription.this, Reservation.class);
				// CLEAR_TOP reuses an existing instance of the target in the task and closes the
				// screens above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.btn_facility:
				intent
						.setClass(ViewPointDescription.this,
								FacilityCategory.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.btn_activity:
				intent.setClass(ViewPointDescription.this, ActivityPost.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.header_btn_left:
				// The header's left button closes this screen and returns to the one that started
				// it.
				finish();
				break;
			}
		}
	};

	private Runnable showFfInfo = new Runnable() {
		public void run() {
			if (destroyed) {
				return;
			}
			// An empty reply (no network, or no such view point) leaves the screen empty.
			if (tc.isEmpty()) {
				progressDialog.dismiss();
				return;
			}
			// Only the first record is shown, even if the query returns more.
			int position = 0;
			content_head.setText(tc.get(position).getName());
			content_body.setText(tc.get(position).getDescription());
			 
			// The latitude and longitude strings are parsed into a two-element Double array, which
			// ivClickAction reads back in the same order.
			Double daddr[]=new Double[] {Double.parseDouble(tc.get(position).getLatitude()),Double.parseDouble(tc.get(position).getLongitude())};
			map.setTag(daddr);
			List<String> thumbnail = new ArrayList<String>();

			// Each non-null thumbnail is added in order, so the gallery holds zero to three
			// images.
			if (tc.get(position).getThumbnail() != null) {
				thumbnail.add(tc.get(0).getThumbnail());
			}

			if (tc.get(position).getThumbnail_2() != null) {
				thumbnail.add(tc.get(0).getThumbnail_2());
			}

			if (tc.get(position).getThumbnail_3() != null) {
				thumbnail.add(tc.get(0).getThumbnail_3());
			}

			
			imageAdapter = new ImageAdapter(ViewPointDescription.this);
			String[] mImages = thumbnail
					.toArray(new String[thumbnail.size()]);
			imageAdapter.setmImageIds(mImages);

			Drawable dr = getResources().getDrawable(R.drawable.background);

			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int width = windowManager.getDefaultDisplay().getWidth();
			// Keeps the background drawable's aspect ratio at full screen width. For a 320x200
			// drawable on a 480-wide screen: 480*200/320 = 300. The math is integer, so any
			// fraction is dropped before Math.round.
			int height = Math.round(width * dr.getIntrinsicHeight()
					/ dr.getIntrinsicWidth());
			imageAdapter.setWidth(windowManager.getDefaultDisplay().getWidth());
			imageAdapter.setHeight(height);
			gallery.setAdapter(imageAdapter);

			 
			progressDialog.dismiss();
		}
	};

	/**
	 * Gallery adapter over a fixed array of image references. Every cell has the same width and
	 * height.
	 */
	public class ImageAdapter extends BaseAdapter {

		private String[] mImageIds;
		private Context mContext;
		private Integer width;
		private Integer height;
		ImageLoader imageLoader;

		public ImageAdapter(Context c) {
			mContext = c;
			imageLoader = new ImageLoader(c);
		}

		public void clearCache() {
			imageLoader.clearCache();
			imageLoader.stopThread();
		}

		public int getCount() {
			// setmImageIds must be called before the adapter is attached, or this has no array to
			// count.
			return mImageIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call and convertView is not reused. The loader is
			// handed the activity and the target view to fill.
			ImageView imageView = new ImageView(mContext);
			imageLoader.DisplayImage(mImageIds[position],
					(Activity) mContext, imageView);
			// width and height are Integer fields unboxed here, so both must be set, as showFfInfo
			// does, before the gallery asks for views.
			imageView.setLayoutParams(new Gallery.LayoutParams(this.width,
					this.height));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;
		}

		public Integer getHeight() {
			return height;
		}

		public void setHeight(Integer height) {
			this.height = height;
		}

		public String[] getmImageIds() {
			return mImageIds;
		}

		public void setmImageIds(String[] mImageIds) {
			this.mImageIds = mImageIds;
		}

		public Integer getWidth() {
			return width;
		}

		public void setWidth(Integer width) {
			this.width = width;
		}

	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

}
