/*
 * Checks the UserCredentials screen. save() launches it with the isCitizen extra, fills the mobile
 * and email fields and calls saveUserCredentials directly with a null view. A valid citizen entry
 * is stored in preferences and leads to the dashboard with designation 25. An officer goes on to
 * the login instead, and an invalid mobile or email shows a toast, starts nothing and stores
 * nothing.
 */
package com.braletix.pothole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CredentialsTest {

	private static UserCredentials save(boolean citizen, String mobile, String email) {
		UserCredentials activity = Robolectric.buildActivity(UserCredentials.class,
				new Intent(TestHost.context(), UserCredentials.class).putExtra("isCitizen", citizen))
				.setup().get();
		((EditText) activity.findViewById(R.id.edt_mobile_No)).setText(mobile);
		((EditText) activity.findViewById(R.id.edt_email_id)).setText(email);
		activity.saveUserCredentials(null);
		return activity;
	}

	@Test
	public void citizenSavesMobileAndEmailAndGoesToTheDashboard() {
		// The spaces around the number are trimmed before it is saved.
		UserCredentials activity = save(true, " 9876543210 ", "ravi.k@example.in");
		assertEquals("9876543210", TestHost.preferences().getString("mobileNo", null));
		assertEquals("ravi.k@example.in", TestHost.preferences().getString("emailId", null));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PotholeDashboard.class.getName(), next.getComponent().getClassName());
		// Citizens reach the dashboard with designation 25, the same value the login's
		// startReporting passes.
		assertEquals(25, next.getIntExtra("designationKey", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void officerGoesOnToTheLogin() {
		UserCredentials activity = save(false, "9876543210", "officer@example.in");
		assertEquals(PotholeLogin.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void badMobileOrEmailIsRefusedAndNothingSaved() {
		// Both "+919876543210" and "ravi@example" are refused, each with its own toast.
		UserCredentials activity = save(true, "+919876543210", "ravi@example.in");
		assertEquals("Please enter valid mobile no.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity = save(true, "9876543210", "ravi@example");
		assertEquals("Please enter valid email id.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Neither key is written on refusal, even though the second attempt had a valid number.
		assertFalse(TestHost.preferences().contains("mobileNo"));
		assertFalse(TestHost.preferences().contains("emailId"));
	}
}
