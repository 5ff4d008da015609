/*
 * Exercises the view point list and its description screen, whose map button starts a directions
 * intent from the device's last fix to the view point. The tests set up that fix by turning the
 * GPS and network providers on or off on the shadow LocationManager. They read the outcome from
 * the next started activity or the latest toast. The open, loaded, until, tapRow, next, text and
 * openLate helpers come from App.
 */
package com.meldaria.freshfields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewPointTest extends App {
	/** View point tab, then the row of Tea Terraces. */
	private static ViewPointDescription teaTerraces() throws Exception {
		ViewPoint viewPoints = open(ViewPoint.class);
		loaded();
		ListView list = viewPoints.getListView();
		// The list must hold four rows; the fourth, at index 3, is Tea Terraces.
		assertEquals(4, list.getAdapter().getCount());
		final ImageView thumbnail = (ImageView) list.getChildAt(3).findViewById(R.id.thumbnail);
		// Waits until shown reports 160x100 for that row's thumbnail, so the tap comes only after
		// the thumbnail has that size.
		until(() -> shown(thumbnail).equals("160x100"));
		tapRow(list, 3);
		// next gives the activity the tap on the list started, and loaded then lets it fill in.
		ViewPointDescription description = next(viewPoints);
		loaded();
		return description;
	}

	private static ShadowLocationManager location(Context context, boolean gps, boolean network) {
		ShadowLocationManager location = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
		return location;
	}

	@Test
	public void tappingTheMapGivesDirectionsFromTheLastFixToTheViewPoint() throws Exception {
		ViewPointDescription terraces = teaTerraces();
		View screen = terraces.getWindow().getDecorView();
		assertEquals("Tea Terraces", text(screen, R.id.header_title));
		assertEquals("Tea Terraces", text(screen, R.id.content_head));
		assertEquals("Terraced tea fields on the south slope.", text(screen, R.id.content_body));
		assertEquals(3, ((Gallery) terraces.findViewById(R.id.gallery)).getAdapter().getCount());

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(24.17);
		here.setLongitude(121.29);
		// Only GPS is on, and its last fix is 24.17,121.29, which the intent must carry unchanged
		// as saddr; daddr comes from the view point's own data.
		location(terraces, true, false).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		terraces.findViewById(R.id.map).performClick();
		Intent directions = shadowOf(terraces).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		assertEquals("com.google.android.maps.MapsActivity", directions.getComponent().getClassName());
		assertEquals("24.17,121.29", directions.getData().getQueryParameter("saddr"));
		assertEquals("24.1488,121.276", directions.getData().getQueryParameter("daddr"));
	}

	@Test
	public void aMapTapBeforeTheViewPointHasLoadedDoesNothingAndTheScreenStillFillsIn() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPointDescription.class)
				.putExtra("viewPoint:id", "2").putExtra("viewPoint:name", "Mirror Lake");
		// The callback taps the map before the view point has loaded. It sets a default Location
		// at 0,0 first, so that a missing fix is not the reason nothing starts.
		ViewPointDescription lake = openLate(ViewPointDescription.class, intent, screen -> {
			location(screen.get(), true, false).setLastKnownLocation(LocationManager.GPS_PROVIDER,
					new Location(LocationManager.GPS_PROVIDER));
			screen.get().findViewById(R.id.map).performClick();
		});
		assertNull(shadowOf(lake).getNextStartedActivity());
		loaded();
		assertEquals("Mirror Lake", text(lake.getWindow().getDecorView(), R.id.header_title));
		assertEquals("The mountains reflected in still water.", text(lake.getWindow().getDecorView(), R.id.content_body));
		lake.findViewById(R.id.map).performClick();
		// Once loading is done, the same tap starts directions to Mirror Lake's coordinates.
		assertEquals("24.155,121.2903", shadowOf(lake).getNextStartedActivity().getData().getQueryParameter("daddr"));
	}

	@Test
	public void withoutLocationOrAFixTheMapOnlyTellsWhy() throws Exception {
		ViewPointDescription terraces = teaTerraces();
		// With both providers off, the tap only shows no_location_setting.
		location(terraces, false, false);
		terraces.findViewById(R.id.map).performClick();
		assertEquals(terraces.getString(R.string.no_location_setting), ShadowToast.getTextOfLatestToast());

		// With network on but no last fix set, the tap gives no_location_found instead, and
		// neither tap starts an activity.
		location(terraces, false, true);
		terraces.findViewById(R.id.map).performClick();
		assertEquals(terraces.getString(R.string.no_location_found), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(terraces).getNextStartedActivity());
	}
}
