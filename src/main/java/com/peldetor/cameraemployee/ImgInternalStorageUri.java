/*
 * Returns a file Uri for a new time-named JPEG in a private app directory from Context.getDir,
 * which creates the directory when it is missing.
 */
package com.peldetor.cameraemployee;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class ImgInternalStorageUri implements UriProvider {

    private String appImgDirName;

    public ImgInternalStorageUri(String appImgDirName){
        this.appImgDirName = appImgDirName;
    }

    @Override
    public Uri getImageUri(Context context) {
        File test_photos = context.getDir(appImgDirName, Context.MODE_PRIVATE);
        StorageUtility storageUtility = new StorageUtility();
        return storageUtility.getImagePathUri(test_photos.getPath(), "jpeg");

    }

} // end class
