/*
 * Drives the citizen's report screen end to end: a photo is taken through a fake camera app and a
 * GPS position, the address comes from the local server's reverse geocoding or from the shadowed
 * device geocoder, the details and contact tabs are filled, and the report is sent to the local
 * corporation server whose stored record is then checked. Each test starts from cleared static
 * report data, mounted storage, an installed camera app, saved mobile and email preferences, a
 * running server and a fresh activity. Outcomes are read from the key of the DialogFragmentCreater
 * showing and from the latest toast.
 */
package com.braletix.pothole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.braletix.pothole.httpReportData.HttpContractData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import corporation.CorporationServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class ReportPotholeTest {

	/**
	 * The address the local server returns for 18.9225,72.8316; the address field and the stored
	 * report are compared with it.
	 */
	private static final String COLABA = "Colaba Causeway, Colaba, Mumbai 400005";
	/**
	 * Set to null by tests that stop it for good, so tearDown does not stop it a second time.
	 */
	private CorporationServer server;
	private ActivityController<ReportPotholeActivity> controller;
	private ReportPotholeActivity activity;

	@Before
	public void setUp() throws Exception {
		// The app keeps report data in static fields that outlive an activity, so a value left by
		// the previous test could change which check fails or what gets sent.
		TestHost.clearAppState();
		// An empty list makes the shadowed device geocoder find no address unless a test fills it.
		DeviceGeocoder.addresses = new ArrayList<>();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestHost.installCamera();
		// The stored report's mobile and email fields are later checked against these saved
		// values.
		TestHost.preferences().edit().putString("mobileNo", "9876543210")
				.putString("emailId", "ravi@example.in").commit();
		server = TestHost.startServer();
		// setup runs the activity through create, start and resume, so the screen is ready for
		// clicks.
		controller = Robolectric.buildActivity(ReportPotholeActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private void takePhotoAt(double lat, double lng) throws Exception {
		TestHost.takePhoto(controller, lat, lng);
	}

	private void fillDetailsAndReport() {
		// Navigation item 1 is the details tab, whose views may not exist until it is selected,
		// hence the wait for the landmark field.
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		TestHost.waitFor(() -> activity.findViewById(R.id.edt_landmark) != null);
		((Spinner) activity.findViewById(R.id.spinner_pothole_type)).setSelection(2);
		((Spinner) activity.findViewById(R.id.spinner_pothole_sub_type)).setSelection(1);
		((Spinner) activity.findViewById(R.id.spinner_department)).setSelection(1);
		EditText landmark = activity.findViewById(R.id.edt_landmark);
		// Focus moves onto each field before its text is set, and onto the mobile field before the
		// report click, as a user's taps would.
		landmark.requestFocus();
		landmark.setText("Near the bus stop");
		EditText comment = activity.findViewById(R.id.edt_comment);
		comment.requestFocus();
		comment.setText("Deep one in the left lane");
		// Item 2 is the contact tab holding the report button, waited for the same way.
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		TestHost.waitFor(() -> activity.findViewById(R.id.bt_report) != null);
		activity.findViewById(R.id.edt_mobile_No).requestFocus();
		activity.findViewById(R.id.bt_report).performClick();
	}

	private int reportOutcome() {
		// Waits for one of the three final report dialogs: 10 after a stored report, 11 after a
		// sorry reply and 5 after a failed upload, as the tests below assert.
		TestHost.waitFor(() -> TestHost.dialogKey(activity) == 10 || TestHost.dialogKey(activity) == 11
				|| TestHost.dialogKey(activity) == 5);
		return TestHost.dialogKey(activity);
	}

	@Test
	public void photoToStoredReport() throws Exception {
		takePhotoAt(18.9225, 72.8316);
		// After a photo whose address was found, dialog 14 shows; its positive button opens
		// PotholeLocation.
		assertEquals(14, TestHost.dialogKey(activity));
		assertEquals(COLABA, ((EditText) activity.findViewById(R.id.edt_address)).getText().toString());
		assertTrue(((ImageView) activity.findViewById(R.id.camera_image)).getDrawable() instanceof BitmapDrawable);
		float[] latLng = new float[2];
		// The saved JPEG must carry the GPS position in its EXIF tags; getLatLong returns floats,
		// so 0.0001 degrees of error is allowed.
		assertTrue(new ExifInterface(HttpContractData.ReportPotholeData.IMAGE_PATH).getLatLong(latLng));
		assertEquals(18.9225, latLng[0], 0.0001);
		assertEquals(72.8316, latLng[1], 0.0001);

		TestHost.press(activity, AlertDialog.BUTTON_POSITIVE); // View on map
		assertEquals(PotholeLocation.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		fillDetailsAndReport();
		assertEquals(10, reportOutcome());
		CorporationServer.Pothole pothole = server.pothole(1);
		// The server stores latitude and longitude joined by a comma.
		assertEquals("18.9225,72.8316", pothole.forms.get("Reported").get("latLng"));
		assertEquals(COLABA, pothole.forms.get("Reported").get("address"));
		// Spinner positions 2, 1 and 1 chosen in fillDetailsAndReport arrive as these labels.
		assertEquals("Medium (1 to 3 ft)", pothole.forms.get("Reported").get("potholeType"));
		assertEquals("Shallow", pothole.forms.get("Reported").get("potholeSubType"));
		assertEquals("Roads", pothole.forms.get("Reported").get("department"));
		assertEquals("Near the bus stop", pothole.forms.get("Reported").get("landmark"));
		assertEquals("Deep one in the left lane", pothole.forms.get("Reported").get("comment"));
		assertEquals("9876543210", pothole.forms.get("Reported").get("mobile"));
		assertEquals("ravi@example.in", pothole.forms.get("Reported").get("email"));
		assertTrue(pothole.images.get("Reported").length > 0);

		// The positive button of the success dialog finishes the screen.
		TestHost.press(activity, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void photoTakenWhileTheScreenIsRecreatedIsStillGeotagged() throws Exception {
		// The true flag recreates the activity while the camera app is open, so the result and the
		// GPS position reach a new instance, which controller.get then returns.
		TestHost.takePhoto(controller, 18.9225, 72.8316, true);
		activity = controller.get();
		assertEquals(14, TestHost.dialogKey(activity));
		assertTrue(new ExifInterface(HttpContractData.ReportPotholeData.IMAGE_PATH).getLatLong(new float[2]));
	}

	@Test
	public void addressComesFromTheDeviceGeocoderElseThePhotoIsRefused() throws Exception {
		// With the server stopped, the address must come from the device geocoder, whose lines are
		// joined with a comma and a space.
		server.stop();
		server = null;
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, "Shahid Bhagat Singh Road");
		address.setAddressLine(1, "Colaba, Mumbai");
		DeviceGeocoder.addresses = Arrays.asList(address);
		takePhotoAt(18.9225, 72.8316);
		assertEquals(14, TestHost.dialogKey(activity));
		assertEquals("Shahid Bhagat Singh Road, Colaba, Mumbai",
				((EditText) activity.findViewById(R.id.edt_address)).getText().toString());
		// Closes dialog 14 before the next photo.
		TestHost.press(activity, AlertDialog.BUTTON_NEGATIVE);

		// With no device address either, the photo is refused: a toast, no address kept and
		// photoTaken reset to false.
		DeviceGeocoder.addresses = new ArrayList<>();
		takePhotoAt(18.9225, 72.8316);
		assertEquals("Unable to get your readable location.", ShadowToast.getTextOfLatestToast());
		assertNull(HttpContractData.ReportPotholeData.ADDRESS);
		assertFalse(FragmentCamera.photoTaken);
	}

	@Test
	public void reportChecksItsFieldsInOrder() {
		// Starts with nothing filled; each click must show only the first failing check, so the
		// loop fills one field after each message and expects the next one.
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		TestHost.waitFor(() -> activity.findViewById(R.id.bt_report) != null);
		String[] messages = {"Please take pothole photo.", "Please select Pothole type.",
				"Please select Pothole sub type.", "Please enter pothole landmark.", "Please give your comment.",
				"Please enter valid mobile no.", "Please enter valid email id."};
		// Position 0 counts as no type and no sub type chosen.
		HttpContractData.ReportPotholeData.POTHOLE_TYPE = 0;
		HttpContractData.ReportPotholeData.POTHOLE_SUB_TYPE = 0;
		((EditText) activity.findViewById(R.id.edt_mobile_No)).setText("98765");
		((EditText) activity.findViewById(R.id.edt_email_id)).setText("ravi@");
		// The five-digit mobile fails until step 5 puts in ten digits; the email is never
		// corrected, so the seventh click still fails on it.
		for (int step = 0; step < messages.length; step++) {
			activity.findViewById(R.id.bt_report).performClick();
			assertEquals(messages[step], ShadowToast.getTextOfLatestToast());
			switch (step) {
			case 0: HttpContractData.ReportPotholeData.IMAGE = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888); break;
			case 1: HttpContractData.ReportPotholeData.POTHOLE_TYPE = 1; break;
			case 2: HttpContractData.ReportPotholeData.POTHOLE_SUB_TYPE = 1; break;
			case 3: HttpContractData.ReportPotholeData.LANDMARK = "Near the bus stop"; break;
			case 4: HttpContractData.ReportPotholeData.COMMENT = "Deep"; break;
			case 5: ((EditText) activity.findViewById(R.id.edt_mobile_No)).setText("9876543210"); break;
			default: break;
			}
		}
		// With the email check failing, no dialog is opened.
		assertEquals(0, TestHost.dialogKey(activity));
	}

	@Test
	public void outsideEveryWardIsNotReported() throws Exception {
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, "Powai, Mumbai");
		DeviceGeocoder.addresses = Arrays.asList(address);
		// The server does not store a report at these coordinates; the screen shows its sorry
		// toast instead of a result dialog.
		takePhotoAt(19.1176, 72.9060);
		TestHost.press(activity, AlertDialog.BUTTON_NEGATIVE);
		fillDetailsAndReport();
		TestHost.waitFor(() -> activity.getString(R.string.reporting_sorry_message)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.pothole(1));
	}

	@Test
	public void withoutNetworkTheReportShowsDialog4() throws Exception {
		takePhotoAt(18.9225, 72.8316);
		TestHost.press(activity, AlertDialog.BUTTON_NEGATIVE);
		// With no active network info, the report click opens dialog 4.
		TestHost.network(false);
		fillDetailsAndReport();
		assertEquals(4, TestHost.dialogKey(activity));
	}

	@Test
	public void serverDownOffersRetryThatUploadsAgain() throws Exception {
		takePhotoAt(18.9225, 72.8316);
		TestHost.press(activity, AlertDialog.BUTTON_NEGATIVE);
		// With the server stopped, the upload ends in dialog 5; a new server is started so that
		// the positive button sends the report again and reaches dialog 10.
		server.stop();
		fillDetailsAndReport();
		assertEquals(5, reportOutcome());
		server = TestHost.startServer();
		TestHost.press(activity, AlertDialog.BUTTON_POSITIVE);
		assertEquals(10, reportOutcome());
		// The saved mobile number is still in the preferences after the retried report.
		assertEquals("9876543210", TestHost.preferences().getString("mobileNo", null));
		assertNotNull(server.pothole(1));
	}

	@Test
	public void sorryShowsDialog11WhoseCancelDropsTheReport() throws Exception {
		takePhotoAt(18.9225, 72.8316);
		TestHost.press(activity, AlertDialog.BUTTON_NEGATIVE);
		server.stop();
		server = null;
		// A server on the same port answers every request with a sorry text, giving dialog 11; it
		// is stopped in finally so the port is free even when an assert fails.
		HttpServer sorry = TestHost.answerEveryRequestWith("Sorry, reporting is closed today.");
		try {
			fillDetailsAndReport();
			assertEquals(11, reportOutcome());
		} finally {
			sorry.stop(0);
		}
		// Cancel on dialog 11 clears the report data and finishes the screen.
		TestHost.press(activity, AlertDialog.BUTTON_NEGATIVE);
		assertNull(HttpContractData.ReportPotholeData.LOCATION);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelAndBackAskFirstAndYesDropsTheReport() {
		HttpContractData.ReportPotholeData.LANDMARK = "Near the bus stop";
		// Back and the cancel menu item both open dialog 6: negative keeps the screen and its
		// data, positive clears the data and finishes.
		activity.onBackPressed();
		assertEquals(6, TestHost.dialogKey(activity));
		TestHost.press(activity, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		shadowOf(activity).clickMenuItem(R.id.action_cancel);
		assertEquals(6, TestHost.dialogKey(activity));
		TestHost.press(activity, AlertDialog.BUTTON_POSITIVE);
		assertNull(HttpContractData.ReportPotholeData.LANDMARK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mapNeedsALocationAndLogoutLeavesThroughTheDashboard() {
		// With no location the map item only toasts; any Location, even one at 0,0, lets it start
		// PotholeLocation.
		shadowOf(activity).clickMenuItem(R.id.action_map);
		assertEquals("We don't have your location to show on map.", ShadowToast.getTextOfLatestToast());
		HttpContractData.ReportPotholeData.LOCATION = new Location("gps");
		shadowOf(activity).clickMenuItem(R.id.action_map);
		assertEquals(PotholeLocation.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// A session is saved first so the helper can check that logout empties the preferences and
		// starts the dashboard with EXIT set.
		TestHost.signedIn("contractor", "attend14", "1401", "14");
		TestHost.logoutLeadsToTheDashboardWithExit(activity);
	}
}
