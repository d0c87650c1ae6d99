/*
 * Checks that the map screen shows one marker with the pothole's position, title and address, and
 * centres its camera on it at zoom 13, taking both values from the static report data set before
 * the activity starts.
 */
package com.braletix.pothole;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.braletix.pothole.httpReportData.HttpContractData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PotholeLocationTest {

	@Test
	public void mapShowsTheReportedPotholeAtZoom13() {
		// The location and address live in static fields, so they are set before setupActivity and
		// the activity finds them during its start-up.
		Location location = new Location("gps");
		location.setLatitude(18.9225);
		location.setLongitude(72.8316);
		HttpContractData.ReportPotholeData.LOCATION = location;
		HttpContractData.ReportPotholeData.ADDRESS = "Colaba Causeway, Colaba, Mumbai 400005";

		PotholeLocation activity = Robolectric.setupActivity(PotholeLocation.class);
		GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.google_map)).getMap();
		// The camera update may arrive after setup returns, so the main looper is idled until it
		// is set, for at most twenty seconds of real time.
		TestHost.waitFor(() -> map.getCameraUpdate() != null);

		MarkerOptions marker = map.getMarkers().get(0);
		// Zero tolerance: the marker must carry exactly the doubles that were set.
		assertEquals(18.9225, marker.getPosition().latitude, 0);
		assertEquals(72.8316, marker.getPosition().longitude, 0);
		assertEquals("Pothole Location", marker.getTitle());
		assertEquals("Colaba Causeway, Colaba, Mumbai 400005", marker.getSnippet());
		assertEquals(18.9225, map.getCameraUpdate().target.latitude, 0);
		assertEquals(13, map.getCameraUpdate().zoom, 0);
		// Key 0 means no DialogFragmentCreater dialog is showing on this screen.
		assertEquals(0, TestHost.dialogKey(activity));
	}
}
