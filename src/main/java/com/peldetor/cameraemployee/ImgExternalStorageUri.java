/*
 * Builds a file Uri for a new time-named JPEG inside a named subfolder of the shared public
 * Pictures directory. It creates that folder first when it is missing, and names the file through
 * StorageUtility.
 */
package com.peldetor.cameraemployee;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class ImgExternalStorageUri implements UriProvider {

    private String appImgDirName;

    public ImgExternalStorageUri(String appImgDirName) {
        this.appImgDirName = appImgDirName;
    }

    @Override
    public Uri getImageUri(Context context) {

        Uri outputFileUri = null;
        StorageUtility storageUtility = new StorageUtility();
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) +  File.separator + appImgDirName);
        // If the folder is missing and mkdirs fails, a warning is logged and null is returned, so
        // callers must handle a null Uri.
        if (!file.exists()) {
            if (file.mkdirs()) {
                outputFileUri = storageUtility.getImagePathUri(file.getPath(), "jpeg");
            } else {
                Log.w(ImgExternalStorageUri.class.getSimpleName(), "Failed to create the TEST directory");
            }
        } else {
            outputFileUri = storageUtility.getImagePathUri(file.getPath(), "jpeg");
        }

        return outputFileUri;
    }

} // end class
