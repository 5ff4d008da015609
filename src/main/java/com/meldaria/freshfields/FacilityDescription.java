/*
 * Shows the details of one facility, chosen by the "facility:id" and "facility:name" extras of the
 * starting intent. onCreate sets up the views and starts a worker thread that runs queryFfInfo,
 * while a progress dialog waits on the UI thread. queryFfInfo fetches the records through FfQuery
 * into tc, then posts showFfInfo to the UI thread. showFfInfo fills the text, the up to three
 * video thumbnails and the image gallery from the first record. Gallery selection then drives the
 * three navigation dots, and the bottom buttons move to the other screens.
 */
package com.meldaria.freshfields;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FacilityDescription extends Activity {
	
	private ImageLoader imageLoader;
	private Button btn_facility;
	private Button btn_activity;
	private Button btn_viewpoint;
	private Button btn_reservation;
	private Button btn_activity_back;
	private TextView content_body;
	private Gallery gallery;
	private TextView content_head;
	private TextView txt_title;
	/**
	 * Runs queryFfInfo on the "queryBackground" thread so the network call stays off the UI
	 * thread.
	 */
	private Runnable mThread;
	
	private ImageView navigation_dot_1;
	private ImageView navigation_dot_2;
	private ImageView navigation_dot_3;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Written on the worker thread and read by showFfInfo on the UI thread. The runOnUiThread post
	 * comes after the assignment. FfQuery returns an empty list rather than null.
	 */
	private List<TextContent> tc;
	
	private boolean destroyed = false;
	
	/**
	 * Stays null until showFfInfo builds it. It is never built when the query returns nothing.
	 */
	ImageAdapter imageAdapter;
	
	@Override
    public void onCreate(Bundle icicle) {
         super.onCreate(icicle);
         requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
         setContentView(R.layout.facility_description);
         // findViews must run first, because setListeners attaches listeners to the buttons it
         // looks up.
         findViews();
         setListeners();                
	}
		
	@Override  
	protected void onDestroy() {     
		super.onDestroy();       
		// A query still running sees the flag in showFfInfo and leaves the closed screen alone.
		destroyed = true;
		// Dismissing here keeps the dialog from outliving the activity's window when the query has
		// not finished yet.
		progressDialog.dismiss();
		// The adapter is null when showFfInfo never got past the empty-reply check or never ran at
		// all.
		if (imageAdapter != null) { 
			imageAdapter.clearCache();
			imageAdapter = null;
		}
		imageLoader.clearCache();
		imageLoader.stopThread();
	}  
	
    private void findViews() {
    	
    	// Used for the video thumbnails; the gallery adapter creates its own loader.
    	imageLoader = new ImageLoader(this);
    	
    	gallery = (Gallery)findViewById(R.id.gallery);
    	content_body = (TextView)findViewById(R.id.content_body);
    	content_head = (TextView)findViewById(R.id.content_head);
    	txt_title = (TextView)findViewById(R.id.header_title);
    	
    	btn_facility = (Button) findViewById(R.id.btn_facility);    	
		btn_activity = (Button) findViewById(R.id.btn_activity);
		btn_viewpoint = (Button) findViewById(R.id.btn_viewpoint);
		btn_reservation = (Button) findViewById(R.id.btn_reservation);
		btn_activity_back = (Button) findViewById(R.id.header_btn_left);
		
		navigation_dot_1 = (ImageView)findViewById(R.id.navigation_dot_1);
		navigation_dot_2 = (ImageView)findViewById(R.id.navigation_dot_2);
		navigation_dot_3 = (ImageView)findViewById(R.id.navigation_dot_3);
		
		mThread = new Runnable() {
			 @Override
			 public void run() {
				queryFfInfo();
			 }
		};
		
		// Starting the thread before the dialog exists is fine. showFfInfo is posted to the UI
		// thread, which is still inside onCreate here, so it runs only after progressDialog is
		// assigned.
		new Thread(null, mThread, "queryBackground").start();		

	    progressDialog = ProgressDialog.show(FacilityDescription.this,    
				            getResources().getString(R.string.progress_title), getResources().getString(R.string.progress_content), true);
	    // Back can close the dialog, but the query keeps running and still fills the screen when
	    // it returns.
	    progressDialog.setCancelable(true);
	    
	    gradientDrawable();
    }     
    
    private void gradientDrawable() {
    	
        View layout = findViewById(R.id.header);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xff616261, 0xff131313});
        gd.setCornerRadius(0);
        layout.setBackgroundDrawable(gd);
        
        // A second drawable is built rather than reusing gd, so the header and the button each get
        // their own instance with their own bounds.
        GradientDrawable gd1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xff616261, 0xff131313});
        gd1.setCornerRadius(0);
        btn_facility.setBackgroundDrawable(gd1);
        
    	Drawable dr = getResources().getDrawable(R.drawable.facility);
    	// setCompoundDrawables draws nothing for a drawable without bounds, so its intrinsic size
    	// is set first.
    	dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
    	btn_facility.setCompoundDrawables(null, dr, null, null);        
    }
    
	private View.OnClickListener ivClickAction = new View.OnClickListener(){	     
         @Override
         public void onClick(View v) {
             // the tag holds the YouTube URL
        	 Intent intent = new Intent();
        	 Bundle bundle = new Bundle();
        	 // The tag was set in showFfInfo to the media value exactly as the server sent it.
        	 bundle.putString("youtube:url", v.getTag().toString());
        	 intent.putExtras(bundle);
        	 intent.setClass(FacilityDescription.this, YouTubeVideoPlayer.class);
        	 startActivity(intent);
         }
    };  
    
    private void setListeners() {			
		btn_activity.setOnClickListener(btnClickAction);
		btn_viewpoint.setOnClickListener(btnClickAction);
		btn_reservation.setOnClickListener(btnClickAction);
		// btn_facility gets no listener; it is only given the highlight background and icon in
		// gradientDrawable.
		btn_activity_back.setOnClickListener(btnClickAction);		
	}
	
	private	View.OnClickListener btnClickAction = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {		
				case R.id.btn_activity:
					intent.setClass(FacilityDescription.this, ActivityPost.class);
					// With CLEAR_TOP, if the target activity is already in the task, the
					// activities above it are closed instead of a new copy being stacked.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;	
				case R.id.btn_viewpoint:					
					intent.setClass(FacilityDescription.this, ViewPoint.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;					
				case R.id.btn_reservation:				
					intent.setClass(FacilityDescription.this, Reservation.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);					
					startActivity(intent);
					break;
				case R.id.header_btn_left:					
					// The header's left button just closes this screen and returns to whatever
					// started it.
					finish();
					break;

			}				
		}
	};
	
	private void queryFfInfo() {
		Bundle bundle = this.getIntent().getExtras();
		// String.valueOf turns a missing extra into the text "null", which is then sent as the id.
		String id = String.valueOf(bundle.getString("facility:id"));
		
		final String name = String.valueOf(bundle.getString("facility:name"));
		// Views are changed on the UI thread only.
		runOnUiThread(new Runnable() {
			public void run() {
				txt_title.setText(name);
			}
		});
		
		FfQuery query = new FfQuery();
		// This is a blocking network call, which is why queryFfInfo only ever runs on the worker
		// thread.
		tc = query.getTextContent("ffQueryAction.do", "listFacilityDescription", id);
		runOnUiThread(showFfInfo);
	}
	
	private Runnable showFfInfo = new Runnable() {
		 @Override
		 public void run() {
			// The screen may already be gone when a slow query ends; touching its views or dialog
			// then would act on a destroyed activity.
			if (destroyed) {
				return;
			}
			// An empty reply (no network, or no such facility) leaves the screen empty.
			if (tc.isEmpty()) {
				progressDialog.dismiss();
				return;
			}
			// Only the first record is shown, even if the reply has several items.
			content_body.setText(tc.get(0).getName());
			content_head.setText(tc.get(0).getTitle());
			
			// Holds the non-null thumbnails in order, so the gallery gets 0 to 3 images with no
			// gaps.
			List<String> thumbnailList = new ArrayList<String>();
			
			if (tc.get(0).getThumbnail() != null) {
				thumbnailList.add(tc.get(0).getThumbnail());
			}
			if (tc.get(0).getThumbnail_2() != null) {
				thumbnailList.add(tc.get(0).getThumbnail_2());
			}
			if (tc.get(0).getThumbnail_3() != null) {
				thumbnailList.add(tc.get(0).getThumbnail_3());
			}
			
			if (tc.get(0).getMedia() != null) {
				ImageView media_thumbnail = (ImageView)findViewById(R.id.media_thumbnail);				
				media_thumbnail.setTag(tc.get(0).getMedia());
				
				// The video id is everything after the first "v/" in the media value; for example,
				// a value ending in "v/abc12" gives a thumbnail path of "/vi/abc12/1.jpg". The
				// method applies the same rule to all three media slots.
				String url = "http://img.youtube.com/vi/" + tc.get(0).getMedia().substring(tc.get(0).getMedia().indexOf("v/") + 2, tc.get(0).getMedia().length()) + "/1.jpg";
				media_thumbnail.setEnabled(true);
				media_thumbnail.setVisibility(View.VISIBLE);
				media_thumbnail.setOnClickListener(ivClickAction);
				imageLoader.DisplayImage(url, FacilityDescription.this, media_thumbnail);
			}
			
			if (tc.get(0).getMedia_2() != null) {
				ImageView media_thumbnail_2 = (ImageView)findViewById(R.id.media_thumbnail_2);				
				media_thumbnail_2.setTag(tc.get(0).getMedia_2());
				
				String url = "http://img.youtube.com/vi/" + tc.get(0).getMedia_2().substring(tc.get(0).getMedia_2().indexOf("v/") + 2, tc.get(0).getMedia_2().length()) + "/1.jpg";
				media_thumbnail_2.setEnabled(true);
				media_thumbnail_2.setVisibility(View.VISIBLE);
				media_thumbnail_2.setOnClickListener(ivClickAction);
				imageLoader.DisplayImage(url, FacilityDescription.this, media_thumbnail_2);
			}
			
			if (tc.get(0).getMedia_3() != null) {
				ImageView media_thumbnail_3 = (ImageView)findViewById(R.id.media_thumbnail_3);				
				media_thumbnail_3.setTag(tc.get(0).getMedia_3());
				
				String url = "http://img.youtube.com/vi/" + tc.get(0).getMedia_3().substring(tc.get(0).getMedia_3().indexOf("v/") + 2, tc.get(0).getMedia_3().length()) + "/1.jpg";
				media_thumbnail_3.setEnabled(true);
				media_thumbnail_3.setVisibility(View.VISIBLE);
				media_thumbnail_3.setOnClickListener(ivClickAction);
				imageLoader.DisplayImage(url, FacilityDescription.this, media_thumbnail_3);
			}
			
			// The adapter is built even when no thumbnail is present; the gallery then has zero
			// items.
			imageAdapter = new ImageAdapter(FacilityDescription.this);
			String[] thumbnails = thumbnailList.toArray(new String[thumbnailList.size()]);
			imageAdapter.setmImageIds(thumbnails);
			
			Drawable dr = getResources().getDrawable(R.drawable.background);
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);	
			// This scales the background drawable's aspect ratio to the display width. For
			// example, a width of 480 and a 320x200 drawable give 480*200/320 = 300. The division
			// is integer, so the value is already whole before Math.round.
			int height = Math.round(windowManager.getDefaultDisplay().getWidth() * dr.getIntrinsicHeight() / dr.getIntrinsicWidth());
			imageAdapter.setWidth(windowManager.getDefaultDisplay().getWidth());
			imageAdapter.setHeight(height);
			
			// Setting the adapter leads the gallery to select an item, which calls
			// onItemSelectedAction and lays out the dots.
			gallery.setAdapter(imageAdapter);					
			gallery.setOnItemSelectedListener(onItemSelectedAction);				

			// The dialog is closed last, after every view has been filled.
			progressDialog.dismiss();			
		 }
	};
	
	private AdapterView.OnItemSelectedListener onItemSelectedAction = new AdapterView.OnItemSelectedListener(){  
        @Override
		public void onItemSelected(AdapterView<?> parent, View v,
				int position, long id) {
        	
        	// The switch falls through on purpose: 3 items show all three dots, 2 items show dots
        	// 1 and 2, and any other count changes no dot's visibility.
        	int size = gallery.getAdapter().getCount();
        	switch (size) {
        		case 3:
        			navigation_dot_3.setEnabled(true);
        			navigation_dot_3.setVisibility(View.VISIBLE);
        		case 2:
	        		navigation_dot_2.setEnabled(true);
	        		navigation_dot_2.setVisibility(View.VISIBLE);
	        		navigation_dot_1.setEnabled(true);
	        		navigation_dot_1.setVisibility(View.VISIBLE);
        	}
        	
        	// All three dots are reset to gray first, so only the dot for the current position
        	// ends up white.
        	Drawable dot = getResources().getDrawable(R.drawable.dot_gray);
        	dot.setBounds(0, 0, dot.getIntrinsicWidth(), dot.getIntrinsicHeight());
        	navigation_dot_1.setBackgroundDrawable(dot);
        	navigation_dot_2.setBackgroundDrawable(dot);
        	navigation_dot_3.setBackgroundDrawable(dot);
        	
        	dot = getResources().getDrawable(R.drawable.dot_white);
        	dot.setBounds(0, 0, dot.getIntrinsicWidth(), dot.getIntrinsicHeight());
        	// Positions above 2 leave every dot gray, since there are only three dots.
        	switch(position)
        	{
        		case 0:
        			navigation_dot_1.setBackgroundDrawable(dot);
        			break;
        		
        		case 1:
        			navigation_dot_2.setBackgroundDrawable(dot);
        			break;
        		
        		case 2:
        			navigation_dot_3.setBackgroundDrawable(dot);
        			break;
        	}      		
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}  
    };  
    
    /**
     * Feeds the gallery one ImageView per thumbnail address, each sized to the width and height
     * given by showFfInfo. setmImageIds, setWidth and setHeight must all be called before the
     * gallery asks for a count or a view.
     */
    public class ImageAdapter extends BaseAdapter {
    	
        private Context mContext;        
        private String[] mImageIds;
        ImageLoader imageLoader;
        private Integer height;
        private Integer width;

        public ImageAdapter(Context c) {
            mContext = c;
    		imageLoader = new ImageLoader(c);
        }
        
        public int getCount() {
            // This throws if setmImageIds was never called, because mImageIds starts out null.
            return mImageIds.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        
        /**
         * onDestroy calls this to empty the adapter's own loader cache and stop its thread.
         */
        public void clearCache() {
            imageLoader.clearCache();
            imageLoader.stopThread();
        }

        /**
         * A new ImageView is made on every call and convertView is ignored. The Integer width and
         * height are unboxed here, so both must be set beforehand.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	ImageView imageView = new ImageView(mContext);
        	// The cast assumes the adapter was built with an Activity as its context, as
        	// showFfInfo does.
        	imageLoader.DisplayImage(mImageIds[position], (Activity)mContext, imageView);
            imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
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
}
