/*
 * Checks the bottom tab bar on section screens and on the detail screens under them. The screen
 * helper opens one activity, waits for its posts and checks that its current tab shows its icon on
 * top. It then clicks every other tab and checks the intent that click started.
 */
package com.meldaria.freshfields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabBarTest extends App {
	/**
	 * TABS, SECTIONS and ICONS are parallel: each index from 0 to 3 is the same tab in all three,
	 * so reordering one array alone breaks every check.
	 */
	private static final int[] TABS = { R.id.btn_activity, R.id.btn_facility, R.id.btn_viewpoint, R.id.btn_reservation };
	private static final Class<?>[] SECTIONS = { ActivityPost.class, FacilityCategory.class, ViewPoint.class, Reservation.class };
	private static final int[] ICONS = { R.drawable.activity, R.drawable.facility, R.drawable.viewpoint, R.drawable.reservation };

	/** A screen of section tab, opened with the extras its list hands on when it is a detail screen. */
	private static Activity screen(Class<?> type, int tab, String... extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// extras are read as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last key.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		Activity screen = open(intent);
		loaded();
		Button current = (Button) screen.findViewById(TABS[tab]);
		// Index 1 of getCompoundDrawables is the top drawable (the order is left, top, right,
		// bottom), and the shadow reports which resource it was created from.
		assertEquals(ICONS[tab], shadowOf(current.getCompoundDrawables()[1]).getCreatedFromResId());
		for (int other = 0; other < TABS.length; other++) {
			if (other != tab) {
				screen.findViewById(TABS[other]).performClick();
				// Each click must start exactly one activity. getNextStartedActivity takes it off
				// the queue, so the next pass sees only its own click, and a click that starts
				// nothing gives null and a NullPointerException.
				Intent started = shadowOf(screen).getNextStartedActivity();
				assertEquals(SECTIONS[other].getName(), started.getComponent().getClassName());
				// The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly; any added flag fails.
				assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
			}
		}
		return screen;
	}

	@Test
	public void everyTabOpensItsSectionAndTheCurrentOneCarriesItsIcon() throws Exception {
		for (int tab = 0; tab < SECTIONS.length; tab++) {
			Activity section = screen(SECTIONS[tab], tab);
			assertEquals(View.GONE, section.findViewById(R.id.header_btn_left).getVisibility());
		}
	}

	@Test
	public void detailScreensKeepTheirSectionsTabsAndTheLeftButtonFinishesThem() throws Exception {
		Activity[] details = {
				screen(ActivitySignboard.class, 0, "activity:name", "Bonfire night", "activity:signboard", "bonfire.png"),
				screen(Facility.class, 1, "facility:id", "1", "facility:name", "Dining"),
				screen(FacilityDescription.class, 1, "facility:id", "12", "facility:name", "Tea House"),
				screen(ViewPointDescription.class, 2, "viewPoint:id", "2", "viewPoint:name", "Mirror Lake") };
		for (Activity detail : details) {
			detail.findViewById(R.id.header_btn_left).performClick();
			assertTrue(detail.isFinishing());
		}
	}

	@Test
	public void reservationLoadsTheBookingPage() throws Exception {
		Activity reservation = screen(Reservation.class, 3);
		TextView title = (TextView) reservation.findViewById(R.id.header_title);
		assertEquals(reservation.getString(R.string.title_reservation), title.getText().toString());
		WebView page = (WebView) reservation.findViewById(R.id.webview);
		assertEquals("https://booking.hotel.example/resort/", shadowOf(page).getLastLoadedUrl());
	}
}
