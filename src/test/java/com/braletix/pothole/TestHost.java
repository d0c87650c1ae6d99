package com.braletix.pothole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.braletix.pothole.HttpRequests.HttpAssignPothole;
import com.braletix.pothole.HttpRequests.HttpAttendPothole;
import com.braletix.pothole.HttpRequests.HttpReportPothole;
import com.braletix.pothole.httpReportData.HttpContractData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import corporation.CorporationServer;

/**
 * The host's parts for the tests: the corporation server stand-in, a camera app, GPS fixes, and
 * waiting for the app's background tasks and dialogs.
 */
final class TestHost {

	static final String SERVER = "http://127.0.0.1:8083";
	static final String BMC = SERVER + "/PotholeBMC/";
	/** A reverse-geocoded address in the device's language. */
	static final String LOCALIZED_ADDRESS = "कुलाबा कॉजवे, कुलाबा, मुंबई 400005";

	private TestHost() {
	}

	/** Starts the stand-in on the port the app's URLs name, and points reverse geocoding at it. */
	static CorporationServer startServer() throws IOException {
		Constants.REVERSE_GEOCODING_URL = SERVER + "/maps/api/geocode/json?";
		return CorporationServer.start(8083, Paths.get("stubs/server"));
	}

	/** A small photo for the requests that are made without the camera screens. */
	static Bitmap photo() {
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GRAY);
		return photo;
	}

	/** Reports a pothole at lat/lng through the app's HttpReportPothole. */
	static String report(String lat, String lng) {
		HttpContractData.ReportPotholeData.IMAGE = photo();
		HttpContractData.ReportPotholeData.EMAIL = "ravi@example.in";
		HttpContractData.ReportPotholeData.MOBILE = "9876543210";
		HttpContractData.ReportPotholeData.POTHOLE_TYPE = 2;
		HttpContractData.ReportPotholeData.POTHOLE_SUB_TYPE = 1;
		HttpContractData.ReportPotholeData.DEPARTMENT = 1;
		HttpContractData.ReportPotholeData.LANDMARK = "Near the bus stop";
		HttpContractData.ReportPotholeData.ADDRESS = LOCALIZED_ADDRESS;
		HttpContractData.ReportPotholeData.COMMENT = "Deep one in the left lane";
		return new HttpReportPothole("", "", BMC + "PotholeFeedbackServlet", lat, lng, context())
				.doPotholeReport();
	}

	/** Assigns the Reported pothole nearest to the caller through the app's HttpAssignPothole. */
	static String assign(String userName, String password, String userKey) {
		return new HttpAssignPothole(userName, password, BMC + "VOCMWPotholeAssign", "18.92", "72.83",
				userKey, "14", context()).doSignInRequest();
	}

	/** The contractor attends that pothole through the app's HttpAttendPothole. */
	static String attend(String potholeNo) {
		HttpContractData.AttendPotholeData.POTHOLE_NOS = new String[] {"Select Pothole No", potholeNo};
		HttpContractData.AttendPotholeData.POTHOLE_NO = 1;
		HttpContractData.AttendPotholeData.FINANCIAL_YEAR = 5;
		HttpContractData.AttendPotholeData.IMAGE = photo();
		return new HttpAttendPothole("contractor", "attend14", BMC + "VOCMWPotholeAttend", "18.9225",
				"72.8316", context(), "1401", "14").doPotholeAttendRequest();
	}

	/** A server on the app's port that answers every request with the same reply. */
	static HttpServer answerEveryRequestWith(String reply) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8083), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Clears what the app keeps in static fields between screens. */
	static void clearAppState() {
		PotholeGarbageCollector.CollectReportPotholeData();
		PotholeGarbageCollector.CollectAttendPotholeData();
		PotholeGarbageCollector.CollectClosePotholeData();
		FragmentCamera.photoTaken = false;
		FragmentCamera.gotLocation = false;
		HttpContractData.CommanPotholeData.IMAGE = null;
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds; background tasks run on their own threads. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.nanoTime() + 20_000_000_000L; // real time: the looper's clock stands still
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.nanoTime() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Saves the officer's session as PotholeLogin does after a kept sign-in. */
	static void signedIn(String userName, String password, String userKey, String designationKey) {
		preferences().edit().putString(context().getString(R.string.pref_userName), userName)
				.putString(context().getString(R.string.pref_password), password)
				.putString(context().getString(R.string.pref_userKey), userKey)
				.putString(context().getString(R.string.pref_designationKey), designationKey)
				.putBoolean(context().getString(R.string.pref_loggedIn), true).commit();
	}

	/** Installs a camera app that answers ACTION_IMAGE_CAPTURE. */
	static void installCamera() {
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		shadowOf(context().getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(context().getPackageManager()).addIntentFilterForActivity(camera, capture);
	}

	/** The camera app's part: writes a JPEG to the EXTRA_OUTPUT of the capture request. */
	static ShadowActivity.IntentForResult answerCamera(Activity activity) throws IOException {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertTrue(MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction()));
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.DKGRAY);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return request;
	}

	static void takePhoto(ActivityController<? extends Activity> controller, double lat, double lng)
			throws IOException {
		takePhoto(controller, lat, lng, false);
	}

	/**
	 * The user's part on a photo screen: taps the camera button, the camera app answers OK (while it
	 * is open the system recreates the screen, if asked), the screen comes back and GPS gives a fix
	 * at lat/lng; waits for the screen's next message.
	 */
	static void takePhoto(ActivityController<? extends Activity> controller, double lat, double lng,
			boolean recreated) throws IOException {
		controller.get().findViewById(R.id.img_bt_camera).performClick();
		controller.pause();
		ShadowActivity.IntentForResult request = answerCamera(controller.get());
		if (recreated) {
			controller.recreate();
		}
		shadowOf(controller.get()).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
		controller.resume();
		int toasts = ShadowToast.shownToastCount();
		gpsFix(lat, lng);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}

	/** A GPS fix from the platform provider. */
	static void gpsFix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog key of the DialogFragmentCreater showing on the activity, or 0. */
	static int dialogKey(AppCompatActivity activity) {
		DialogFragmentCreater dialog = dialog(activity);
		return dialog == null ? 0 : dialog.getArguments().getInt("dialogKey");
	}

	static DialogFragmentCreater dialog(AppCompatActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragmentCreater shown = null;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DialogFragmentCreater && fragment.isAdded()
					&& ((DialogFragmentCreater) fragment).getDialog() != null
					&& ((DialogFragmentCreater) fragment).getDialog().isShowing()) {
				shown = (DialogFragmentCreater) fragment;
			}
		}
		return shown;
	}

	/** Taps the item with that title in the popup menu that is showing. */
	static void clickPopupItem(String title) {
		PopupWindow popup = shadowOf((android.app.Application) context()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) (popup.getContentView() instanceof ListView ? popup.getContentView()
				: ((ViewGroup) popup.getContentView()).getChildAt(0));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no popup item " + title);
	}

	/** The overflow popup's logout on a task screen: preferences cleared, dashboard with EXIT. */
	static void logoutLeadsToTheDashboardWithExit(AppCompatActivity activity) {
		activity.findViewById(R.id.action_overflow).performClick();
		clickPopupItem("Logout");
		assertTrue(preferences().getAll().isEmpty());
		Intent dashboard = shadowOf(activity).getNextStartedActivity();
		assertEquals(PotholeDashboard.class.getName(), dashboard.getComponent().getClassName());
		assertTrue(dashboard.getBooleanExtra("EXIT", false));
	}

	/** No active network, or back to the host's default one. */
	static void network(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) context()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	static SharedPreferences preferences() {
		return context().getSharedPreferences(context().getString(R.string.pref_file_name),
				Context.MODE_PRIVATE);
	}

	/** Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the dialog showing on the activity. */
	static void press(AppCompatActivity activity, int button) {
		((AlertDialog) dialog(activity).getDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
