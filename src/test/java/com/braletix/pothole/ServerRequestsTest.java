package com.braletix.pothole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.braletix.pothole.HttpRequests.HttpAssignPothole;
import com.braletix.pothole.HttpRequests.HttpAttendPothole;
import com.braletix.pothole.HttpRequests.HttpClosePothole;
import com.braletix.pothole.HttpRequests.HttpGetPotholeNos;
import com.braletix.pothole.HttpRequests.HttpReportPothole;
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

	private static final String BMC = TestHost.SERVER + "/PotholeBMC/";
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

	private static Bitmap photo() {
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GRAY);
		return photo;
	}

	private static String report(String lat, String lng) {
		HttpContractData.ReportPotholeData.IMAGE = photo();
		HttpContractData.ReportPotholeData.EMAIL = "ravi@example.in";
		HttpContractData.ReportPotholeData.MOBILE = "9876543210";
		HttpContractData.ReportPotholeData.POTHOLE_TYPE = 2;
		HttpContractData.ReportPotholeData.POTHOLE_SUB_TYPE = 1;
		HttpContractData.ReportPotholeData.DEPARTMENT = 1;
		HttpContractData.ReportPotholeData.LANDMARK = "Near the bus stop";
		HttpContractData.ReportPotholeData.ADDRESS = "Colaba Causeway, Colaba, Mumbai 400005";
		HttpContractData.ReportPotholeData.COMMENT = "Deep one in the left lane";
		return new HttpReportPothole("", "", BMC + "PotholeFeedbackServlet", lat, lng,
				TestHost.context()).doPotholeReport();
	}

	private static String assign(String userName, String password, String userKey) {
		return new HttpAssignPothole(userName, password, BMC + "VOCMWPotholeAssign", "18.92", "72.83",
				userKey, "14", TestHost.context()).doSignInRequest();
	}

	private static String attend(String potholeNo) {
		HttpContractData.AttendPotholeData.POTHOLE_NOS = new String[] {"Select Pothole No", potholeNo};
		HttpContractData.AttendPotholeData.POTHOLE_NO = 1;
		HttpContractData.AttendPotholeData.FINANCIAL_YEAR = 5;
		HttpContractData.AttendPotholeData.IMAGE = photo();
		return new HttpAttendPothole("contractor", "attend14", BMC + "VOCMWPotholeAttend", "18.9225",
				"72.8316", TestHost.context(), "1401", "14").doPotholeAttendRequest();
	}

	private static String close(String potholeNo) {
		HttpContractData.ClosePotholeData.POTHOLE_NOS = new String[] {"Select Pothole No", potholeNo};
		HttpContractData.ClosePotholeData.POTHOLE_NO = 1;
		HttpContractData.ClosePotholeData.FINANCIAL_YEAR = 5;
		HttpContractData.ClosePotholeData.ADDRESS = "Colaba Causeway, Colaba, Mumbai 400005";
		HttpContractData.ClosePotholeData.IMAGE = photo();
		return new HttpClosePothole("subengineer", "close29", BMC + "VOCMWPotholeClose", "18.9225",
				"72.8316", TestHost.context(), "2901", "29", "Attend").doClosePotholeRequest();
	}

	@Test
	public void signInAnswersKeysOrSorry() {
		assertEquals("success;userKey=1401;designationKey=14\n", new HttpSignIn("contractor", "attend14",
				BMC + "UserAuthenticate", "0.0", "0.0", "").doSignInRequest());
		assertTrue(new HttpSignIn("contractor", "wrong", BMC + "UserAuthenticate", "0.0", "0.0", "")
				.doSignInRequest().contains("Sorry"));
	}

	@Test
	public void reportIsStoredWithItsFieldsAndImage() {
		String reply = report("18.9221", "72.8318");
		assertTrue(reply, reply.contains("Hi") && reply.contains("1"));
		CorporationServer.Pothole pothole = server.pothole(1);
		assertEquals("Reported", pothole.stage);
		assertEquals("18.9221,72.8318", pothole.forms.get("Reported").get("latLng"));
		assertEquals("Medium (1 to 3 ft)", pothole.forms.get("Reported").get("potholeType"));
		assertEquals("Shallow", pothole.forms.get("Reported").get("potholeSubType"));
		assertEquals("Roads", pothole.forms.get("Reported").get("department"));
		assertEquals("Near the bus stop", pothole.forms.get("Reported").get("landmark"));
		assertEquals("9876543210", pothole.forms.get("Reported").get("mobile"));
		byte[] image = pothole.images.get("Reported");
		assertTrue((image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8); // a JPEG

		server.stop();
		server = null;
		assertEquals("IOE", report("18.9221", "72.8318"));
	}

	@Test
	public void assignHandsTheNearestReportedPotholeToTheCaller() {
		report("19.0180", "72.8470");
		report("18.9221", "72.8318");
		assertTrue(assign("contractor", "attend14", "1401").contains("2"));
		assertEquals("Planning", server.pothole(2).stage);
		assertEquals("1401", server.pothole(2).assignedTo);
		assertEquals("Reported", server.pothole(1).stage);

		assertTrue(assign("contractor", "wrong", "1401").contains("Sorry"));
		assign("contractor2", "attend14b", "1402");
		assertTrue(assign("contractor", "attend14", "1401").contains("Sorry"));
	}

	@Test
	public void potholeNosListsTheCallersPotholesAtTheStage() {
		report("18.9221", "72.8318");
		report("18.9400", "72.8350");
		assign("contractor", "attend14", "1401");
		assign("contractor2", "attend14b", "1402");
		assertEquals("Success,1\n", new HttpGetPotholeNos("contractor", "attend14",
				BMC + "StageAndUserWisePotholes", TestHost.context(), "1401", "14", "Planning")
				.doPotholeNoRequest());
		assertTrue(new HttpGetPotholeNos("subengineer", "close29", BMC + "StageAndUserWisePotholes",
				TestHost.context(), "2901", "29", "Attend").doPotholeNoRequest().contains("Sorry"));
	}

	@Test
	public void attendMovesAnAssignedPlannedPotholeToAttend() {
		report("18.9221", "72.8318");
		assertTrue(attend("1").trim().startsWith("Sorry"));
		assign("contractor", "attend14", "1401");
		assertTrue(attend("1").contains("Attended"));
		assertEquals("Attend", server.pothole(1).stage);
		assertEquals("2026-2027", server.pothole(1).forms.get("Attend").get("financialyear"));
		assertTrue(attend("1").trim().startsWith("Sorry"));
	}

	@Test
	public void closeMovesAnAttendedPotholeToClosed() {
		report("18.9221", "72.8318");
		assign("contractor", "attend14", "1401");
		assertTrue(close("1").contains("Sorry"));
		attend("1");
		assertTrue(close("1").contains("Closed"));
		assertEquals("Closed", server.pothole(1).stage);
		assertEquals("Colaba Causeway, Colaba, Mumbai 400005",
				server.pothole(1).forms.get("Closed").get("address"));
	}

	@Test
	public void reverseGeocodingGivesTheNearestPlaceOrZeroResults() {
		assertEquals("Colaba Causeway, Colaba, Mumbai 400005",
				new HttpReverseGeocoding(18.9225, 72.8316).doReverseGeocoding());
		assertEquals("ZERO_RESULTS", new HttpReverseGeocoding(28.61, 77.20).doReverseGeocoding());
		server.stop();
		server = null;
		assertEquals("IOE", new HttpReverseGeocoding(18.9225, 72.8316).doReverseGeocoding());
	}
}
