/*
 * Drives the sub-engineer's close screen against a CorporationServer, with Robolectric's Geocoder
 * replaced by DeviceGeocoder so each test chooses the addresses the device returns. Every test
 * signs in as sub-engineer with designation 29. attendedPothole carries pothole 1 through report,
 * assign and attend before the screen opens. open() waits for a dialog or a filled number spinner,
 * and close() returns the dialog key, or 0 after the sorry toast. Checks cover the address field,
 * the photo's Exif tags, and the stage and form fields the server stored.
 */
package com.braletix.pothole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.braletix.pothole.HttpRequests.HttpClosePothole;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import corporation.CorporationServer;

/** A sub-engineer closes an attended pothole, signed in as the stand-in's sub-engineer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class ClosePotholeTest {

	/**
	 * This is the address shown when DeviceGeocoder returns nothing but the server is up. With the
	 * server stopped as well, the screen shows only a toast instead.
	 */
	private static final String COLABA = "Colaba Causeway, Colaba, Mumbai 400005";
	private CorporationServer server;
	private ActivityController<ClosePotholeActivity> controller;
	private ClosePotholeActivity activity;

	@Before
	public void setUp() throws Exception {
		TestHost.clearAppState();
		// The shadow's list is static, so it is reset for every test; otherwise addresses set in
		// one test would carry into the next.
		DeviceGeocoder.addresses = new ArrayList<>();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestHost.installCamera();
		server = TestHost.startServer();
		TestHost.signedIn("subengineer", "close29", "2901", "29");
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/** Reported, assigned and attended on other devices through the app's request classes. */
	private void attendedPothole() {
		// Ends with pothole 1 at stage Attend on the server. Clearing app state drops what these
		// calls left on this device.
		TestHost.report("18.9221", "72.8318");
		TestHost.assign("contractor", "attend14", "1401");
		TestHost.attend("1");
		TestHost.clearAppState();
	}

	private void open() {
		controller = Robolectric.buildActivity(ClosePotholeActivity.class).setup();
		activity = controller.get();
		// Returns on whichever comes first, the failure dialog or the spinner filled with attended
		// numbers.
		TestHost.waitFor(() -> TestHost.dialogKey(activity) != 0 || potholeNos().getAdapter() != null);
	}

	private Spinner potholeNos() {
		return activity.findViewById(R.id.spinner_pothole_no);
	}

	private int close() {
		shadowOf(activity).clickMenuItem(R.id.action_close_pothole);
		TestHost.waitFor(() -> TestHost.dialogKey(activity) != 0 || activity.getString(
				R.string.close_pothole_sorry_message).equals(ShadowToast.getTextOfLatestToast()));
		return TestHost.dialogKey(activity);
	}

	@Test
	public void subEngineerClosesTheAttendedPothole() throws Exception {
		attendedPothole();
		open();
		assertEquals("1", potholeNos().getItemAtPosition(1));
		assertEquals(5, ((Spinner) activity.findViewById(R.id.spinner_financial_year)).getSelectedItemPosition());
		Spinner departments = activity.findViewById(R.id.spinner_department);
		// Position 0 of the department spinner is not a department; the first real entry is Roads
		// at position 1.
		assertEquals("Roads", departments.getItemAtPosition(1));
		departments.setSelection(2);
		// The selection reaches the static DEPARTMENT only later, so the test waits rather than
		// reading it at once.
		TestHost.waitFor(() -> HttpContractData.ClosePotholeData.DEPARTMENT == 2);

		TestHost.takePhoto(controller, 18.9225, 72.8316);
		// Here the device geocoder has no address, yet the field shows COLABA because the server
		// is running.
		assertEquals(COLABA, ((EditText) activity.findViewById(R.id.edt_address)).getText().toString());
		assertTrue(((ImageView) activity.findViewById(R.id.camera_image)).getDrawable() instanceof BitmapDrawable);
		float[] latLng = new float[2];
		assertTrue(new ExifInterface(HttpContractData.ClosePotholeData.IMAGE_PATH).getLatLong(latLng));
		assertEquals(72.8316, latLng[1], 0.0001);

		potholeNos().setSelection(1);
		// Key 10 follows a successful close. The server then holds stage Closed along with the
		// shown address and the year.
		assertEquals(10, close());
		assertEquals("Closed", server.pothole(1).stage);
		assertEquals(COLABA, server.pothole(1).forms.get("Closed").get("address"));
		assertEquals("2026-2027", server.pothole(1).forms.get("Closed").get("financialyear"));
		TestHost.press(activity, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void addressComesFromTheDeviceGeocoderFirst() throws Exception {
		attendedPothole();
		open();
		// Setting the field to null keeps tearDown from stopping the server twice. Any address
		// must now come from the device geocoder alone.
		server.stop();
		server = null;
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, "Shahid Bhagat Singh Road, Colaba");
		DeviceGeocoder.addresses = Arrays.asList(address);
		// One address line from the device geocoder fills the field exactly as given.
		TestHost.takePhoto(controller, 18.9225, 72.8316);
		assertEquals("Shahid Bhagat Singh Road, Colaba",
				((EditText) activity.findViewById(R.id.edt_address)).getText().toString());

		DeviceGeocoder.addresses = new ArrayList<>();
		// With neither the device geocoder nor the server able to answer, the screen only shows
		// this toast.
		TestHost.takePhoto(controller, 18.9225, 72.8316);
		assertEquals("Unable to get your readable location.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fetchingTheAttendedNumbersHandlesSorryServerDownAndNoNetwork() throws Exception {
		open();
		// With nothing attended yet, opening gives dialog 11, whose negative button finishes the
		// screen.
		assertEquals(11, TestHost.dialogKey(activity));
		TestHost.press(activity, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());

		// A stopped server gives dialog 5. After restarting it and attending a pothole, the
		// positive button refetches and fills the spinner.
		server.stop();
		open();
		assertEquals(5, TestHost.dialogKey(activity));
		server = TestHost.startServer();
		attendedPothole();
		TestHost.press(activity, AlertDialog.BUTTON_POSITIVE);
		TestHost.waitFor(() -> potholeNos().getAdapter() != null);
		assertEquals("1", potholeNos().getItemAtPosition(1));

		// With the network off, a fresh screen shows dialog 4.
		TestHost.network(false);
		open();
		assertEquals(4, TestHost.dialogKey(activity));
	}

	@Test
	public void photoTakenWhileTheScreenIsRecreatedIsStillGeotagged() throws Exception {
		attendedPothole();
		open();
		TestHost.takePhoto(controller, 18.9225, 72.8316, true);
		// Recreation replaces the activity, so it is read again from the controller before
		// checking the address.
		activity = controller.get();
		assertEquals(COLABA, ((EditText) activity.findViewById(R.id.edt_address)).getText().toString());
		assertTrue(new ExifInterface(HttpContractData.ClosePotholeData.IMAGE_PATH).getLatLong(new float[2]));
	}

	@Test
	public void aPhotoFromBeforeTheScreenWasRecreatedIsTakenAgain() throws Exception {
		attendedPothole();
		open();
		TestHost.takePhoto(controller, 18.9225, 72.8316);
		// The photo taken before recreation is dropped, so the next close asks for a photo.
		controller.recreate();
		activity = controller.get();
		TestHost.waitFor(() -> potholeNos().getAdapter() != null);
		potholeNos().setSelection(1);
		// Waits until the number reaches the shared POTHOLE_NO, so that the photo check, not the
		// number check, is what fails.
		TestHost.waitFor(() -> HttpContractData.ClosePotholeData.POTHOLE_NO == 1);
		shadowOf(activity).clickMenuItem(R.id.action_close_pothole);
		assertEquals("Please take pothole photo.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closeChecksPhotoNumberAndYearInOrder() {
		attendedPothole();
		open();
		// Validation order here is photo, pothole number, financial year, so the number comes
		// before the year, unlike the attend screen.
		shadowOf(activity).clickMenuItem(R.id.action_close_pothole);
		assertEquals("Please take pothole photo.", ShadowToast.getTextOfLatestToast());
		HttpContractData.ClosePotholeData.IMAGE = TestHost.photo();
		shadowOf(activity).clickMenuItem(R.id.action_close_pothole);
		assertEquals("Please select pothole no.", ShadowToast.getTextOfLatestToast());
		potholeNos().setSelection(1);
		((Spinner) activity.findViewById(R.id.spinner_financial_year)).setSelection(0);
		// Waits for the year to reach the shared static before clicking, so the year message is
		// the one shown.
		TestHost.waitFor(() -> HttpContractData.ClosePotholeData.FINANCIAL_YEAR == 0);
		shadowOf(activity).clickMenuItem(R.id.action_close_pothole);
		assertEquals("Please select financial year.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, TestHost.dialogKey(activity));
	}

	@Test
	public void outsideEveryWardOrAlreadyClosedIsRefused() throws Exception {
		attendedPothole();
		open();
		potholeNos().setSelection(1);
		Address powai = new Address(Locale.getDefault());
		powai.setAddressLine(0, "Powai, Mumbai");
		DeviceGeocoder.addresses = Arrays.asList(powai);
		// The server refuses this point, which has a Powai address: close returns 0 and the stage
		// stays Attend.
		TestHost.takePhoto(controller, 19.1176, 72.9060);
		assertEquals(0, close());
		assertEquals("Attend", server.pothole(1).stage);

		TestHost.takePhoto(controller, 18.9225, 72.8316);
		HttpContractData.ClosePotholeData.IMAGE = TestHost.photo();
		// Closing pothole 1 directly with HttpClosePothole, using a photo placed in the static
		// IMAGE, makes the screen's own attempt afterwards give dialog 11.
		assertTrue(new HttpClosePothole("subengineer", "close29", TestHost.BMC + "VOCMWPotholeClose", "18.9225",
				"72.8316", activity, "2901", "29", "Attend").doClosePotholeRequest().contains("Closed"));
		assertEquals(11, close());
	}

	@Test
	public void cancelAsksFirstAndLogoutLeavesThroughTheDashboard() {
		attendedPothole();
		open();
		activity.onBackPressed();
		// Back opens dialog 6 first, and its negative button keeps the screen. The cancel item's
		// positive button finishes it.
		assertEquals(6, TestHost.dialogKey(activity));
		TestHost.press(activity, AlertDialog.BUTTON_NEGATIVE);
		shadowOf(activity).clickMenuItem(R.id.action_cancel);
		TestHost.press(activity, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		open();
		TestHost.logoutLeadsToTheDashboardWithExit(activity);
		// Logout through the dashboard also leaves this screen finishing.
		assertTrue(activity.isFinishing());
	}
}
