/*
 * Decodes an image from a file path, or from a drawable resource when the path is null, shrunk by
 * a power-of-two sample size toward 200x200. decodeBitmap first reads only the bounds, then asks
 * getSampleSize for the factor, then decodes again with pixels.
 */
package com.braletix.pothole;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CreateImageFromBitmap {

	private String pathName;

	private int resID;

	private int reqWidth = 200;
	private int reqHeight = 200;

	public CreateImageFromBitmap(int resID, String pathName) {
		this.resID = resID;
		this.pathName = pathName;
	}

	public CreateImageFromBitmap(String pathName) {
		this.pathName = pathName;
	}

	public Bitmap decodeBitmap(Context context) {
		Bitmap bitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// The path wins whenever it is set, and only the two-argument constructor supplies a
		// resource id.
		if (pathName != null) {
			BitmapFactory.decodeFile(pathName, options);
			options.inSampleSize = getSampleSize(options, reqHeight, reqWidth);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(pathName, options);
		} else {
			BitmapFactory.decodeResource(context.getResources(), resID, options);
			options.inSampleSize = getSampleSize(options, reqHeight, reqWidth);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					resID, options);
		}

		return bitmap;
	}

	private int getSampleSize(BitmapFactory.Options options, int reqHeight,
			int reqWidth) {
		int outHeight = options.outHeight;
		int outWidth = options.outWidth;

		int inSampleSize = 1;

		if (outHeight > reqHeight || outWidth > reqWidth) {

			int halfHeight = outHeight / 2;
			int halfWidth = outWidth / 2;

			// Both halves must still exceed the target to double again. For a 1600x1200 image the
			// halves are 800x600, so the factor goes 1, 2, 4 and stops at 4 because 200 is not
			// above 200.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

}
