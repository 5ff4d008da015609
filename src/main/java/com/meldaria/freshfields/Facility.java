/*
 * Shows the facilities in one category as a list topped by a header row with a signboard image.
 * The category id and name come from the launching intent's extras "facility:id" and
 * "facility:name". findViews starts a thread named "queryBackground" that runs queryFfInfo, which
 * sets the title, runs the FfQuery, builds the adapter and posts showFfInfo back to the UI thread.
 * showFfInfo fills and attaches the adapter unless onDestroy has set the destroyed flag first. tc
 * and mAdapter are written on the query thread and read on the UI thread. Tapping a facility row
 * opens FacilityDescription with that row's id and name.
 */
package com.meldaria.freshfields;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class Facility extends ListActivity {
	/**
	 * Assigned on the query thread in queryFfInfo and read on the UI thread by showFfInfo and
	 * onDestroy; it stays null until the query returns and is set back to null in onDestroy.
	 */
	private listContentView mAdapter;
	/**
	 * Rows returned by the query; showFfInfo copies them into the adapter and then empties this
	 * list.
	 */
	private List<TextContent> tc;
	private ProgressDialog progressDialog;
	private Runnable mThread;
	private TextView txt_title;
	private Button btn_facility, btn_activity, btn_viewpoint, btn_reservation, btn_activity_back;
	/**
	 * Set by onDestroy and checked first in showFfInfo, so a result that arrives after the screen
	 * closes only frees the adapter's caches.
	 */
	private boolean destroyed = false;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before findViews, which looks up views in it and also starts the
		// query.
		setContentView(R.layout.main);
		findViews();
		// Listeners go on the activity, viewpoint, reservation and back buttons; the facility
		// button only gets its styling in gradientDrawable.
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A query still running sees the flag in showFfInfo and leaves the closed screen alone.
		destroyed = true;
		progressDialog.dismiss();
		if (mAdapter != null) {
			// clearCache empties the bitmap map and the ImageLoader cache and stops the loader's
			// thread.
			mAdapter.clearCache();
			mAdapter = null;
		}
	}

	private void setListeners() {
		btn_activity.setOnClickListener(btnClickAction);
		btn_viewpoint.setOnClickListener(btnClickAction);
		btn_reservation.setOnClickListener(btnClickAction);
		btn_activity_back.setOnClickListener(btnClickAction);
	}

	/**
	 * One listener is shared by all wired buttons and dispatches on the view id. The first three
	 * cases start another screen with FLAG_ACTIVITY_CLEAR_TOP, which reuses an instance already in
	 * the task and finishes the activities above it. The header's left button only finishes this
	 * screen.
	 */
	private View.OnClickListener btnClickAction = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_activity:
				intent.setClass(Facility.this, ActivityPost.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.btn_viewpoint:
				intent.setClass(Facility.this, ViewPoint.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.btn_reservation:
				intent.setClass(Facility.this, Reservation.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.header_btn_left:
				finish();
				break;
			// Any id without its own case does nothing.
			default:
				break;
			}
		}
	};

	// After the group of Text Records are added, set the Adapter holding the
	// List view
	private Runnable showFfInfo = new Runnable() {
		public void run() {
			// Once the activity is destroyed, the adapter built by the query is never attached.
			if (destroyed) {
				if (mAdapter != null)
					mAdapter.clearCache();
				return;
			}
			// The empty TextContent becomes position 0. addHeadItem records that index, so
			// getItemViewType reports TYPE_HEAD there and getView shows the signboard. Facilities
			// take positions 1 and up, so three results give a count of 4.
			mAdapter.addHeadItem(new TextContent());
			for (TextContent i : tc) {
				mAdapter.addBodyItem(i);
			} // end of for-loop
			// The adapter has its own list of the rows, so clearing tc does not empty the list
			// view.
			tc.clear();
			// The adapter is attached only after every item is added, so the repeated
			// notifyDataSetChanged calls above have no list observing them yet.
			setListAdapter(mAdapter);
			progressDialog.dismiss();
		}
	};

	private void queryFfInfo() {
		Bundle bundle = this.getIntent().getExtras();
		// String.valueOf turns a missing extra into the text "null", so act and name are never
		// null.
		String act = String.valueOf(bundle.getString("facility:id"));
		final String name = String.valueOf(bundle.getString("facility:name"));
		// This runs on the "queryBackground" thread, so the query does not block the UI thread,
		// and the title view is set on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				txt_title.setText(name);
			}
		});
		// This network call blocks the query thread until it returns. act is passed as the third
		// argument.
		tc = new FfQuery().getTextContent("ffQueryAction.do","listFacility", act);
		mAdapter = new listContentView();
		// tc and mAdapter are both assigned before showFfInfo is posted, and the runnable uses
		// both.
		runOnUiThread(showFfInfo);
	}

	private void findViews() {
		txt_title = (TextView) this.findViewById(R.id.header_title);
		btn_facility = (Button) this.findViewById(R.id.btn_facility);
		btn_activity = (Button) this.findViewById(R.id.btn_activity);
		btn_viewpoint = (Button) this.findViewById(R.id.btn_viewpoint);
		btn_reservation = (Button) this.findViewById(R.id.btn_reservation);
		btn_activity_back = (Button) this.findViewById(R.id.header_btn_left);
		
		mThread = new Runnable() {
			public void run() {
				queryFfInfo();
			}
		};
		// The query starts from inside findViews, so loading begins as soon as the views are
		// looked up and before onCreate calls setListeners.
		Thread thread = new Thread(null, mThread, "queryBackground");
		thread.start();
		progressDialog = ProgressDialog.show(Facility.this,
				getResources().getString(R.string.progress_title),
				getResources().getString(R.string.progress_content), true);
		// Back dismisses the dialog while the query keeps running, and the list still appears when
		// showFfInfo runs.
		progressDialog.setCancelable(true);
		gradientDrawable();
	}

	private void gradientDrawable() {
		// Two opaque ARGB colours, the first at the top edge and the second at the bottom.
		int[] colors = { 0xFF616261, 0xFF131313 };

		// Create Frame Gradient Effect
		View layout = findViewById(R.id.header);
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gd.setCornerRadius(0f);
		layout.setBackgroundDrawable(gd);

		// Create Button Gradient Effect
		GradientDrawable gd1 = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gd1.setCornerRadius(0f);
		btn_facility.setBackgroundDrawable(gd1);

		// Create Drawable for Button
		Drawable dr = getResources().getDrawable(R.drawable.facility);
		// setCompoundDrawables draws the icon at its bounds, so the bounds are set first to the
		// drawable's intrinsic size.
		dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());

		// Set Drawable to Button
		btn_facility.setCompoundDrawables(null, dr, null, null);
	}

	/**
	 * An adapter with two row types. Positions recorded in mSeparatorsSet show the cached
	 * signboard bitmap. All other positions show a facility's name, id and a thumbnail fetched
	 * through ImageLoader.
	 */
	private class listContentView extends BaseAdapter {
		private List<TextContent> mData = new ArrayList<TextContent>();
		/**
		 * Positions of header rows, filled only by addHeadItem.
		 */
		private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
		private LayoutInflater mInflater;
		// a cache to store facility's images
		Map<Integer, Bitmap> dataCache;
		ImageLoader imageLoader;

		public void clearCache() {
			if (dataCache != null)
				dataCache.clear();
			imageLoader.clearCache();
			imageLoader.stopThread();
		}

		public void addBodyItem(final TextContent item) {
			mData.add(item);
			notifyDataSetChanged();
		}

		public void addHeadItem(final TextContent item) {
			mData.add(item);
			// size minus one is the index of the item just appended, so the first call on an empty
			// list records 0.
			mSeparatorsSet.add(mData.size() - 1);
			notifyDataSetChanged();
		}

		public listContentView() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dataCache = new HashMap<Integer, Bitmap>();
			imageLoader = new ImageLoader(Facility.this);
			// queryFfInfo makes the adapter on the query thread, so the signboard of the header row
			// (position 0) is downloaded here, not by getView on the UI thread.
			Bitmap bitmap = null;
			BitmapFactory.Options options = new BitmapFactory.Options();

			// Decode the pixels, not only the bounds
			options.inJustDecodeBounds = false;

			// Let the system purge the pixel memory when needed
			options.inPurgeable = true;

			options.inInputShareable = true;

			try {
				URL aURL = new URL("http://app-server.example:8080/mobile_web/app/facility/facility/thumbnail/signboard.png");
				InputStream is = (InputStream) aURL.getContent();
				// The decoded bitmap is kept. An IOException from opening or reading the stream
				// falls into the catch below.
				bitmap = BitmapFactory.decodeStream(is, null, options);
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A bundled drawable is used instead, so position 0 still has a bitmap when the
				// download fails with an IOException.
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background);
			}
			// Add imageCache into memory
			dataCache.put(0, bitmap);
		}

		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		/**
		 * Returns TYPE_BODY (0) or TYPE_HEAD, both below TYPE_MAX_COUNT, so ListView recycles each
		 * row only into a row of the same type.
		 */
		public int getItemViewType(int position) {
			boolean isHead = mSeparatorsSet.contains(position);
			int type = 0;
			if (isHead)
				type = TYPE_HEAD;
			return type;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			int type = getItemViewType(position);
			// A holder is built only for a new view. A recycled view was made for the same type,
			// so its tagged holder matches its layout. Holder fields the layout lacks stay null,
			// and the null checks below use that to decide what to fill.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case TYPE_BODY:
					convertView = mInflater.inflate(
							R.layout.listview_content_category, null);
					holder.head = (TextView) convertView.findViewById(R.id.head);
					holder.body = (TextView) convertView.findViewById(R.id.body);
					holder.item_id = (TextView) convertView
							.findViewById(R.id.item_id);
					holder.thumbnail = (ImageView) convertView
							.findViewById(R.id.thumbnail);
					break;
				case TYPE_HEAD:
					convertView = mInflater.inflate(R.layout.listview_image_head,null);
					holder.signboard = (ImageView) convertView.findViewById(R.id.thumbnail);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Fill up the head
			if (holder.head != null)
				holder.head.setText(mData.get(position).getName());

			// Fill up the item id
			if (holder.item_id != null)
				holder.item_id.setText(mData.get(position).getId());
			
			if (holder.thumbnail != null) {
				holder.thumbnail.setEnabled(true);
				holder.thumbnail.setVisibility(ImageView.VISIBLE);
				// The row's thumbnail value and the target view go to ImageLoader, which fills the
				// view.
				imageLoader.DisplayImage(mData.get(position).getThumbnail(),
						Facility.this, holder.thumbnail);
			}

			// Get bitmap from cache
			if (holder.signboard != null) {
				// The cache is keyed by list position; the constructor stored the header's bitmap
				// at position 0.
				Bitmap bitmap = dataCache.get(position);

				
				// Scale the signboard height to the screen width
				WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

				// Integer arithmetic runs before Math.round, so the fraction is already dropped.
				// For a 480-pixel-wide screen and a 600x300 bitmap, this gives 480*300/600 = 240.
				int scaleY = Math.round((windowManager.getDefaultDisplay()
						.getWidth() * (bitmap.getHeight()))
						/ (bitmap.getWidth()));
				Drawable mBackgroundDrawable = new BitmapDrawable(bitmap);

				// Set the background to the mImageView
				holder.signboard.setBackgroundDrawable(mBackgroundDrawable);
				// Only the height is changed, on the view's existing layout params.
				holder.signboard.getLayoutParams().height = scaleY;
				// The width of the facility's image will be the same as
				// mImageView, so don't need to modify it.
				holder.signboard.setScaleType(ImageView.ScaleType.FIT_XY);

			}
			return convertView;
		}

		/**
		 * TYPE_BODY is 0 to match the default that getItemViewType returns.
		 */
		private static final int TYPE_BODY = 0;
		private static final int TYPE_HEAD = 1;
		private static final int TYPE_MAX_COUNT = TYPE_HEAD + 1;
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// Only body rows have an R.id.head view, so a tap on the header row does nothing.
		TextView item_title = (TextView) v.findViewById(R.id.head);
		if (item_title != null) {
			TextView item_id = (TextView) v.findViewById(R.id.item_id);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The id and name are read from the tapped row's views as getView filled them, and are
			// passed on under the same keys this activity reads.
			bundle.putString("facility:id", String.valueOf(item_id.getText().toString()));
			bundle.putString("facility:name", String.valueOf(item_title.getText().toString()));
			intent.putExtras(bundle);
			intent.setClass(Facility.this, FacilityDescription.class);
			startActivity(intent);
		}
	}

	// ////////////////////////////////
	// Inner Class //
	// ////////////////////////////////
	public static class ViewHolder {
		/**
		 * Each field is null unless the row's layout has that view; getView's null checks rely on
		 * this.
		 */
		public TextView head;
		public TextView body;
		public TextView item_id;
		public ImageView thumbnail;
		public ImageView signboard;
	}
}
