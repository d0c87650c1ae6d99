package com.braletix.pothole;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapManipulator {

	public static final int REQUESTED_WIDTH = 640;
	public static final int REQUESTED_HEIGTH = 480;

	public static boolean setGeoTag(String PATH_NAME, String Lati,
			String Longi) {
		boolean result = false;

		try {
			ExifInterface exif = new ExifInterface(PATH_NAME);
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, Lati);
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, Longi);

			exif.saveAttributes();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static Bitmap resizeImage(Bitmap bitmap) {
		Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, REQUESTED_WIDTH,
				REQUESTED_HEIGTH, false);
		return scaleBitmap;
	}
}
