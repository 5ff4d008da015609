/*
 * Exercises ImageLoader against the stub server that App starts: the stub shown at once, the
 * downloaded image afterwards, reuse from the cache and its clearing, the stub kept for a null
 * URL, a failed download or a view that moved on, and no loading after stopThread.
 */
package com.meldaria.freshfields;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest extends App {
	/**
	 * The stub server serves this image as 160x100, as the first test asserts.
	 */
	private static final String TEA = "http://app-server.example:8080/mobile_web/app/facility/thumbnail/tea.png";
	private static final String LAKE = "http://app-server.example:8080/mobile_web/app/facility/thumbnail/lake.png";
	private Activity activity;
	private ImageLoader loader;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A new loader for each test, so its cache and queue start empty.
		loader = new ImageLoader(activity);
	}

	private ImageView show(String url) {
		ImageView view = new ImageView(activity);
		loader.DisplayImage(url, activity, view);
		return view;
	}

	private static boolean stub(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.stub;
	}

	/** Gives the worker time for a download, then runs what it handed to the UI thread. */
	private static void settle() throws InterruptedException {
		// Nothing changes in the failure cases, so there is nothing to poll for; a fixed wait lets
		// those downloads end.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheStubAtOnceThenTheDownloadedImageThenServesItFromTheCache() throws Exception {
		final ImageView tea = show(TEA);
		assertEquals(true, stub(tea));
		// The worker never ends and cannot be joined, so the test polls.
		until(() -> !stub(tea));
		assertEquals("160x100", shown(tea));
		// A second show is a cache hit and sets the bitmap at once, before returning.
		assertEquals("160x100", shown(show(TEA)));

		loader.clearCache();
		// After clearCache the same URL shows the stub again until it is downloaded anew.
		assertEquals(true, stub(show(TEA)));
	}

	@Test
	public void keepsTheStubForANullUrlAFailedDownloadOrAViewThatMovedOn() throws Exception {
		ImageView none = show(null);
		// The server has no such image, so the download fails and returns null.
		ImageView missing = show("http://app-server.example:8080/mobile_web/app/none.png");
		// This host cannot be reached from the test machine, so this download also fails.
		ImageView away = show("http://img.youtube.com/vi/abc/1.jpg");
		ImageView reused = show(LAKE);
		// Moving the view to a null URL drops its wait, so LAKE's result fails the check in load.
		loader.DisplayImage(null, activity, reused);
		settle();
		assertEquals(true, stub(none) && stub(missing) && stub(away) && stub(reused));
	}

	@Test
	public void stopThreadEndsTheWorker() throws Exception {
		// Stopped before show, so the queued request is never taken.
		loader.stopThread();
		ImageView lake = show(LAKE);
		settle();
		assertEquals(true, stub(lake));
	}
}
