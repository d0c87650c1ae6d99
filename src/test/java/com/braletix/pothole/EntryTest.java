package com.braletix.pothole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
