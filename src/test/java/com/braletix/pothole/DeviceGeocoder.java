package com.braletix.pothole;

import android.location.Address;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device geocoder, the host's part: every Geocoder answers with the addresses a test sets
 * (Robolectric's own keeps them per instance, and the app makes a new one for each lookup).
 */
@Implements(android.location.Geocoder.class)
public class DeviceGeocoder {

	static List<Address> addresses = new ArrayList<>();

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
	}
}
