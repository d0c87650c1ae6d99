/*
 * Checks the launcher entry screen and where its two buttons lead, depending on stored
 * preferences. tap() opens a fresh PotholeEntryActivity, clicks one button, requires the screen to
 * finish and returns the intent it started. Without a saved mobileNo, both buttons go to the
 * credentials screen. For an officer, a sign-in stored by TestHost.signedIn then skips the login
 * and passes the stored designation to the dashboard.
 */
package com.braletix.pothole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

	@Test
	public void launcherOpensEntryWithItsTwoButtons() {
		// The package's launcher intent must resolve to the entry screen.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.braletix.pothole");
		assertEquals(PotholeEntryActivity.class.getName(), launch.getComponent().getClassName());

		PotholeEntryActivity activity = Robolectric.buildActivity(PotholeEntryActivity.class, launch)
				.setup().get();
		Button citizen = activity.findViewById(R.id.bt_citizen);
		Button officer = activity.findViewById(R.id.bt_mcgn_user);
		assertEquals("Citizen", citizen.getText().toString());
		assertEquals("Corporation User", officer.getText().toString());
		assertTrue(citizen.isShown() && officer.isShown());
	}

	private static Intent tap(int button) {
		PotholeEntryActivity activity = Robolectric.setupActivity(PotholeEntryActivity.class);
		activity.findViewById(button).performClick();
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void citizenGivesCredentialsFirstThenGoesToTheDashboard() {
		Intent intent = tap(R.id.bt_citizen);
		assertOpens(UserCredentials.class, intent);
		// The citizen button sets isCitizen true, and the officer button sets it false.
		assertTrue(intent.getBooleanExtra("isCitizen", false));

		// Once a mobile number is stored, the citizen goes straight to the dashboard with
		// designation 25.
		TestHost.preferences().edit().putString("mobileNo", "9876543210").commit();
		intent = tap(R.id.bt_citizen);
		assertOpens(PotholeDashboard.class, intent);
		assertEquals(25, intent.getIntExtra("designationKey", 0));
	}

	@Test
	public void officerGoesToCredentialsLoginOrTheDashboardOfHisDesignation() {
		Intent intent = tap(R.id.bt_mcgn_user);
		assertOpens(UserCredentials.class, intent);
		assertFalse(intent.getBooleanExtra("isCitizen", true));

		// A mobile number alone sends the officer to the login, and only after signedIn does the
		// dashboard open.
		TestHost.preferences().edit().putString("mobileNo", "9876543210").commit();
		assertOpens(PotholeLogin.class, tap(R.id.bt_mcgn_user));

		TestHost.signedIn("contractor", "attend14", "1401", "14");
		intent = tap(R.id.bt_mcgn_user);
		assertOpens(PotholeDashboard.class, intent);
		assertEquals(14, intent.getIntExtra("designationKey", 0));

		// The designation comes from the stored sign-in, so switching the user changes the extra
		// from 14 to 29.
		TestHost.signedIn("subengineer", "close29", "2901", "29");
		assertEquals(29, tap(R.id.bt_mcgn_user).getIntExtra("designationKey", 0));
	}
}
