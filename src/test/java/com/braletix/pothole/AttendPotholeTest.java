/*
 * Drives the contractor's attend screen in Robolectric against a CorporationServer started through
 * TestHost. Each test clears app state and signs in as contractor with designation 14, and most
 * then plan pothole 1 before opening the activity. open() waits until either a dialog key is set
 * or the pothole-number spinner has an adapter, because the fetch finishes later. attend() clicks
 * the menu item and returns the dialog key, or 0 when only the sorry toast appeared. Assertions
 * read both the screen and the stage and form fields the server recorded.
 */
package com.braletix.pothole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import corporation.CorporationServer;

/** A contractor attends a pothole planned for him, signed in as the stand-in's contractor. */
@RunWith(RobolectricTestRunner.class)
public class AttendPotholeTest {

	/**
	 * Tests that stop the server mid-way restart it and store the new one here, so tearDown stops
	 * the live instance.
	 */
	private CorporationServer server;
	private ActivityController<AttendPotholeActivity> controller;
	private AttendPotholeActivity activity;

	@Before
	public void setUp() throws Exception {
		TestHost.clearAppState();
		// Reports external storage as mounted, so the photo steps can write the image file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = TestHost.startServer();
		TestHost.signedIn("contractor", "attend14", "1401", "14");
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Reports a pothole and assigns it to this contractor through TestHost, which leaves the
	 * server with pothole 1 at stage Planning.
	 */
	private void planPothole() {
		TestHost.report("18.9221", "72.8318");
		TestHost.assign("contractor", "attend14", "1401");
		TestHost.clearAppState(); // the report was made on another device
	}

	private void open() {
		controller = Robolectric.buildActivity(AttendPotholeActivity.class).setup();
		activity = controller.get();
		// Ends on whichever arrives first: a dialog from a failed fetch or the filled number
		// spinner.
		TestHost.waitFor(() -> TestHost.dialogKey(activity) != 0 || potholeNos().getAdapter() != null);
	}

	private Spinner potholeNos() {
		return activity.findViewById(R.id.spinner_pothole_no);
	}

	/**
	 * Waits on either the dialog or the sorry toast, so a refusal without a dialog still ends the
	 * wait and yields 0.
	 */
	private int attend() {
		shadowOf(activity).clickMenuItem(R.id.action_attend_pothole);
		TestHost.waitFor(() -> TestHost.dialogKey(activity) != 0 || activity.getString(
				R.string.attend_pothole_sorry_message).equals(ShadowToast.getTextOfLatestToast()));
		return TestHost.dialogKey(activity);
	}

	@Test
	public void contractorAttendsThePlannedPothole() throws Exception {
		planPothole();
		open();
		// The prompt sits at position 0 and the one planned pothole at position 1, so real numbers
		// start at 1.
		assertEquals(2, potholeNos().getCount());
		assertEquals("Select Pothole No", potholeNos().getItemAtPosition(0));
		assertEquals("1", potholeNos().getItemAtPosition(1));
		// The financial year spinner starts at position 5 without any user choice.
		assertEquals(5, ((Spinner) activity.findViewById(R.id.spinner_financial_year)).getSelectedItemPosition());

		TestHost.takePhoto(controller, 18.9225, 72.8316);
		assertTrue(((ImageView) activity.findViewById(R.id.camera_image)).getDrawable() instanceof BitmapDrawable);
		float[] latLng = new float[2];
		// The saved file at IMAGE_PATH must carry the point given to takePhoto in its Exif tags.
		assertTrue(new ExifInterface(HttpContractData.AttendPotholeData.IMAGE_PATH).getLatLong(latLng));
		assertEquals(18.9225, latLng[0], 0.0001);

		potholeNos().setSelection(1);
		// Key 10 follows a successful attend, and the server stores the financial year and the
		// photo's point as latLng.
		assertEquals(10, attend());
		assertEquals("Attend", server.pothole(1).stage);
		assertEquals("2026-2027", server.pothole(1).forms.get("Attend").get("financialyear"));
		assertEquals("18.9225,72.8316", server.pothole(1).forms.get("Attend").get("latLng"));
		TestHost.press(activity, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fetchingThePlannedNumbersHandlesSorryServerDownAndNoNetwork() throws Exception {
		// With nothing planned, opening gives dialog 11, and its negative button finishes the
		// screen.
		open();
		assertEquals(11, TestHost.dialogKey(activity));
		TestHost.press(activity, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());

		// A stopped server gives dialog 5. Once a pothole is planned on the restarted server, the
		// positive button fetches again and fills the spinner.
		server.stop();
		open();
		assertEquals(5, TestHost.dialogKey(activity));
		server = TestHost.startServer();
		planPothole();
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
		planPothole();
		open();
		// The true flag takes the photo while the screen is recreated, and the file must still be
		// geotagged afterwards.
		TestHost.takePhoto(controller, 18.9225, 72.8316, true);
		assertTrue(new ExifInterface(HttpContractData.AttendPotholeData.IMAGE_PATH).getLatLong(new float[2]));
	}

	@Test
	public void aPhotoFromBeforeTheScreenWasRecreatedIsTakenAgain() throws Exception {
		planPothole();
		open();
		TestHost.takePhoto(controller, 18.9225, 72.8316);
		// After recreation the earlier photo no longer counts, so attending asks for a photo again
		// even with a number selected.
		controller.recreate();
		activity = controller.get();
		TestHost.waitFor(() -> potholeNos().getAdapter() != null);
		potholeNos().setSelection(1);
		shadowOf(activity).clickMenuItem(R.id.action_attend_pothole);
		assertEquals("Please take pothole photo", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void attendChecksPhotoYearAndNumberInOrder() {
		planPothole();
		open();
		// Validation order on this screen is photo, financial year, pothole number. Each fix
		// reveals the next message, and no dialog opens.
		shadowOf(activity).clickMenuItem(R.id.action_attend_pothole);
		assertEquals("Please take pothole photo", ShadowToast.getTextOfLatestToast());
		// Setting the shared static IMAGE satisfies the photo check without using the camera.
		HttpContractData.AttendPotholeData.IMAGE = TestHost.photo();
		((Spinner) activity.findViewById(R.id.spinner_financial_year)).setSelection(0);
		shadowOf(activity).clickMenuItem(R.id.action_attend_pothole);
		assertEquals("Please select financial year", ShadowToast.getTextOfLatestToast());
		((Spinner) activity.findViewById(R.id.spinner_financial_year)).setSelection(5);
		shadowOf(activity).clickMenuItem(R.id.action_attend_pothole);
		assertEquals("Please select pothole number ", ShadowToast.getTextOfLatestToast());
		assertEquals(0, TestHost.dialogKey(activity));
	}

	@Test
	public void outsideEveryWardOrAlreadyAttendedIsRefused() throws Exception {
		planPothole();
		open();
		potholeNos().setSelection(1);
		// The server refuses this point: attend returns 0 and the stage stays Planning.
		TestHost.takePhoto(controller, 19.1176, 72.9060);
		assertEquals(0, attend());
		assertEquals("Planning", server.pothole(1).stage);

		TestHost.takePhoto(controller, 18.9225, 72.8316);
		// Pothole 1 is attended through TestHost first. POTHOLE_NOS is then re-seeded so number 1
		// is still selectable, and the screen's own attempt gives dialog 11.
		assertTrue(TestHost.attend("1").contains("Attended"));
		HttpContractData.AttendPotholeData.POTHOLE_NOS = new String[] {"Select Pothole No", "1"};
		assertEquals(11, attend());
	}

	@Test
	public void cancelAsksFirstAndLogoutLeavesThroughTheDashboard() {
		planPothole();
		open();
		// Back asks first with dialog 6, and its negative button keeps the screen. The cancel menu
		// item's positive button finishes it.
		activity.onBackPressed();
		assertEquals(6, TestHost.dialogKey(activity));
		TestHost.press(activity, AlertDialog.BUTTON_NEGATIVE);
		shadowOf(activity).clickMenuItem(R.id.action_cancel);
		TestHost.press(activity, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		open();
		TestHost.logoutLeadsToTheDashboardWithExit(activity);
	}
}
