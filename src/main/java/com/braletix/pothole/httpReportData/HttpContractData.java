/*
 * Holds report data in static fields, so each value is one process-wide slot that every reader and
 * writer shares, not per-object state.
 */
package com.braletix.pothole.httpReportData;

import android.graphics.Bitmap;
import android.location.Location;

public final class HttpContractData {


    /**
     * Static fields are inherited, so ReportPotholeData.IMAGE, AttendPotholeData.IMAGE and the
     * other subclasses' IMAGE all name this one variable.
     */
    public static abstract class CommanPotholeData {
        public static Bitmap IMAGE;
        public static String       IMAGE_PATH;
        public static int          FINANCIAL_YEAR;
        public static int          POTHOLE_NO;
        public static String       POTHOLE_NOS[];
        public final static String SOURCE_OF_REPORTING = "AndroidApp";

    }

    public static abstract class ReportPotholeData extends CommanPotholeData {
        public static String ADDRESS;
        public static String COMMENT;
        public static int    DEPARTMENT;
        public static String EMAIL;
        public static int    POTHOLE_TYPE;
        public static int    POTHOLE_SUB_TYPE;
        public static String LATITUDE;
        public static String LONGITUDE;
        public static String LANDMARK;
        public static String MOBILE;
        public static Location LOCATION;

    }

    public static abstract class AttendPotholeData extends CommanPotholeData {

    } // end class AttendPotholeData

    public static abstract class AssignPotholeData extends CommanPotholeData {

    } // end class AssignPotholeData

    /**
     * DEPARTMENT and ADDRESS here are separate fields from the same-named ones in
     * ReportPotholeData, so writing one leaves the other unchanged.
     */
    public static abstract class ClosePotholeData extends CommanPotholeData {
        public static int    DEPARTMENT;
        public static String ADDRESS;
    } // end class ClosePotholeData

}
