package com.braletix.pothole;

public class Constants {
	// URL's
	public static final String SIGN_IN = "http://203.0.113.10:8083/PotholeBMC/UserAuthenticate";
	// Base of the reverse-geocoding web service; a run can point it elsewhere, like APP_IMG_DIR.
	public static String REVERSE_GEOCODING_URL = "https://maps.googleapis.com/maps/api/geocode/json?";

	public static final int CONNECTION_TIMEOUT = 25000;

	public static String APP_IMG_DIR = "Pothole";

	public static final String SOURCE_OF_REPORTING = "AndroidApp";

	public static final String IO_EXCEPTION = "IOE";
	public static final String CLIENT_PROTOCOL_EXCE = "CPE";
	public static final String UNSUPPORTED_ENCODING = "UE";
	public static final String TIMEOUT = "TO";
}
