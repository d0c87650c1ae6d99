/*
 * Picks the image Uri provider when called: public external storage when mounted, otherwise the
 * app's private directory.
 */
package com.peldetor.cameraemployee;

public class UriManager {
    public static UriProvider getImageUriProvider(String appImgDirName){
        if (StorageUtility.isExternalStorageAvailable()) {
            return new ImgExternalStorageUri(appImgDirName);
        } else {
            return new ImgInternalStorageUri(appImgDirName);
        }
    }

} // end class
