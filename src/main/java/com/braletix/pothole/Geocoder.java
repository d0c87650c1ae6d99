package com.braletix.pothole;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.List;

/**
 * Reads the address of a point from the device geocoder.
 */
public class Geocoder {

	/**
	 * The address lines of the point joined into one line, or null when the device geocoder has
	 * no address for it or fails.
	 */
	public static String doGeocode(Context context, double latitude, double longitude) {
		try {
			List<Address> addresses = new android.location.Geocoder(context).getFromLocation(
					latitude, longitude, 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			Address address = addresses.get(0);
			StringBuilder line = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				line.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
			}
			return line.length() > 0 ? line.toString() : null;
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}
}
