/*
 * Lists the resort's viewpoints. A background thread fetches them through FfQuery while a progress
 * dialog shows, builds the list adapter, and queues showFfInfo on the UI thread, which puts a
 * signboard picture row first, adds one text row per viewpoint and attaches the adapter. Text rows
 * get their thumbnails from ImageLoader, and tapping one opens ViewPointDescription with its id
 * and name. The destroyed flag, set in onDestroy, makes a late query release the adapter's images
 * instead of filling the closed screen.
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

public class ViewPoint extends ListActivity {
    /**
     * Assigned on the query thread in queryFfInfo and read on the UI thread; it is null until the
     * query finishes and again after onDestroy.
     */
    private listContentView mAdapter;
    private Runnable mThread;
    /**
     * Query result, emptied by showFfInfo once its items are copied into the adapter.
     */
    private List<TextContent> tc;
    private ProgressDialog progressDialog;
    private Button btn_facility, btn_activity, btn_viewpoint, btn_reservation, btn_activity_back;
    private TextView txt_title = null;
    private boolean destroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    	// progressDialog was created in onCreate, so it exists here even when the query never
    	// finished.
    	progressDialog.dismiss();
    	if (mAdapter != null) {
    		mAdapter.clearCache();
    		mAdapter = null;
    	}
    }

    private void setListeners() {
        btn_activity.setOnClickListener(btnClickAction);
        btn_facility.setOnClickListener(btnClickAction);
        btn_reservation.setOnClickListener(btnClickAction);
        btn_activity_back.setOnClickListener(btnClickAction);
    }
    
    /**
     * Runs on the queryBackground thread, so both the network query and the adapter constructor's
     * signboard download stay off the UI thread; only filling and attaching the adapter is queued
     * back to the UI thread.
     */
    private void queryFfInfo() {
        tc = new FfQuery().getTextContent("ffQueryAction.do", "listViewPoint");
        mAdapter = new listContentView();
        runOnUiThread(showFfInfo);
    }
    
    private void findViews() {
        mThread = new Runnable() {
            public void run() {
                    queryFfInfo();
            }
        };
        // showFfInfo, queued by this thread through runOnUiThread, cannot run until onCreate
        // returns on the UI thread, so progressDialog and the buttons below are assigned before it
        // uses them.
        Thread thread = new Thread(null, mThread, "queryBackground");
        thread.start();
        progressDialog = ProgressDialog.show(this,
                getResources().getString(R.string.progress_title),
                getResources().getString(R.string.progress_content), true);
        // Cancelling only closes the dialog; the query keeps running and still attaches the list
        // when it ends.
        progressDialog.setCancelable(true);
        
        txt_title = (TextView) findViewById(R.id.header_title);
        txt_title.setText(getResources().getString(R.string.title_viewpoint));
        btn_facility = (Button) findViewById(R.id.btn_facility);
        btn_activity = (Button) findViewById(R.id.btn_activity);
        btn_viewpoint = (Button) findViewById(R.id.btn_viewpoint);
        btn_reservation = (Button) findViewById(R.id.btn_reservation);
        btn_activity_back = (Button) findViewById(R.id.header_btn_left);
        btn_activity_back.setEnabled(true);
        btn_activity_back.setVisibility(View.GONE);
        gradientDrawable();
    }

    /**
     * Same styling as in Reservation: the header and the viewpoint button get gradients and the
     * viewpoint icon is set above the button text with explicit bounds.
     */
    private void gradientDrawable() {
        View layout = findViewById(R.id.header);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFF616261, 0xFF131313});
        gd.setCornerRadius(0f);
        layout.setBackgroundDrawable(gd);
        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFF616261, 0xFF131313});
          gd.setCornerRadius(0f);
        btn_viewpoint.setBackgroundDrawable(gd);
        Drawable dr = getResources().getDrawable(R.drawable.viewpoint);
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        btn_viewpoint.setCompoundDrawables(null, dr, null, null);
    }
    
    /**
     * Keeps a row's child views in the row's tag. A text row fills head, body, item_id and
     * thumbnail, a signboard row only signboard, and getView uses the null fields to tell which
     * parts to fill.
     */
    public static class ViewHolder {
	    public TextView head;
	    public TextView body;
            public ImageView signboard;
	    public ImageView thumbnail;
            public TextView item_id;
    }

    /**
     * Positions recorded in mSeparatorsSet are signboard rows and every other position is a text
     * row. The signboard bitmap is held in dataCache under its position and in the bitmap field,
     * which clearCache recycles.
     */
    private class listContentView extends BaseAdapter {
            private static final int TYPE_BODY = 0;
            private static final int TYPE_HEAD = 1;
            /**
             * getViewTypeCount must exceed every value getItemViewType returns, so types 0 and 1
             * need a count of 2; the ListView then recycles rows per type and a convertView always
             * has the layout for its type.
             */
            private static final int TYPE_MAX_COUNT = TYPE_HEAD+1;

            private List<TextContent> mData = new ArrayList<TextContent>();
            private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
            Map<Integer,Bitmap> dataCache = new HashMap<Integer,Bitmap>();
            private LayoutInflater mInflater;
            /**
             * Fills text-row thumbnails from their addresses and runs its own thread, which
             * clearCache stops.
             */
            ImageLoader imageLoader=new ImageLoader(ViewPoint.this);

            Bitmap bitmap;
            Drawable drawable;
            public listContentView() {
                    mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // queryFfInfo makes the adapter on the query thread, so the signboard of the
                    // header row (position 0) is downloaded here, not by getView on the UI thread.
                    // If the download throws IOException, the bundled background drawable is
                    // used instead.
                    BitmapFactory.Options options=new BitmapFactory.Options();
                    options.inJustDecodeBounds=false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    try
                    {
                        InputStream is = (InputStream)new URL("http://mobile.vendor.example:8080/resort_web/app/viewpoint/thumbnail/signboard.png").getContent();
                        bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                    }
                    catch (MalformedURLException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background);
                    }
                    dataCache.put(0, bitmap);
            }

            /**
             * Frees all images the adapter holds: the cache map, the signboard bitmap and the
             * loader's images, then stops the loader's thread. Called from onDestroy, or from
             * showFfInfo when the screen closed before the query finished.
             */
            public void clearCache() {
            	if (dataCache != null) {
            		dataCache.clear();
            	}
            	// the signboard bitmap is null when its download gave no image
            	if(bitmap != null && !bitmap.isRecycled()) {
            		bitmap.recycle();
            	}
            	imageLoader.clearCache();
            	imageLoader.stopThread();
            }
            public void addBodyItem(final TextContent item) {
                    mData.add(item);
                    notifyDataSetChanged();
            }

            public void addHeadItem(final TextContent item) {
                    mData.add(item);
                    // Records the index just added, so the first head item lands at 0 and
                    // getItemViewType reports TYPE_HEAD there.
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
            public View getView(int position, View convertView, ViewGroup parent) {
                // The type picks the layout; since a recycled convertView always comes from the
                // same type, its holder has the fields that type needs.
                final int type = getItemViewType(position);
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    switch (type) {
                            case TYPE_BODY:
                                convertView = mInflater.inflate(R.layout.listview_content_category, null);
                                holder.head = (TextView)convertView.findViewById(R.id.head);
                                holder.body = (TextView)convertView.findViewById(R.id.body);
                                holder.item_id = (TextView)convertView.findViewById(R.id.item_id);
                                holder.thumbnail = (ImageView)convertView.findViewById(R.id.thumbnail);
                                break;
                            case TYPE_HEAD:
                                convertView = mInflater.inflate(R.layout.listview_image_head, null);
                                holder.signboard = (ImageView)convertView.findViewById(R.id.thumbnail);
                                break;
                    }
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder)convertView.getTag();
                }
                // Only one group of fields is set in a given holder: text rows have head, item_id
                // and thumbnail, the signboard row has signboard.
                if (holder.head != null) {
                    holder.head.setText(mData.get(position).getName());
                }
                if (holder.item_id != null) {
                    holder.item_id.setText(mData.get(position).getId());
                }
                if (holder.thumbnail != null) {
                    holder.thumbnail.setEnabled(true);
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    imageLoader.DisplayImage(mData.get(position).getThumbnail(), ViewPoint.this, holder.thumbnail);
                }
                if (holder.signboard != null) {
                    // The constructor stored the signboard at position 0.
                    bitmap = dataCache.get(position);
                    
                    // The height keeps the bitmap's aspect ratio at full screen width. Example: a
                    // 480-pixel-wide screen and a 600x300 bitmap give 480*300/600 = 240. The
                    // arithmetic is all int, so the quotient is already truncated before
                    // Math.round sees it.
                    WindowManager wm =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    int height = Math.round(wm.getDefaultDisplay().getWidth() 
                    		* bitmap.getHeight() / bitmap.getWidth());
                    drawable = new BitmapDrawable(bitmap);
                    holder.signboard.setBackgroundDrawable(drawable);
                    holder.signboard.getLayoutParams().height=height;
                    holder.signboard.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                return convertView;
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
        }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        TextView tv = (TextView) v.findViewById(R.id.head);
        if (tv != null) {
            TextView item_id = (TextView) v.findViewById(R.id.item_id);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("viewPoint:id", item_id.getText().toString());
            bundle.putString("viewPoint:name", tv.getText().toString());
            intent.putExtras(bundle);
            intent.setClass(ViewPoint.this, ViewPointDescription.class);
            startActivity(intent);
        }
    }
    
    /**
     * Same routing as in Reservation, except that this screen's own button is left out and the
     * reservation button opens Reservation.
     */
    private View.OnClickListener btnClickAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch(v.getId()) {
            case R.id.btn_facility:
                intent.setClass(ViewPoint.this, FacilityCategory.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btn_activity:
                intent.setClass(ViewPoint.this, ActivityPost.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btn_reservation:
                intent.setClass(ViewPoint.this, Reservation.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.header_btn_left:
                finish();
                break;
            }
        }
    };

    private Runnable showFfInfo = new Runnable() {
        public void run() {
                // onDestroy may run before queryFfInfo has assigned mAdapter and so skip clearing
                // it; the images are released here instead and the closed screen is left
                // untouched.
                if (destroyed) {
                    if (mAdapter != null)
                        mAdapter.clearCache();
                    return;
                }
                // The empty TextContent is the signboard row at position 0, matching the bitmap
                // the adapter constructor stored under key 0.
                mAdapter.addHeadItem(new TextContent());
                for(TextContent i:tc) {
                        mAdapter.addBodyItem(i);
                }
                // A count of 1 means only the signboard row was added, so the query returned no
                // viewpoints.
                if (mAdapter.getCount() == 1) {
                    Toast.makeText(ViewPoint.this, getResources().getString(R.string.no_items), Toast.LENGTH_SHORT).show();
                }
                tc.clear();
                // The adapter is attached only once every row is in, and the dialog closes last.
                setListAdapter(mAdapter);
                progressDialog.dismiss();
        }
    };
}
