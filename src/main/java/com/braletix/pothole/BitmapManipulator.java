/*
 * Writes a GPS position into a stored photo's EXIF data and scales bitmaps to a fixed size.
 * setGeoTag converts each decimal coordinate string with toRational and takes the hemisphere from
 * a leading minus sign.
 */
package com.braletix.pothole;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapManipulator {

	public static final int REQUESTED_WIDTH = 640;
	public static final int REQUESTED_HEIGTH = 480;

	/**
	 * Returns true only after saveAttributes completes; an IOException leaves false, while a
	 * non-numeric coordinate throws NumberFormatException from toRational uncaught.
	 */
	public static boolean setGeoTag(String PATH_NAME, String Lati,
			String Longi) {
		boolean result = false;

		try {
			ExifInterface exif = new ExifInterface(PATH_NAME);
			// EXIF keeps each coordinate as degrees, minutes and seconds with a hemisphere ref;
			// ExifInterface ignores a plain decimal.
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toRational(Lati));
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, Lati.startsWith("-") ? "S" : "N");
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toRational(Longi));
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, Longi.startsWith("-") ? "W" : "E");

			exif.saveAttributes();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Example: "-12.5" gives "12/1,30/1,0/1000"; the sign is dropped here and carried by the REF
	 * tag instead.
	 */
	private static String toRational(String decimal) {
		double degrees = Math.abs(Double.parseDouble(decimal));
		int whole = (int) degrees;
		double minutes = (degrees - whole) * 60;
		return whole + "/1," + (int) minutes + "/1,"
				+ Math.round((minutes - (int) minutes) * 60000) + "/1000";
	}

	public static Bitmap resizeImage(Bitmap bitmap) {
		Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, REQUESTED_WIDTH,
				REQUESTED_HEIGTH, false);
		return scaleBitmap;
	}
}
