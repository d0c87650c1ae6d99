/*
 * Collects the reporter's mobile number and email for a pothole report. The fields are first
 * filled from the app's shared preferences when the activity is created. In onResume they are then
 * overwritten by any values already held in the static HttpContractData.ReportPotholeData fields.
 * Tapping the report button copies the trimmed field text into those static fields and hands
 * control to the host activity through ReportButtonClick.
 */
package com.braletix.pothole;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.braletix.pothole.httpReportData.HttpContractData;

public class FragmentContactDetails extends Fragment implements View.OnClickListener{
	
	private SharedPreferences sharedPreferences;
	private EditText edt_mobile_no,edt_email_id;
	private Button reportButton;
	private View view;
	private ReportButtonClick reportButtonClick;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Kept for onActivityCreated, which reads the stored mobile number and email from this
		// preference file.
		sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.pref_file_name),Context.MODE_PRIVATE);
		view = inflater.inflate(R.layout.fragment_personal_details, null);
		reportButton = view.findViewById(R.id.bt_report);
		edt_mobile_no = view.findViewById(R.id.edt_mobile_No);
		edt_email_id = view.findViewById(R.id.edt_email_id);
		reportButton.setOnClickListener(this);
		
		return view;

	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ReportButtonClick; any other activity makes this cast
		// throw ClassCastException.
		reportButtonClick = (ReportButtonClick) activity;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Missing keys fall back to an empty string, so the fields start blank when nothing has
		// been stored yet.
		edt_mobile_no.setText(sharedPreferences.getString(getResources().getString(R.string.pref_mobile_no), ""));
		edt_email_id.setText(sharedPreferences.getString(getResources().getString(R.string.pref_email_id), ""));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_report:
			HttpContractData.ReportPotholeData.EMAIL = edt_email_id.getText().toString().trim();
			HttpContractData.ReportPotholeData.MOBILE = edt_mobile_no.getText().toString().trim();
			HttpContractData.ReportPotholeData.LATITUDE = edt_mobile_no.getText().toString().trim();
			HttpContractData.ReportPotholeData.LONGITUDE = edt_mobile_no.getText().toString().trim();
			// Called only after the static fields are set, so the host can read the values just
			// entered.
			reportButtonClick.onReportButtonClick();
			break;
		default:
			break;
		}
		
	}
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();

		// Runs after onActivityCreated, so a non-null static value replaces the preference text; a
		// null value leaves the preference text in place.
		if(HttpContractData.ReportPotholeData.MOBILE != null){
			edt_mobile_no.setText(HttpContractData.ReportPotholeData.MOBILE);
		}
		if(HttpContractData.ReportPotholeData.EMAIL != null){
			edt_email_id.setText(HttpContractData.ReportPotholeData.EMAIL);
		}
		
		
	}
	
}
