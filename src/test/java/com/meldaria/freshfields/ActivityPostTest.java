/*
 * Drives the activity-post list against the stub server as a user would: the rows and their
 * signboard, the fetch thread of each list's signboard, the category picker that restarts the list
 * filtered, the confirm dialog on back, and the signboard screen a row opens. Each test opens a
 * screen through App and calls loaded before it asserts anything.
 */
package com.meldaria.freshfields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityPostTest extends App {
	@Test
	public void listsTheDownloadedSignboardThenEveryPostWithItsStartTime() throws Exception {
		ActivityPost posts = open(ActivityPost.class);
		// loaded joins the query thread and then runs the UI work it posted; before that the list
		// need not hold the query's rows.
		loaded();
		ListView list = posts.getListView();
		// Four rows: the signboard in row 0, then the three posts.
		assertEquals(4, list.getAdapter().getCount());
		View signboard = list.getChildAt(0).findViewById(R.id.thumbnail);
		// stubs/images/signboard.png is 320x120, drawn across the 320 px wide display
		assertEquals(120, ((BitmapDrawable) signboard.getBackground()).getBitmap().getHeight());
		// The row takes the bitmap's height, since a 320 px image across a 320 px display is drawn
		// at scale 1.
		assertEquals(120, signboard.getLayoutParams().height);
		assertEquals("Strawberry picking", text(list.getChildAt(1), R.id.head));
		// The row's body shows the post's start time.
		assertEquals("2026-12-20 09:00", text(list.getChildAt(1), R.id.body));
		assertEquals("Bonfire night", text(list.getChildAt(3), R.id.head));
		// The progress dialog has been closed once the rows are in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void everyListFetchesItsSignboardOnItsQueryThreadNotTheUiThread() throws Exception {
		// imageThreads is static and shared by every test, so it is cleared so that only these
		// four screens' fetches are counted.
		imageThreads.clear();
		open(ActivityPost.class);
		open(FacilityCategory.class);
		open(ViewPoint.class);
		open(new Intent(RuntimeEnvironment.getApplication(), Facility.class).putExtra("facility:id", "1"));
		loaded();
		// Four fetches, one per screen, each made on a thread named queryBackground.
		assertEquals(Arrays.asList("queryBackground", "queryBackground", "queryBackground", "queryBackground"),
				imageThreads);
	}

	@Test
	public void pickingTheSecondCategoryReopensTheListWithItsPostsOnly() throws Exception {
		ActivityPost posts = open(ActivityPost.class);
		loaded();
		// The right header button opens the category picker.
		posts.findViewById(R.id.header_btn_right).performClick();
		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("Farm life", "Evening events"), Arrays.asList(picker.getItems()));
		// Item 1 is "Evening events", whose id "2" the restarting intent carries.
		picker.clickOnItem(1);
		Intent reopen = shadowOf(posts).getNextStartedActivity();
		assertEquals("2", reopen.getStringExtra("activity:category"));
		// The flags must be exactly CLEAR_TOP, so the filtered list replaces the existing one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, reopen.getFlags());

		ActivityPost evening = open(reopen);
		loaded();
		ListView list = evening.getListView();
		// Two rows: the signboard plus the one evening post.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Bonfire night", text(list.getChildAt(1), R.id.head));
	}

	@Test
	public void backAsksBeforeLeavingAndNoStays() throws Exception {
		ActivityPost posts = open(ActivityPost.class);
		loaded();
		posts.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(posts.getString(R.string.dialog_message), shadowOf(ask).getMessage());
		// The negative button only dismisses the dialog, so the screen stays.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs the work that the button click posts to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(posts.isFinishing());

		posts.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(posts.isFinishing());
	}

	@Test
	public void tappingAPostShowsItsSignboardAndBackReturns() throws Exception {
		ActivityPost posts = open(ActivityPost.class);
		loaded();
		ListView list = posts.getListView();
		// Row 0 is the signboard, and tapping it starts nothing.
		tapRow(list, 0);
		assertNull(shadowOf(posts).getNextStartedActivity());

		tapRow(list, 3);
		ActivitySignboard signboard = next(posts);
		assertEquals("Bonfire night", text(signboard.getWindow().getDecorView(), R.id.header_title));
		WebView web = (WebView) signboard.findViewById(R.id.webview);
		// The signboard screen loads HTML data holding an img tag with the post's thumbnail URL.
		assertTrue(shadowOf(web).getLastLoadData().data.contains(
				"<img src='http://app-server.example:8080/fresh_fields_web/app/activity/thumbnail/bonfire.png'/>"));
		// The left header button finishes the signboard screen.
		signboard.findViewById(R.id.header_btn_left).performClick();
		assertTrue(signboard.isFinishing());
	}
}
