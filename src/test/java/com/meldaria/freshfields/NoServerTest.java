/*
 * Runs the screens with no server on port 8080, since this class does not extend App: each list
 * screen shows its bundled background as the signboard with a "no items" toast, and each
 * description screen closes its dialog and leaves its content empty.
 */
package com.meldaria.freshfields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The list screens when the server cannot be reached. */
@RunWith(RobolectricTestRunner.class)
public class NoServerTest {
	@Test
	public void eachListShowsTheBundledBackgroundAsSignboardAndSaysNoItems() throws Exception {
		Class<?>[] screens = { ActivityPost.class, FacilityCategory.class, ViewPoint.class };
		for (int i = 0; i < screens.length; i++) {
			@SuppressWarnings("unchecked")
			ListActivity screen = App.open((Class<ListActivity>) screens[i]);
			App.loaded();
			// The toast count adds up over the loop: after the third screen (i = 2) it is 3.
			assertEquals(i + 1, ShadowToast.shownToastCount());
			assertEquals(screen.getString(R.string.no_items), ShadowToast.getTextOfLatestToast());
			ListView list = screen.getListView();
			// Only the signboard row is there.
			assertEquals(1, list.getAdapter().getCount());
			View signboard = list.getChildAt(0).findViewById(R.id.thumbnail);
			// R.drawable.background is 320x160, drawn across the 320 px wide display
			assertEquals(160, ((BitmapDrawable) signboard.getBackground()).getBitmap().getHeight());
			// The row takes the background's height, 160 px at scale 1 on a 320 px display.
			assertEquals(160, signboard.getLayoutParams().height);
		}
	}

	@Test
	public void eachDescriptionClosesItsDialogAndStaysEmpty() throws Exception {
		Class<?>[] screens = { FacilityDescription.class, ViewPointDescription.class };
		for (Class<?> type : screens) {
			Activity screen = App.open(new Intent(RuntimeEnvironment.getApplication(), type)
					.putExtra("facility:id", "11").putExtra("viewPoint:id", "1"));
			App.loaded();
			// The dialog is closed even though the query failed.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// The content head stays empty.
			assertEquals("", App.text(screen.getWindow().getDecorView(), R.id.content_head));
		}
	}
}
