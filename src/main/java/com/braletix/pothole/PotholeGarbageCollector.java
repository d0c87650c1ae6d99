/*
 * Static helpers that reset the static fields of the HttpContractData groups to null or 0, so a
 * finished attend, report or close flow does not leave its image, numbers or text for the next
 * one. Each method touches only its own nested group. Nothing is reset unless a caller runs the
 * matching method.
 */
package com.braletix.pothole;

import com.braletix.pothole.httpReportData.HttpContractData;

public class PotholeGarbageCollector {

	public static void CollectAttendPotholeData (){
		
		HttpContractData.AttendPotholeData.IMAGE = null;
		HttpContractData.AttendPotholeData.POTHOLE_NO = 0;
		HttpContractData.AttendPotholeData.FINANCIAL_YEAR = 0;
		HttpContractData.AttendPotholeData.POTHOLE_NOS = null;
		HttpContractData.AttendPotholeData.POTHOLE_NO = 0;
	}
	
	public static void CollectAssignPotholeData (){
		
		
	}
	
	public static void CollectReportPotholeData (){
		
		// After this runs, LOCATION is null, so any later reader, such as PotholeLocation's map
		// task, needs a new location set before it runs.
		HttpContractData.ReportPotholeData.IMAGE = null;
		HttpContractData.ReportPotholeData.POTHOLE_TYPE= 0;
		HttpContractData.ReportPotholeData.POTHOLE_SUB_TYPE = 0;
		HttpContractData.ReportPotholeData.DEPARTMENT = 0;
		HttpContractData.ReportPotholeData.IMAGE_PATH = null;
		HttpContractData.ReportPotholeData.COMMENT = null;
		HttpContractData.ReportPotholeData.MOBILE = null;
		HttpContractData.ReportPotholeData.EMAIL = null;
		HttpContractData.ReportPotholeData.ADDRESS = null;
		HttpContractData.ReportPotholeData.LANDMARK = null;
		HttpContractData.ReportPotholeData.LOCATION = null;
	}
	
	public static void CollectClosePotholeData (){
		
		HttpContractData.ClosePotholeData.IMAGE = null;
		HttpContractData.ClosePotholeData.POTHOLE_NO = 0;
		HttpContractData.ClosePotholeData.FINANCIAL_YEAR = 0;
		HttpContractData.ClosePotholeData.ADDRESS = null;
		HttpContractData.ClosePotholeData.DEPARTMENT = 0;
		HttpContractData.ClosePotholeData.POTHOLE_NOS = null;
		HttpContractData.ClosePotholeData.IMAGE_PATH = null;
		
	}
	
}
