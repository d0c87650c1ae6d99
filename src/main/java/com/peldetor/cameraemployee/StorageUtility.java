/*
 * Checks whether external storage is mounted, and builds file Uris whose names come from the
 * current time, so both image providers share one naming scheme.
 */
package com.peldetor.cameraemployee;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StorageUtility {

    public static boolean isExternalStorageAvailable() {

        String ext_storage_state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as available; read-only, removed and other states return
        // false.
        if (ext_storage_state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }

    } // end method isExternalStorageAvailable


    private String generateImageFileName(String imgExtension){
        // A name reads day, short month name, year, hour, minute and second joined by underscores,
        // then ".jpeg"; two calls in the same second give the same name.
        SimpleDateFormat l_sdf = new SimpleDateFormat("ddMMM_yyyy_HH_mm_ss", Locale.getDefault());
        String imageName = l_sdf.format(new Date());
        imageName = imageName + "." + imgExtension;
        return imageName;
    } // end method generateImageFileName

    public Uri getImagePathUri(String directoryPath, String imgExtension){
        return Uri.fromFile(new File(directoryPath, generateImageFileName(imgExtension)));
    } // end method getImagePathUri

} // end class
