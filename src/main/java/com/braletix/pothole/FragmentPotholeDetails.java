/*
 * Gathers pothole details for a report: three spinners for department, type and sub-type, and text
 * fields for address, landmark and comment. Each spinner choice is written into a static
 * HttpContractData.ReportPotholeData field as soon as it is selected. The stored value is the
 * item's position in its string array, not its text. Landmark and comment text is copied into
 * those fields whenever either field changes focus, and all three texts are copied again in
 * onStop.
 */
package com.braletix.pothole;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.braletix.pothole.httpReportData.HttpContractData;

public class FragmentPotholeDetails extends Fragment implements View.OnTouchListener,View.OnFocusChangeListener{


	private Spinner spinnerPotholeType,spinnerDepartment,spinnerPotholeSubType;
	private EditText edtAddress,edtLandmark,edtcomments;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_pothole_details, null);



		spinnerPotholeType = view.findViewById(R.id.spinner_pothole_type);
		spinnerPotholeSubType = view.findViewById(R.id.spinner_pothole_sub_type);
		spinnerDepartment = view.findViewById(R.id.spinner_department);
		edtAddress = view.findViewById(R.id.edt_address);
		edtLandmark = view.findViewById(R.id.edt_landmark);
		edtcomments = view.findViewById(R.id.edt_comment);
		edtLandmark.setOnFocusChangeListener(this);
		edtcomments.setOnFocusChangeListener(this);
		edtAddress.setOnTouchListener(this);

		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Adapters must be attached before the setSelection calls below, since a selection index
		// refers to the adapter's items.
		setSpinnerDepartment();
		setSpinnerPotholeType();
		setSpinnerPotholeSubType();
		// Index 1 is the second entry of each string array; the department spinner keeps its
		// default position.
		spinnerPotholeSubType.setSelection(1);
		spinnerPotholeType.setSelection(1);

		spinnerDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the zero-based position in R.array.departments, e.g. 2 for the third
				// department listed.
				HttpContractData.ReportPotholeData.DEPARTMENT = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spinnerPotholeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				HttpContractData.ReportPotholeData.POTHOLE_TYPE = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spinnerPotholeSubType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				HttpContractData.ReportPotholeData.POTHOLE_SUB_TYPE = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();
		// onStop runs each time the fragment leaves view, so the latest text is saved even without
		// a focus change; an empty field stores an empty string, not null.
		HttpContractData.ReportPotholeData.ADDRESS = edtAddress.getText().toString().trim();
		HttpContractData.ReportPotholeData.LANDMARK = edtLandmark.getText().toString().trim();
		HttpContractData.ReportPotholeData.COMMENT = edtcomments.getText().toString().trim();
	}

	public void setSpinnerDepartment() {	
		// Wraps R.array.departments in the platform's simple spinner layouts; the other two
		// setters follow the same pattern with their own arrays.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), 
				android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.departments));
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDepartment.setAdapter(arrayAdapter);
	}

	public void setSpinnerPotholeSubType(){
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), 
				android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.pothole_sub_type));
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPotholeSubType.setAdapter(arrayAdapter);
	}

	public void setSpinnerPotholeType(){
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), 
				android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.pothole_type));
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPotholeType.setAdapter(arrayAdapter);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the address field are consumed; the field is filled in after a photo is taken.
		switch (v.getId()) {
		case R.id.edt_address:
			// The toast shows only while ADDRESS is null; once onStop has stored the field's text,
			// even an empty one, the hint no longer appears.
			if(HttpContractData.ReportPotholeData.ADDRESS == null){
				Toast.makeText(getActivity(), "Application will fill this field once you take pothole photo", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			// Other views are not handled here, so the event is passed on.
			return false;
		}
		// Returning true consumes the touch, so the EditText's own touch handling, such as placing
		// the cursor, does not run.
		return true;
	}

	@Override
	public void onFocusChange(View view, boolean isFocusChanged) {

		// The focus flag is ignored, so the text is copied both when the field gains focus and
		// when it loses it; the copy made on losing focus holds the final edit.
		switch (view.getId()) {
		case R.id.edt_landmark:
			HttpContractData.ReportPotholeData.LANDMARK = edtLandmark.getText().toString().trim();
			break;
		case R.id.edt_comment:
			HttpContractData.ReportPotholeData.COMMENT = edtcomments.getText().toString().trim();
			break;

		default:
			break;
		}
	}
}
