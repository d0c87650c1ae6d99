package com.braletix.pothole;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds photo file locations in the Potholes directory on external storage.
 */
public class PhotoFileCreate {

	private Context context;
	public PhotoFileCreate(Context context) {
		this.context = context;
	}
	/**
	 * Returns URI of a new photo file in the Potholes directory
	 */
	public Uri createPhotoFile() {
		// This only forms the path and creates no file, so call fileDirectoryExist first. Names
		// resolve to the second, so two photos in the same second share one path.
		File photoFile = new File(Environment.getExternalStorageDirectory()+ File.separator+"Potholes"+File.separator+getFileName());
		return Uri.fromFile(photoFile);
		
	}
	
	/**
	 *  Creates a time-stamped name for the photo file
	 * @return name of file
	 */
	@SuppressLint("SimpleDateFormat")
	private String getFileName() {
		StringBuilder fileName = new StringBuilder();
		// MMM follows the default locale, so the month part of the name varies by device language.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MMM_yyyy_HH_mm_ss");
		fileName.append("Pothole-").append(dateFormat.format(new Date())).append(".jpeg");
		return fileName.toString();
	}
	/*
	 * 	Checks file directory exists or not
	 *	If not create directory and returns status of directory
	 *	@return true if directory exists or was successfully created
	 */
	public boolean fileDirectoryExist(){
        boolean isDirectoryCreated = true;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
        	
            if (!Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            	
                File directory = new File(Environment.getExternalStorageDirectory(),"Potholes");
                if (!directory.exists()) {
                	// mkdir creates only the last level. It can fail if the directory appeared
                	// meanwhile, and isDirectory treats that case as success.
                	if (!directory.mkdir() && !directory.isDirectory()) {
                		isDirectoryCreated = false;
                	}               
                }
            } else {
                Toast.makeText(context,"Your SD card is not allowing to write data.", Toast.LENGTH_LONG).show();
                isDirectoryCreated = false;
            }
        } else {
            Toast.makeText(context,"SD card is not mounted.", Toast.LENGTH_LONG).show();
            isDirectoryCreated = false;
        }
        return isDirectoryCreated;
    }
}
