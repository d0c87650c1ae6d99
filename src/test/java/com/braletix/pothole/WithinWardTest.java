/*
 * Checks that the WithinWard test of the report, attend and close screens accepts a point inside a
 * ward outline and rejects one outside. It uses the first two outlines of the app's geofances
 * array and a fixed square; each call takes the outline text and then the two coordinates as
 * strings, and empty outline text must give false.
 */
package com.braletix.pothole;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ward geofence check of each screen that sends a position, on the app's own ward list. */
@RunWith(RobolectricTestRunner.class)
public class WithinWardTest {

	/**
	 * A square from 1 to 3 on both axes, in bracketed-pair text, so (2,2) lies inside while (2,4)
	 * and (4,2) each lie just beyond one edge, one on each axis.
	 */
	private static final String SQUARE = "(1,1),(1,3),(3,3),(3,1)";

	@Test
	public void reportingScreenChecksTheWards() {
		ReportPotholeActivity report = new ReportPotholeActivity();
		String[] wards = TestHost.context().getResources().getStringArray(R.array.geofances);
		assertTrue(report.WithinWard(wards[0], "18.9225", "72.8316"));
		assertTrue(report.WithinWard(wards[1], "19.0178", "72.8478"));
		// The point that the second ward accepts must fail the first, so a check that accepted
		// every point would not pass.
		assertFalse(report.WithinWard(wards[0], "19.0178", "72.8478"));
		assertFalse(report.WithinWard(wards[1], "19.1176", "72.9060"));
		assertTrue(report.WithinWard(SQUARE, "2", "2"));
		assertFalse(report.WithinWard(SQUARE, "2", "4"));
		assertFalse(report.WithinWard("", "2", "2"));
	}

	@Test
	public void attendAndCloseScreensCheckTheWardsTheSameWay() {
		AttendPotholeActivity attend = new AttendPotholeActivity();
		ClosePotholeActivity close = new ClosePotholeActivity();
		String ward = TestHost.context().getResources().getStringArray(R.array.geofances)[0];
		assertTrue(attend.WithinWard(ward, "18.9225", "72.8316") && close.WithinWard(ward, "18.9225", "72.8316"));
		assertFalse(attend.WithinWard(ward, "19.1176", "72.9060") || close.WithinWard(ward, "19.1176", "72.9060"));
		assertTrue(attend.WithinWard(SQUARE, "2", "2") && close.WithinWard(SQUARE, "2", "2"));
		assertFalse(attend.WithinWard(SQUARE, "4", "2") || close.WithinWard(SQUARE, "4", "2"));
		assertFalse(attend.WithinWard("", "2", "2") || close.WithinWard("", "2", "2"));
	}
}
