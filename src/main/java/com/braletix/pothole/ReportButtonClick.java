/*
 * Callback for a single report-button click, taking no arguments.
 */
package com.braletix.pothole;

public interface ReportButtonClick {

	void onReportButtonClick();
}
