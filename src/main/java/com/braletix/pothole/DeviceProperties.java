package com.braletix.pothole;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

/**
 * Device facts the requests and screens need: the device id and the state of the SD card.
 */
public class DeviceProperties {

	/**
	 * The device id that TelephonyManager reports, or "" when it has none or may not give it;
	 * never null, since the requests put it into a StringBody.
	 */
	public static String getDeviceIMEI(Context context) {
		String imei = null;
		try {
			imei = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return imei == null ? "" : imei;
	}

	public static boolean isSDcardMounted(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
