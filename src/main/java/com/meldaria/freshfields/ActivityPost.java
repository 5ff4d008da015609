/*
 * Shows a server-fetched list of activity posts, headed by a signboard image, with a category
 * picker that relaunches the screen filtered to one category. onCreate calls findViews, which
 * starts a background thread running queryFfInfo. That thread fills the picker dialog with
 * categories, fetches the posts (all of them, or only the category carried by the launching
 * intent) and builds the adapter. It then posts showFfInfo to the UI thread, which fills the list
 * and dismisses the progress dialog. tc and mAdapter are shared between the two threads, and the
 * destroyed flag stops showFfInfo from touching a closed screen.
 */
package com.meldaria.freshfields;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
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

public class ActivityPost extends ListActivity {
	private Button btn_facility,
	btn_activity,
	btn_viewpoint,
	btn_reservation,
	btn_activity_category,
	btn_activity_back;
	private TextView txt_title;
	private ProgressDialog progressDialog;
	/**
	 * Holds the category list first and then the post list, both filled on the query thread;
	 * showFfInfo reads it on the UI thread and then empties it.
	 */
	private List<TextContent> tc;
	/**
	 * Created on the query thread in queryFfInfo, so it is null until then, and set back to null
	 * in onDestroy.
	 */
	private listContentView mAdapter;
	private AlertDialog.Builder ad_activity_category;
	private Runnable mThread;
	private boolean destroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //強制拿掉title bar
		this.setContentView(R.layout.main);

