/*
 * Shows a splash image stretched to the full display. After a fixed delay, it opens the
 * ActivityPost screen and closes itself.
 */
package com.meldaria.freshfields;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

public class FreshFields extends Activity {
	
	/**
	 * Splash time in milliseconds, passed to postDelayed.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 2000;

	@Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
         
         setContentView(R.layout.splash);
                  
         WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
         int width = windowManager.getDefaultDisplay().getWidth();
         int height = windowManager.getDefaultDisplay().getHeight();
         
	     ImageView iv = (ImageView)findViewById(R.id.logo);
	     
	     // The logo's layout size is set to the display size before the first layout pass, so it
	     // fills the screen.
	     iv.getLayoutParams().height = height;
	     iv.getLayoutParams().width = width;
	              
         // The Handler is created on the UI thread, so the delayed jump runs there.
         new Handler().postDelayed(new Runnable(){
        	 
            public void run() {
            	jumpToMainLayout();
            }
            
         }, SPLASH_DISPLAY_LENGTH);
    }
    
	public void jumpToMainLayout() {
		Intent mainIntent = new Intent().setClass(FreshFields.this, ActivityPost.class);
		startActivity(mainIntent);
		// Finishing the splash keeps Back on the next screen from returning to it.
		finish();
	}
}
