/*
 * Checks the splash screen: its logo drawable is stretched to the display's full width and height,
 * and exactly two seconds after onCreate it starts ActivityPost and finishes itself.
 */
package com.meldaria.freshfields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.Display;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FreshFieldsTest {
	@Test
	public void splashStretchesLogoThenOpensActivityPostAfterTwoSeconds() {
		// Taken before setup, so the two seconds can be counted from creation and not from after
		// setup.
		long created = SystemClock.uptimeMillis();
		FreshFields splash = Robolectric.buildActivity(FreshFields.class).setup().get();
		ImageView logo = (ImageView) splash.findViewById(R.id.logo);
		Display display = splash.getWindowManager().getDefaultDisplay();
		assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// The logo's layout size equals the display's width and height.
		assertEquals(display.getWidth(), logo.getLayoutParams().width);
		assertEquals(display.getHeight(), logo.getLayoutParams().height);

		// setup() lets some time pass; the 2 s count from onCreate
		ShadowLooper.idleMainLooper(created + 1999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		// At 1999 ms from creation nothing has been started.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		// One more millisecond reaches 2000 ms, when the switch must happen.
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ActivityPost.class.getName(), next.getComponent().getClassName());
		// The splash finishes itself as it starts ActivityPost.
		assertTrue(splash.isFinishing());
	}
}
