/*
 * Calls the app's HTTP request classes directly against a local corporation server and checks both
 * their reply strings and the records the server stores. The tests follow a pothole through its
 * stages: a report creates it as Reported, assign moves it to Planning for one user, attend moves
 * it to Attend and close to Closed, and a step taken out of order gets a Sorry reply. Sign-in and
 * reverse geocoding are checked too, and stopping the server shows the IOE reply the requests
 * return when nothing answers.
 */
package com.braletix.pothole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.braletix.pothole.HttpRequests.HttpClosePothole;
import com.braletix.pothole.HttpRequests.HttpGetPotholeNos;
import com.braletix.pothole.HttpRequests.HttpReverseGeocoding;
import com.braletix.pothole.HttpRequests.HttpSignIn;
import com.braletix.pothole.httpReportData.HttpContractData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import corporation.CorporationServer;

/** The app's request classes against the corporation server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {

	/**
	 * Set to null once a test has stopped it, so tearDown does not stop it again.
	 */
	private CorporationServer server;

	@Before
	public void setUp() throws Exception {
		TestHost.clearAppState();
		server = TestHost.startServer();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private static String close(String potholeNo) {
		// Index 0 holds a prompt entry, so POTHOLE_NO 1 selects the number passed in.
		HttpContractData.ClosePotholeData.POTHOLE_NOS = new String[] {"Select Pothole No", potholeNo};
		HttpContractData.ClosePotholeData.POTHOLE_NO = 1;
		HttpContractData.ClosePotholeData.FINANCIAL_YEAR = 5;
		HttpContractData.ClosePotholeData.ADDRESS = TestHost.LOCALIZED_ADDRESS;
		HttpContractData.ClosePotholeData.IMAGE = TestHost.photo();
		// The close is sent as the sub engineer with user key 2901, designation key 29 and stage
		// Attend.
		return new HttpClosePothole("subengineer", "close29", TestHost.BMC + "VOCMWPotholeClose", "18.9225",
				"72.8316", TestHost.context(), "2901", "29", "Attend").doClosePotholeRequest();
	}

	@Test
	public void signInAnswersKeysOrSorry() {
		// A good sign-in answers success with the user and designation keys on one line ending in
		// a newline.
		assertEquals("success;userKey=1401;designationKey=14\n", new HttpSignIn("contractor", "attend14",
				TestHost.BMC + "UserAuthenticate", "0.0", "0.0", "").doSignInRequest());
		assertTrue(new HttpSignIn("contractor", "wrong", TestHost.BMC + "UserAuthenticate", "0.0", "0.0", "")
				.doSignInRequest().contains("Sorry"));
	}

	@Test
	public void reportIsStoredWithItsFieldsAndImage() {
		String reply = TestHost.report("18.9221", "72.8318");
		// The reply must greet and name pothole number 1; it is also the assert message, so a
		// failure shows it.
		assertTrue(reply, reply.contains("Hi") && reply.contains("1"));
		CorporationServer.Pothole pothole = server.pothole(1);
		assertEquals("Reported", pothole.stage);
		assertEquals("18.9221,72.8318", pothole.forms.get("Reported").get("latLng"));
		assertEquals("Medium (1 to 3 ft)", pothole.forms.get("Reported").get("potholeType"));
		assertEquals("Shallow", pothole.forms.get("Reported").get("potholeSubType"));
		assertEquals("Roads", pothole.forms.get("Reported").get("department"));
		assertEquals("Near the bus stop", pothole.forms.get("Reported").get("landmark"));
		assertEquals(TestHost.LOCALIZED_ADDRESS, pothole.forms.get("Reported").get("address"));
		assertEquals("9876543210", pothole.forms.get("Reported").get("mobile"));
		byte[] image = pothole.images.get("Reported");
		// A JPEG starts with the bytes 0xFF 0xD8, so the bitmap was sent compressed as JPEG.
		assertTrue((image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8); // a JPEG

		server.stop();
		server = null;
		// With no server listening, the report request returns IOE rather than throwing.
		assertEquals("IOE", TestHost.report("18.9221", "72.8318"));
	}

	@Test
	public void assignHandsTheNearestReportedPotholeToTheCaller() {
		// Of the two reports, the second lies nearer the assign position 18.92,72.83, so pothole 2
		// is the one handed out and pothole 1 stays Reported.
		TestHost.report("19.0180", "72.8470");
		TestHost.report("18.9221", "72.8318");
		assertTrue(TestHost.assign("contractor", "attend14", "1401").contains("2"));
		assertEquals("Planning", server.pothole(2).stage);
		assertEquals("1401", server.pothole(2).assignedTo);
		assertEquals("Reported", server.pothole(1).stage);

		// A wrong password is refused; once contractor2 takes pothole 1, no Reported pothole is
		// left for the first contractor.
		assertTrue(TestHost.assign("contractor", "wrong", "1401").contains("Sorry"));
		TestHost.assign("contractor2", "attend14b", "1402");
		assertTrue(TestHost.assign("contractor", "attend14", "1401").contains("Sorry"));
	}

	@Test
	public void potholeNosListsTheCallersPotholesAtTheStage() {
		TestHost.report("18.9221", "72.8318");
		TestHost.report("18.9400", "72.8350");
		TestHost.assign("contractor", "attend14", "1401");
		TestHost.assign("contractor2", "attend14b", "1402");
		// Only the caller's Planning pothole 1 is listed, as Success, the number and a newline.
		assertEquals("Success,1\n", new HttpGetPotholeNos("contractor", "attend14",
				TestHost.BMC + "StageAndUserWisePotholes", TestHost.context(), "1401", "14", "Planning")
				.doPotholeNoRequest());
		// The sub engineer has no pothole at the Attend stage, so the reply is Sorry.
		assertTrue(new HttpGetPotholeNos("subengineer", "close29", TestHost.BMC + "StageAndUserWisePotholes",
				TestHost.context(), "2901", "29", "Attend").doPotholeNoRequest().contains("Sorry"));
	}

	@Test
	public void attendMovesAnAssignedPlannedPotholeToAttend() {
		TestHost.report("18.9221", "72.8318");
		// Attending a pothole still at Reported is refused; once assigned it succeeds, and
		// attending it again is refused.
		assertTrue(TestHost.attend("1").trim().startsWith("Sorry"));
		TestHost.assign("contractor", "attend14", "1401");
		assertTrue(TestHost.attend("1").contains("Attended"));
		assertEquals("Attend", server.pothole(1).stage);
		assertEquals("2026-2027", server.pothole(1).forms.get("Attend").get("financialyear"));
		assertTrue(TestHost.attend("1").trim().startsWith("Sorry"));
	}

	@Test
	public void closeMovesAnAttendedPotholeToClosed() {
		TestHost.report("18.9221", "72.8318");
		TestHost.assign("contractor", "attend14", "1401");
		// Closing before the pothole is attended is refused.
		assertTrue(close("1").contains("Sorry"));
		TestHost.attend("1");
		assertTrue(close("1").contains("Closed"));
		assertEquals("Closed", server.pothole(1).stage);
		// The address is stored exactly as sent, in the device's language.
		assertEquals(TestHost.LOCALIZED_ADDRESS, server.pothole(1).forms.get("Closed").get("address"));
	}

	@Test
	public void reverseGeocodingGivesTheNearestPlaceOrZeroResults() {
		// Reverse geocoding was pointed at the local server, which has an address for these
		// coordinates and none for the second pair.
		assertEquals("Colaba Causeway, Colaba, Mumbai 400005",
				new HttpReverseGeocoding(18.9225, 72.8316).doReverseGeocoding());
		assertEquals("ZERO_RESULTS", new HttpReverseGeocoding(28.61, 77.20).doReverseGeocoding());
		server.stop();
		server = null;
		assertEquals("IOE", new HttpReverseGeocoding(18.9225, 72.8316).doReverseGeocoding());
	}
}
