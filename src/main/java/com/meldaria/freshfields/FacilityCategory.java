/*
 * Shows the list of facility categories under a header row with a signboard image, and opens
 * Facility for the category tapped. findViews sets a fixed title, hides the back button and starts
 * a "queryBackground" thread. That thread runs the category query, builds the adapter and posts
 * showFfInfo to the UI thread. showFfInfo adds the header row and the results, warns with a toast
 * when nothing came back, and attaches the adapter unless onDestroy has set the destroyed flag. tc
 * and mAdapter are shared between the two threads.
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
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class FacilityCategory extends ListActivity {

	/**
	 * Assigned on the query thread and read on the UI thread by showFfInfo and onDestroy; it is
	 * set back to null in onDestroy.
	 */
	private ListContentView mAdapter;
	private List<TextContent> tc;
	private ProgressDialog progressDialog;
	private Runnable mThread;
	private TextView txt_title;
	private Button btn_facility, btn_activity, btn_viewpoint, btn_reservation,
			btn_activity_back;
	/**
	 * Set in onDestroy and checked first by showFfInfo, so a late result only frees the adapter's
	 * resources.
	 */
	private boolean destroyed = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		findViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A query still running sees the flag in showFfInfo and leaves the closed screen alone.
		destroyed = true;
		// The progress dialog is closed here too, because showFfInfo returns early once destroyed
		// is set and never dismisses it.
		progressDialog.dismiss();
		if (mAdapter != null) {
			mAdapter.clearCache();
			mAdapter = null;
		}
	}

	private void setListeners() {
		btn_activity.setOnClickListener(btnClickAction);
		btn_viewpoint.setOnClickListener(btnClickAction);
		// Only three buttons get the listener, since the back button is hidden in findViews.
		btn_reservation.setOnClickListener(btnClickAction);
	}

	private View.OnClickListener btnClickAction = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			// Each case starts its screen with FLAG_ACTIVITY_CLEAR_TOP, which reuses an instance
			// already in the task and finishes the activities above it.
			case R.id.btn_activity:
				intent.setClass(FacilityCategory.this, ActivityPost.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.btn_viewpoint:
				intent.setClass(FacilityCategory.this, ViewPoint.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.btn_reservation:
				intent.setClass(FacilityCategory.this, Reservation.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	// After the group of Text Records are added, set the Adapter holding the
	// List view
	private Runnable showFfInfo = new Runnable() {
		public void run() {
			if (destroyed) {
				if (mAdapter != null)
					mAdapter.clearCache();
				return;
			}
			// The empty item takes position 0 as the header row, so categories start at position
			// 1.
			mAdapter.addHeadItem(new TextContent());
			for (TextContent i : tc) {
				mAdapter.addBodyItem(i);
			} // end of for-loop

			// A count of 1 means only the header was added, so the query returned no categories.
			// The toast reports this, and the list still shows the header.
			if (mAdapter.getCount() == 1) {
				Toast.makeText(
						FacilityCategory.this,
						getResources().getString(R.string.no_items),
						Toast.LENGTH_SHORT).show();
			}

			// The adapter keeps its own copies of the references, so clearing tc leaves the list
			// intact.
			tc.clear();
			setListAdapter(mAdapter);
			progressDialog.dismiss();
		}
	};

	private void queryFfInfo() {
		// A blocking network call on the query thread; no id is passed, unlike the per-category
		// query.
		tc = new FfQuery().getTextContent("ffQueryAction.do",
				"listFacilityCategory");
		mAdapter = new ListContentView();
		// Both tc and mAdapter are set before showFfInfo is posted, because the runnable uses
		// both.
		runOnUiThread(showFfInfo);
	}

	private void findViews() {
		txt_title = (TextView) this.findViewById(R.id.header_title);
		txt_title.setText(getResources().getString(R.string.title_facility));
		btn_facility = (Button) this.findViewById(R.id.btn_facility);
		btn_activity = (Button) this.findViewById(R.id.btn_activity);
		btn_viewpoint = (Button) this.findViewById(R.id.btn_viewpoint);
		btn_reservation = (Button) this.findViewById(R.id.btn_reservation);
		btn_activity_back = (Button) this.findViewById(R.id.header_btn_left);
		// the back button is hidden on the category page
		btn_activity_back.setEnabled(true);
		// GONE removes the button from the layout, so it takes no space.
		btn_activity_back.setVisibility(Button.GONE);

		mThread = new Runnable() {
			public void run() {
				queryFfInfo();
			}
		};

		// The query thread starts before the progress dialog is shown; showFfInfo dismisses the
		// dialog when the rows are in.
		Thread thread = new Thread(null, mThread, "queryBackground");
		thread.start();
		progressDialog = ProgressDialog.show(FacilityCategory.this,
				getResources().getString(R.string.progress_title),
				getResources().getString(R.string.progress_content), true);
		// Back can dismiss the dialog while the query keeps running.
		progressDialog.setCancelable(true);
		gradientDrawable();
	}

	private void gradientDrawable() {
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
		// setCompoundDrawables draws at the drawable's bounds, so they are set to its intrinsic
		// size first.
		dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());

		// Set Drawable to Button
		btn_facility.setCompoundDrawables(null, dr, null, null);
	}

	/**
	 * Header positions in mSeparatorsSet show the cached signboard, and other positions show a
	 * category name with a thumbnail from ImageLoader.
	 */
	private class ListContentView extends BaseAdapter {
		private List<TextContent> mData = new ArrayList<TextContent>();
		private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
		private LayoutInflater mInflater;
		// a cache to store facility's images
		Map<Integer, Bitmap> dataCache;
		ImageLoader imageLoader;
		/**
		 * The signboard bitmap. It is the same object stored in dataCache at key 0, and getView
		 * assigns it again, so clearCache can recycle it.
		 */
		Bitmap bitmap = null;
		Drawable drawable;

		public void clearCache() {
			if (dataCache != null)
				dataCache.clear();
			if (bitmap != null)
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			imageLoader.clearCache();
			// The loader's cache is emptied before its thread is stopped.
			imageLoader.stopThread();
		}

		public void addBodyItem(final TextContent item) {
			mData.add(item);
			notifyDataSetChanged();
		}

		public void addHeadItem(final TextContent item) {
			mData.add(item);
			// size minus one is the index just appended; on an empty list it is 0.
			mSeparatorsSet.add(mData.size() - 1);
			notifyDataSetChanged();
		}

		public ListContentView() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dataCache = new HashMap<Integer, Bitmap>();
			imageLoader = new ImageLoader(FacilityCategory.this);
			// queryFfInfo makes the adapter on the query thread, so the signboard of the header row
			// (position 0) is downloaded here, not by getView on the UI thread.
			BitmapFactory.Options options = new BitmapFactory.Options();

			// Decode the pixels, not only the bounds
			options.inJustDecodeBounds = false;

			// Let the system purge the pixel memory when needed
			options.inPurgeable = true;

			options.inInputShareable = true;

			try {
				URL aURL = new URL("http://app-server.example:8080/mobile_web/app/facility/thumbnail/signboard.png");
				InputStream is = (InputStream) aURL.getContent();
				// decodeStream reads the whole stream before it is closed.
				bitmap = BitmapFactory.decodeStream(is, null, options);
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// On an IOException a bundled drawable is decoded instead, so key 0 still gets a
				// bitmap.
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background);
			}
			// Add imageCache into memory
			dataCache.put(0, bitmap);
		}

		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		/**
		 * Returns TYPE_BODY (0) or TYPE_HEAD, both below TYPE_MAX_COUNT, so recycled rows keep
		 * their type.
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
			// A recycled view comes from the same type, so its tagged holder matches its layout.
			// Fields that layout lacks stay null, and the null checks below use that.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case TYPE_BODY:
					convertView = mInflater.inflate(
							R.layout.listview_content_category, null);
					holder.head = (TextView) convertView.findViewById(R.id.head);
					holder.body = (TextView) convertView.findViewById(R.id.body);
					holder.thumbnail = (ImageView) convertView
							.findViewById(R.id.thumbnail);
					break;
				case TYPE_HEAD:
					convertView = mInflater
							.inflate(R.layout.listview_image_head, null);
					holder.signboard = (ImageView) convertView
							.findViewById(R.id.thumbnail);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Fill up the head
			if (holder.head != null)
				holder.head.setText(mData.get(position).getName());

			if (holder.thumbnail != null) {
				holder.thumbnail.setEnabled(true);
				holder.thumbnail.setVisibility(ImageView.VISIBLE);
				// The row's thumbnail value and its view go to ImageLoader, which fills the view.
				imageLoader.DisplayImage(mData.get(position).getThumbnail(),
						FacilityCategory.this, holder.thumbnail);
			}

			// Get bitmap from cache
			if (holder.signboard != null) {

				// This assigns the field rather than a local, so clearCache can reach the bitmap.
				// The constructor stored the header's bitmap at position 0.
				bitmap = dataCache.get(position);

				// Scale the signboard height to the screen width
				WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

				// Integer arithmetic runs before Math.round. For a 720-pixel-wide screen and an
				// 800x400 bitmap, this gives 720*400/800 = 360.
				int scaleY = Math.round((windowManager.getDefaultDisplay()
						.getWidth() * (bitmap.getHeight()))
						/ (bitmap.getWidth()));
				drawable = new BitmapDrawable(bitmap);

				// Set the background to the mImageView
				holder.signboard.setBackgroundDrawable(drawable);
				// Only the height is changed, on the existing layout params.
				holder.signboard.getLayoutParams().height = scaleY;
				// The width of the facility's image will be the same as
				// mImageView, so don't need to modify it.
				holder.signboard.setScaleType(ImageView.ScaleType.FIT_XY);

			}
			return convertView;
		}

		private static final int TYPE_BODY = 0;
		private static final int TYPE_HEAD = 1;
		private static final int TYPE_MAX_COUNT = TYPE_HEAD + 1;
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// Only body rows have an R.id.head view, so a tap on the header does nothing.
		TextView item_title = (TextView) v.findViewById(R.id.head);
		if (item_title != null) {
			Intent intent = new Intent();
			intent.putExtra("CATEGORY_PICKED", 0);
			Bundle bundle = new Bundle();
			// The id sent is the list position, not a value from the query. The header holds
			// position 0, so the third category sends "3", which Facility reads as its
			// "facility:id".
			bundle.putString("facility:id", String.valueOf(position));
			bundle.putString("facility:name", String.valueOf(item_title
					.getText().toString()));
			intent.putExtras(bundle);
			intent.setClass(FacilityCategory.this, Facility.class);
			startActivity(intent);
		}
	}

	// ////////////////////////////////
	// Inner Class //
	// ////////////////////////////////
	public static class ViewHolder {
		/**
		 * Each field stays null unless the row's layout has that view.
		 */
		public TextView head;
		public TextView body;
		public ImageView thumbnail;

		public ImageView signboard;
	}
}
