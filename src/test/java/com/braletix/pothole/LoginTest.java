/*
 * Tests PotholeLogin against a CorporationServer started for each test. signIn fills the user
 * name, password and keep-signed-in box, then calls signIn with a null view. opened() waits until
 * the screen finishes, shows a dialog or shows its error text, and returns the intent it started,
 * if any. A sign-in with keep ticked stores the credentials, user key and designation, and every
 * accepted sign-in opens the dashboard with its designation.
 */
package com.braletix.pothole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import corporation.CorporationServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * A test that stops the server puts the restarted one here, so tearDown stops that one.
	 */
	private CorporationServer server;
	private PotholeLogin activity;

	@Before
	public void setUp() throws Exception {
		server = TestHost.startServer();
		activity = Robolectric.setupActivity(PotholeLogin.class);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private void signIn(String userName, String password, boolean keep) {
		((EditText) activity.findViewById(R.id.edt_userName)).setText(userName);
		((EditText) activity.findViewById(R.id.edt_password)).setText(password);
		((CheckBox) activity.findViewById(R.id.chk_keep_sign_in)).setChecked(keep);
		activity.signIn(null);
	}

	private Intent opened() {
		// The three outcomes cover success, a network or server failure dialog, and a rejected
		// entry.
		TestHost.waitFor(() -> activity.isFinishing() || TestHost.dialog(activity) != null
				|| ((TextView) activity.findViewById(R.id.txv_error_msg)).isShown());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void contractorSignsInAndStaysSignedIn() {
		signIn("contractor", "attend14", true);
		Intent next = opened();
		assertEquals(PotholeDashboard.class.getName(), next.getComponent().getClassName());
		assertEquals(14, next.getIntExtra("designationKey", 0));
		assertEquals("contractor", TestHost.preferences().getString("userName", null));
		// With keep ticked, the password is saved too, and loggedIn is set to true.
		assertEquals("attend14", TestHost.preferences().getString("password", null));
		assertEquals("1401", TestHost.preferences().getString("userKey", null));
		assertEquals("14", TestHost.preferences().getString("designationKey", null));
		assertTrue(TestHost.preferences().getBoolean("loggedIn", false));
	}

	@Test
	public void subEngineerWithoutKeepSignedInIsNotRemembered() {
		signIn("subengineer", "close29", false);
		assertEquals(29, opened().getIntExtra("designationKey", 0));
		// Without keep, loggedIn is never written.
		assertFalse(TestHost.preferences().contains("loggedIn"));
	}

	@Test
	public void missingOrWrongCredentialsShowTheirError() {
		TextView error = activity.findViewById(R.id.txv_error_msg);
		// Empty fields are rejected at once, without any wait, each with its own message.
		signIn("", "attend14", false);
		assertEquals(activity.getString(R.string.error_user_Name), error.getText().toString());
		signIn("contractor", "", false);
		assertEquals(activity.getString(R.string.error_passward), error.getText().toString());

		// A wrong password is rejected only after the server answers. The screen stays open and no
		// userKey is saved.
		signIn("contractor", "wrong", false);
		TestHost.waitFor(() -> error.getText().toString()
				.equals(activity.getString(R.string.error_pass_or_username)));
		assertFalse(activity.isFinishing());
		assertFalse(TestHost.preferences().contains("userKey"));
	}

	@Test
	public void serverDownOffersRetryAndRetryPostsAgain() throws Exception {
		// A stopped server gives dialog 5. After the restart, its positive button posts again and
		// reaches the dashboard.
		server.stop();
		signIn("contractor", "attend14", false);
		opened();
		assertEquals(5, TestHost.dialogKey(activity));

		server = TestHost.startServer();
		TestHost.press(activity, AlertDialog.BUTTON_POSITIVE);
		assertEquals(PotholeDashboard.class.getName(), opened().getComponent().getClassName());
	}

	@Test
	public void noNetworkShowsDialog4() {
		// With the network off, dialog 4 appears straight away, without waiting.
		TestHost.network(false);
		signIn("contractor", "attend14", false);
		assertEquals(4, TestHost.dialogKey(activity));
	}

	@Test
	public void startReportingOpensTheCitizenDashboard() {
		// Reporting without signing in opens the dashboard with designation 25, the same as for a
		// citizen.
		activity.startReporting(null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PotholeDashboard.class.getName(), next.getComponent().getClassName());
		assertEquals(25, next.getIntExtra("designationKey", 0));
	}
}