		findViews();
		setListeners();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A query still running sees the flag in showFfInfo and leaves the closed screen alone.
		destroyed = true;
		// The adapter's cache holds the signboard bitmap, so clearing and dropping it here lets
		// that bitmap be recycled when the screen closes.
		progressDialog.dismiss();
		if (mAdapter != null) {
			mAdapter.clearCache();
			mAdapter = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Confirmation is asked only on the first back press (repeat count 0) and only when the
		// intent lacks PREVIOUS_ACTIVITY_EXIST; every other key, and a back press with that extra,
		// gets the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && !getIntent().hasExtra("PREVIOUS_ACTIVITY_EXIST")) {
			openOptionsDialog();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void openOptionsDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setMessage(R.string.dialog_message)
		.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				finish();
			}
		}).setNegativeButton(R.string.dialog_btn_no, null).show();
	}
	
	private void queryFfInfo() { //Query the latest activity and category list
		// This is a blocking network call on the query thread; the category names become dialog
		// items in the order returned, and an item's index decides the category sent below.
		tc = new FfQuery().getTextContent("ffQueryAction.do","listActivityCategory");
		List<String> categoryItem = new ArrayList<String>();//Declare and initialize
		for (TextContent content : tc) {
			categoryItem.add(content.getName());
		}
		String activity_category[] = categoryItem.toArray(new String[categoryItem.size()]);
		ad_activity_category.setItems(activity_category, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int choice) {
				Intent intent = new Intent();
				// Only the presence of CATEGORY_PICKED is checked in queryFfInfo; its int value is
				// not read there.
				int list = 0;
				intent.putExtra("CATEGORY_PICKED", list);
				Bundle bundleAct = new Bundle();
				// The dialog position becomes a 1-based string, so choice 2 sends category "3".
				bundleAct.putString("activity:category", String.valueOf(choice + 1));
				intent.putExtras(bundleAct);
				
				intent.setClass(ActivityPost.this,ActivityPost.class);
				// With CLEAR_TOP aimed at this same class, the filtered screen replaces this one
				// rather than piling up on the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
			}
		});//End of onClick
		
		if(!getIntent().hasExtra("CATEGORY_PICKED")) { //Display all when the var is empty.
			// Without a picked category, an empty filter string is sent.
			tc = new FfQuery().getTextContent("ffQueryAction.do","listActivityPost", "");
		}else {
			// String.valueOf turns a missing value into the text "null" rather than a null
			// reference.
			String act = String.valueOf(getIntent().getExtras().getString("activity:category"));
			tc = new FfQuery().getTextContent("ffQueryAction.do","listActivityPost",act);
		}
		//Define custom adapter for ListView widget
		mAdapter = new listContentView();
		// Adapter changes and setListAdapter must happen on the UI thread, so the rest of the work
		// is posted there.
		runOnUiThread(showFfInfo);
	}//End of queryFfInfo()

	private Runnable showFfInfo = new Runnable() {
		@Override
		public void run() {
			if (destroyed) {
				if (mAdapter != null)
					mAdapter.clearCache();
				return;
			}
			// The empty header item always lands at position 0, which is the cache key the
			// adapter's constructor used for the signboard bitmap.
			mAdapter.addHeadItem(new TextContent());
			for (TextContent content : tc) {
				mAdapter.addBodyItem(content);
			}
			// A count of 1 means the list holds only the header row, so the query returned no
			// posts.
			if (mAdapter.getCount() == 1) {
				Toast.makeText(ActivityPost.this,
						getResources().getString(R.string.no_items), Toast.LENGTH_SHORT)
						.show();
			}
			// The adapter keeps its own references to the items, so tc can be emptied once they
			// are copied.
			tc.clear();
			setListAdapter(mAdapter);
			progressDialog.dismiss();
		}
	};

	/**
	 * Besides finding views, this starts the query thread and then shows a cancelable spinner,
	 * which showFfInfo dismisses; onCreate calls it before setListeners.
	 */
	private void findViews() {
		ad_activity_category = new AlertDialog.Builder(this);
		ad_activity_category.setTitle(getResources().getString(R.string.dialog_title));
		btn_activity_back = (Button) findViewById(R.id.header_btn_left);
		btn_activity_back.setEnabled(true);
		// The back button is hidden on this screen, and the right header button is repurposed as
		// the category picker.
		btn_activity_back.setVisibility(View.GONE);
		mThread = new Runnable() {
			public void run() {
				queryFfInfo();
			}
		};
		new Thread(null, mThread, "queryBackground").start();
		progressDialog = ProgressDialog.show(this,
				getResources().getString(R.string.progress_title),
				getResources().getString(R.string.progress_content), true);
		progressDialog.setCancelable(true);
			
		//set activity title
		txt_title = (TextView) findViewById(R.id.header_title);
		txt_title.setText(getResources().getString(R.string.title_activity));
		//put buttons together
		btn_facility = (Button) findViewById(R.id.btn_facility);
		btn_activity = (Button) findViewById(R.id.btn_activity);
		btn_viewpoint = (Button) findViewById(R.id.btn_viewpoint);
		btn_reservation = (Button) findViewById(R.id.btn_reservation);
		btn_activity_category = (Button) findViewById(R.id.header_btn_right);
		btn_activity_category.setEnabled(true);
		btn_activity_category.setVisibility(View.VISIBLE);
		btn_activity_category.setText(getResources().getString(R.string.btn_category));

		gradientDrawable();
	}//End of findViews()

	/**
	 * btn_activity gets no listener because it is the tab for this screen; header_btn_right opens
	 * the category dialog.
	 */
	private void setListeners() {
		btn_facility.setOnClickListener(btnClickAction);
		btn_activity_category.setOnClickListener(btnClickAction);
		btn_viewpoint.setOnClickListener(btnClickAction);
		btn_reservation.setOnClickListener(btnClickAction);
	}

	/**
	 * The header and the activity tab each get their own GradientDrawable with the same two stops,
	 * top to bottom, which marks this tab as the current one.
	 */
	private void gradientDrawable() {
		View t = findViewById(R.id.header);
		GradientDrawable gd = new GradientDrawable(
		GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				0xFF616261, 0xFF131313 });
		gd.setCornerRadius(0f);
		t.setBackgroundDrawable(gd);
		GradientDrawable gr = new GradientDrawable(
		GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				0xFF616261, 0xFF131313 });
		gr.setCornerRadius(0f);
		btn_activity.setBackgroundDrawable(gr);
		Drawable dr = getResources().getDrawable(R.drawable.activity);
		// setCompoundDrawables draws nothing for a drawable without bounds, so its bounds are set
		// to its intrinsic size.
		dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
		btn_activity.setCompoundDrawables(null, dr, null, null);
	}

	private View.OnClickListener btnClickAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Each navigation sets CLEAR_TOP, so if the target screen is already in the task, the
			// screens above it are closed.
			switch (v.getId()) {
			case R.id.btn_facility:
				intent.setClass(ActivityPost.this, FacilityCategory.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.header_btn_right:
				ad_activity_category.show();
				break;
			case R.id.btn_viewpoint:
				intent.setClass(ActivityPost.this, ViewPoint.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.btn_reservation:
				intent.setClass(ActivityPost.this, Reservation.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			}
		}
	};//End of OnClickListener

	@Override
	public void onListItemClick(ListView listView, View v, int position,
			long id) {
		// Only body rows inflate a layout with R.id.head; for the header row this lookup returns
		// null and the click is ignored.
		TextView head = (TextView)v.findViewById(R.id.head);
		if (null != head) {
			Intent intent = new Intent();
			Bundle bundleAct = new Bundle();
			bundleAct.putString("activity:name", head.getText().toString());
			// getView stored the post's thumbnail as the head view's tag; String.valueOf gives
			// "null" if no tag is set.
			bundleAct.putString("activity:signboard", String.valueOf(head.getTag()));
			intent.putExtras(bundleAct);
			intent.setClass(ActivityPost.this, ActivitySignboard.class);
			startActivity(intent);
		}
	}//End of onListItemClick

	
	/**
	 * Cached on each row view through setTag; only the fields present in that row's layout are
	 * set, and getView uses the null fields to decide what to fill.
	 */
	public static class ViewHolder{
		public TextView head;
	    public TextView body;
	    public ImageView signboard;
	}
	
	/**
	 * Mixes one header row showing the signboard image with body rows showing name and start time.
	 * mSeparatorsSet records the positions added through addHeadItem, and getItemViewType maps
	 * them to TYPE_HEAD, so ListView recycles each layout only into rows of the same type.
	 */
	private class listContentView extends BaseAdapter {
		
		private static final int TYPE_BODY = 0;
		private static final int TYPE_HEAD = 1;
		/**
		 * ListView expects view types from 0 to count minus 1, so the count is the highest type
		 * plus one, which is 2.
		 */
		private static final int TYPE_MAX_COUNT = TYPE_HEAD + 1;

		private List<TextContent> mData = new ArrayList<TextContent>(); //data
		private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>(); //Mapping
		private LayoutInflater mInflater;
		/**
		 * Keyed by row position; the constructor fills key 0.
		 */
		Map<Integer, Bitmap> dataCache = new HashMap<Integer, Bitmap>();
		Bitmap bitmap;
		Drawable drawable;
		
		public listContentView() {
			mInflater = (LayoutInflater) ActivityPost.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// queryFfInfo makes the adapter on the query thread, so the signboard of the header row
			// (position 0) is downloaded here, not by getView on the UI thread.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// These options let the system drop the decoded pixels under memory pressure and
			// decode them again later.
			options.inPurgeable = true;
			options.inInputShareable = true;
			try {
				InputStream is = (InputStream) new URL("http://app-server.example:8080/fresh_fields_web/app/activity/thumbnail/signboard.png").getContent();
				bitmap = BitmapFactory.decodeStream(is, null, options);
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// If the download fails with an I/O error, a bundled drawable is used instead.
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background);
			}
			dataCache.put(0, bitmap);
		}
		
		/**
		 * Empties the map and recycles the bitmap held in the field, which after getView is the
		 * last header bitmap drawn; the isRecycled check makes a second call harmless.
		 */
		public void clearCache() {
			if (dataCache != null) {
				dataCache.clear();
			}
			if (bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
		}

		public void addBodyItem(final TextContent item) {
			mData.add(item);
			notifyDataSetChanged();
		}

		public void addHeadItem(final TextContent item) {
			mData.add(item);
			// Records the index of the row just appended: the first call on an empty list stores
			// 0.
			mSeparatorsSet.add(mData.size() - 1);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			return mSeparatorsSet.contains(position) ? TYPE_HEAD : TYPE_BODY;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			ViewHolder vh;

			// A null convertView is inflated according to the row type; a recycled view already
			// carries its holder from setTag, so the lookups are skipped, and with two view types
			// it always matches this row's layout.
			if (convertView == null) {
				vh = new ViewHolder();
				switch (type) {
				case TYPE_BODY:
					convertView = mInflater.inflate(R.layout.listview_content, null);
					vh.head = (TextView) convertView.findViewById(R.id.head);
					vh.body = (TextView) convertView.findViewById(R.id.body);
					break;
				case TYPE_HEAD:
					convertView = mInflater.inflate(R.layout.listview_image_head, null);
					vh.signboard = (ImageView) convertView.findViewById(R.id.thumbnail);
					break;
				}
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (null != vh.head) {
				vh.head.setText(mData.get(position).getName());
				vh.head.setTag(mData.get(position).getThumbnail());
			}
			if (null != vh.body) {
				vh.body.setText(mData.get(position).getStartTime());
			}
			if (null != vh.signboard) {
				// The constructor put the header's bitmap in the cache, so nothing is fetched here.
				bitmap = dataCache.get(position);
				drawable = new BitmapDrawable(bitmap);
				WindowManager wm = (WindowManager) ActivityPost.this.getSystemService(WINDOW_SERVICE);
				// Scales the height to the full display width while keeping the aspect ratio; the
				// math is in ints, so the division truncates before Math.round: width 480 with a
				// 600x301 bitmap gives 144480/600 = 240.
				int newHeight = Math.round(wm.getDefaultDisplay()
						.getWidth() * bitmap.getHeight() / bitmap.getWidth());
				vh.signboard.setBackgroundDrawable(drawable);
				vh.signboard.getLayoutParams().height = newHeight;
				vh.signboard.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			return convertView;
		}
	}//End of inner class listContentView
}//End of ActivityPost.java
