/*
 * Walks the facility screens against the stub server: the category list, the facility list a
 * category opens, the description a facility opens with its text, gallery, dots and video slots,
 * and the player a video opens. A second test holds each screen's query thread at getExtras until
 * the screen is up, then checks that the title and the content still appear.
 */
package com.meldaria.freshfields;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacilityTest extends App {
	@Test
	public void categoriesShowThumbnailsAndOpenTheirFacilitiesByPosition() throws Exception {
		FacilityCategory categories = open(FacilityCategory.class);
		loaded();
		final ListView list = categories.getListView();
		// Three rows: the signboard and two categories.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Leisure", text(list.getChildAt(2), R.id.head));
		final ImageView thumbnail = (ImageView) list.getChildAt(2).findViewById(R.id.thumbnail);
		// The thumbnail comes through ImageLoader's worker, which loaded does not join, so the
		// test polls until the image is in.
		until(() -> shown(thumbnail).equals("160x100"));

		tapRow(list, 2);
		Facility leisure = next(categories);
		// The facility id matches the tapped row's position.
		assertEquals("2", leisure.getIntent().getStringExtra("facility:id"));
		loaded();
		assertEquals("Leisure", text(leisure.getWindow().getDecorView(), R.id.header_title));
		ListView facilities = leisure.getListView();
		// Three rows: the signboard and two facilities.
		assertEquals(3, facilities.getAdapter().getCount());
		assertEquals("Hot Spring", text(facilities.getChildAt(1), R.id.head));
		assertEquals("Pool", text(facilities.getChildAt(2), R.id.head));
	}

	@Test
	public void titleAndContentStillShowWhenTheQueryThreadRunsAfterTheScreenIsUp() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Facility.class);
		// The empty meanwhile only keeps the query thread blocked until setup has shown the
		// screen.
		Facility dining = openLate(Facility.class, intent.putExtra("facility:id", "1").putExtra("facility:name", "Dining"),
				screen -> {});
		loaded();
		// The title comes from the facility:name extra even though the query ran late.
		assertEquals("Dining", text(dining.getWindow().getDecorView(), R.id.header_title));
		assertEquals(3, dining.getListView().getAdapter().getCount());

		intent = new Intent(RuntimeEnvironment.getApplication(), FacilityDescription.class);
		FacilityDescription tea = openLate(FacilityDescription.class,
				intent.putExtra("facility:id", "12").putExtra("facility:name", "Tea House"), screen -> {});
		loaded();
		assertEquals("Tea House", text(tea.getWindow().getDecorView(), R.id.header_title));
		// The content head comes from the description query's reply.
		assertEquals("Tea by the pond", text(tea.getWindow().getDecorView(), R.id.content_head));
	}

	@Test
	public void descriptionShowsTextGalleryDotsAndVideosThatOpenThePlayer() throws Exception {
		FacilityCategory categories = open(FacilityCategory.class);
		loaded();
		// Row 1 opens Dining, with facility id "1".
		tapRow(categories.getListView(), 1);
		Facility dining = next(categories);
		loaded();
		// Row 1 of Dining opens Farm Restaurant, with facility id "11".
		tapRow(dining.getListView(), 1);
		FacilityDescription restaurant = next(dining);
		assertEquals("11", restaurant.getIntent().getStringExtra("facility:id"));
		loaded();
		View screen = restaurant.getWindow().getDecorView();
		assertEquals("Farm Restaurant", text(screen, R.id.header_title));
		assertEquals("Farm-to-table dining", text(screen, R.id.content_head));
		assertEquals("Breakfast and dinner from the resort's own fields.", text(screen, R.id.content_body));

		Gallery gallery = (Gallery) restaurant.findViewById(R.id.gallery);
		// Three gallery images, so the third dot is shown.
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(View.VISIBLE, restaurant.findViewById(R.id.navigation_dot_3).getVisibility());
		// The first dot is white and the others gray while the first image is selected.
		assertEquals(R.drawable.dot_white,
				shadowOf(restaurant.findViewById(R.id.navigation_dot_1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_gray,
				shadowOf(restaurant.findViewById(R.id.navigation_dot_2).getBackground()).getCreatedFromResId());

		// the video thumbnails' host is not on this machine, so they keep the stub
		ImageView video = (ImageView) restaurant.findViewById(R.id.media_thumbnail_2);
		// The second video slot is shown; its thumbnail never loads, so it keeps the stub.
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(R.drawable.stub, shadowOf(video.getDrawable()).getCreatedFromResId());
		// The third video slot stays gone for this facility.
		assertEquals(View.GONE, restaurant.findViewById(R.id.media_thumbnail_3).getVisibility());

		// Tapping a video starts the player with that video's URL under "youtube:url".
		video.performClick();
		YouTubeVideoPlayer player = next(restaurant);
		WebView web = (WebView) player.findViewById(R.id.webview);
		assertEquals("http://www.youtube.com/v/farmkitchen2", shadowOf(web).getLastLoadedUrl());
	}
}
