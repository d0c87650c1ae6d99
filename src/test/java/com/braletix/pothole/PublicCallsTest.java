/*
 * Exercises one screen and several public calls directly: the officer reporting activity's layout
 * and options menu, a LocationDialog built and shown on a bare Activity, the platform location
 * provider's listener registration across its lifecycle, and where UriManager puts image files for
 * each external storage state. Each test builds its own activity or uses the application context
 * through Robolectric.
 */
package com.braletix.pothole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetor.cameraemployee.UriManager;
import com.peldetor.locactionprovider.LocationApi;
import com.peldetor.locactionprovider.PlatformLocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The officer reporting screen and the public calls that no screen makes. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	@Test
	public void officerReportingOpensWithItsLayoutAndMenu() {
		OfficerReporting activity = Robolectric.setupActivity(OfficerReporting.class);
		// The content view's first child is the root of the inflated layout, so this checks the
		// root type of the screen's layout.
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout);
		// onCreateOptionsMenu must return true for the menu to be shown; a RoboMenu gives it a
		// menu to inflate into.
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
	}

	@Test
	public void locationDialogShowsItsTitleAndMessageAndOkDismissesIt() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// The message resource comes first and the title second; the asserts below check that each
		// lands in its own place.
		AlertDialog dialog = (AlertDialog) new LocationDialog(R.string.dlg_msg_location_unable_to_get_loc,
				R.string.dlg_title_location_unable_to_get_loc, activity).construct();
		dialog.show();
		assertEquals(activity.getString(R.string.dlg_msg_location_unable_to_get_loc),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals(activity.getString(R.string.dlg_title_location_unable_to_get_loc),
				shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Dismissal may be posted to the looper, so the test waits rather than reading isShowing
		// at once.
		TestHost.waitFor(() -> !dialog.isShowing());
	}

	@Test
	public void platformProviderStopsListeningWhenItsHostDestroysIt() {
		// The activity is only created, not started or resumed; it serves as the context and host
		// handed to the provider.
		AttendPotholeActivity host = Robolectric.buildActivity(AttendPotholeActivity.class).create().get();
		PlatformLocationProvider provider = LocationApi.getPlatformLocationProvider(host);
		// onCreate and onStart are called by hand, in the order a host's lifecycle would call
		// them, before updates are requested.
		provider.onCreate(host);
		provider.onStart();
		// After this call the shadow LocationManager must list the provider itself among its
		// location listeners.
		provider.requestLocationUpdates(500, 0);
		LocationManager manager = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(manager).getLocationUpdateListeners().contains(provider));
		// onDestroy alone must remove the listener; onStop is never called first.
		provider.onDestroy();
		assertFalse(shadowOf(manager).getLocationUpdateListeners().contains(provider));
	}

	@Test
	public void imageUriIsUnderPicturesWhenMountedElseInThePrivateFolder() {
		Context context = TestHost.context();
		// With storage mounted, the file must sit in a Pothole folder under the public Pictures
		// directory, which the call must create, and its name must end in .jpeg.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Uri uri = UriManager.getImageUriProvider("Pothole").getImageUri(context);
		File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Pothole");
		assertEquals(pictures.getPath(), new File(uri.getPath()).getParent());
		assertTrue(pictures.isDirectory() && uri.getPath().endsWith(".jpeg"));

		// With storage removed, the file's parent must instead be the app's private Pothole
		// directory from getDir, outside Pictures.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		uri = UriManager.getImageUriProvider("Pothole").getImageUri(context);
		assertEquals(context.getDir("Pothole", Context.MODE_PRIVATE).getPath(), new File(uri.getPath()).getParent());
		assertFalse(uri.getPath().startsWith(pictures.getPath()));
	}
}
