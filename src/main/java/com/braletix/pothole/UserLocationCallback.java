package com.braletix.pothole;

import android.net.Uri;

/**
 * One-method callback that hands its implementer the Uri of an image.
 */
public interface UserLocationCallback {
	
	public void startAsyncConnectLocationServices(Uri imageUri);

}
