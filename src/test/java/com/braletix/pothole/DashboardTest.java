/*
 * Exercises PotholeDashboard, built with a designationKey extra that decides the greeting, the
 * role message and the buttons added to the dashboard container. The tests pair designation 14
 * with a contractor, 25 with a citizen and 29 with a sub-engineer. buttons() and opens() start at
 * child 2, where the role buttons begin, and opens() clicks the match and reads the activity it
 * started. Further tests cover search, logout, the EXIT extra, the no-network dialog and the chain
 * of dialogs shown at start unless showGpsDialog is false.
 */
package com.braletix.pothole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	private static PotholeDashboard open(int designation) {
		return Robolectric.buildActivity(PotholeDashboard.class,
				new Intent(TestHost.context(), PotholeDashboard.class).putExtra("designationKey", designation))
				.setup().get();
	}

	/**
	 * Joins the button texts with ';' so one assertion checks both which buttons appear and their
	 * order.
	 */
	private static String buttons(PotholeDashboard activity) {
		LinearLayout container = activity.findViewById(R.id.linear_dashboard_container);
		StringBuilder texts = new StringBuilder();
		for (int i = 2; i < container.getChildCount(); i++) {
			texts.append(((Button) container.getChildAt(i)).getText()).append(';');
		}
		return texts.toString();
	}

	private static String opens(PotholeDashboard activity, String button) {
		LinearLayout container = activity.findViewById(R.id.linear_dashboard_container);
		for (int i = 2; i < container.getChildCount(); i++) {
			if (((Button) container.getChildAt(i)).getText().toString().equals(button)) {
				container.getChildAt(i).performClick();
			}
		}
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void contractorIsGreetedAndReportsOrAttends() {
		TestHost.signedIn("contractor", "attend14", "1401", "14");
		PotholeDashboard activity = open(14);
		// The greeting uses the signed-in user name from preferences.
		assertEquals("Hello : contractor", ((TextView) activity.findViewById(R.id.txv_hello)).getText().toString());
		assertEquals(activity.getString(R.string.message_contractor),
				((TextView) activity.findViewById(R.id.txv_message)).getText().toString());
		assertEquals("Report Pothole;Attend Pothole;", buttons(activity));
		assertEquals(ReportPotholeActivity.class.getName(), opens(activity, "Report Pothole"));
		assertEquals(AttendPotholeActivity.class.getName(), opens(activity, "Attend Pothole"));
	}

	@Test
	public void citizenReportsAndSubEngineerReportsOrCloses() {
		PotholeDashboard citizen = open(25);
		// A citizen needs no sign-in and is greeted as "Citizen".
		assertEquals("Hello : Citizen", ((TextView) citizen.findViewById(R.id.txv_hello)).getText().toString());
		assertEquals(citizen.getString(R.string.message_citizen),
				((TextView) citizen.findViewById(R.id.txv_message)).getText().toString());
		assertEquals("Report Pothole;", buttons(citizen));

		PotholeDashboard subEngineer = open(29);
		assertEquals(subEngineer.getString(R.string.message_sub_engg),
				((TextView) subEngineer.findViewById(R.id.txv_message)).getText().toString());
		assertEquals("Report Pothole;Close Pothole;", buttons(subEngineer));
		assertEquals(ClosePotholeActivity.class.getName(), opens(subEngineer, "Close Pothole"));
	}

	@Test
	public void searchOpensSearchPotholesWithTheDesignation() {
		PotholeDashboard activity = open(29);
		shadowOf(activity).clickMenuItem(R.id.action_search);
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchPotholes.class.getName(), search.getComponent().getClassName());
		// Search passes on the same designation it received.
		assertEquals(29, search.getIntExtra("designationKey", 0));
	}

	@Test
	public void logoutClearsThePreferencesAndOpensTheLogin() {
		TestHost.signedIn("contractor", "attend14", "1401", "14");
		PotholeDashboard activity = open(14);
		// The dialog shown at start has to be dismissed before the overflow popup is used.
		TestHost.press(activity, AlertDialog.BUTTON_NEGATIVE); // dialog 8
		activity.findViewById(R.id.action_overflow).performClick();
		TestHost.clickPopupItem("Logout");
		// Logout removes every preference, not only the sign-in keys.
		assertTrue(TestHost.preferences().getAll().isEmpty());
		assertEquals(PotholeLogin.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitExtraLeadsToTheLogin() {
		PotholeDashboard activity = Robolectric.buildActivity(PotholeDashboard.class,
				new Intent(TestHost.context(), PotholeDashboard.class).putExtra("EXIT", true)).setup().get();
		assertEquals(PotholeLogin.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noNetworkShowsDialog4() {
		// Turning off the start dialog leaves dialog 4 from the network check as the one showing.
		TestHost.preferences().edit().putBoolean("showGpsDialog", false).commit();
		TestHost.network(false);
		assertEquals(4, TestHost.dialogKey(open(25)));
	}

	@Test
	public void playServicesDialogsLeadToTheUpdateAndStopOnceTicked() {
		PotholeDashboard activity = open(25);
		// The start chain runs 8, then its positive button gives 9, then that positive button
		// gives 1.
		assertEquals(8, TestHost.dialogKey(activity));
		TestHost.press(activity, AlertDialog.BUTTON_POSITIVE); // CHECK
		assertEquals(9, TestHost.dialogKey(activity));
		TestHost.press(activity, AlertDialog.BUTTON_POSITIVE); // UPDATE
		assertEquals(1, TestHost.dialogKey(activity));

		activity = open(25);
		((CheckBox) TestHost.dialog(activity).getDialog().findViewById(R.id.chkUserOption)).setChecked(true);
		TestHost.press(activity, AlertDialog.BUTTON_NEGATIVE); // OK
		assertFalse(TestHost.preferences().getBoolean("showGpsDialog", true));
		assertEquals(0, TestHost.dialogKey(open(25)));
	}
}
