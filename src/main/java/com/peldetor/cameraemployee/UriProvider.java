/*
 * Supplies a file Uri where a new image can be saved.
 */
package com.peldetor.cameraemployee;

import android.content.Context;
import android.net.Uri;

public interface UriProvider {
    public Uri getImageUri(Context context);
} // end interface
