/*
 * Collects a mobile number and an email address, validates both, stores them in the app's private
 * shared preferences and moves on. The next screen depends on the isCitizen intent extra: citizens
 * go straight to PotholeDashboard with the citizen designation, and everyone else goes to
 * PotholeLogin. The screen finishes itself in both cases, so Back does not return to it.
 */
package com.braletix.pothole;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserCredentials extends AppCompatActivity {
	
	private EditText edt_mobile_no;
	private EditText edt_email_id;
	private SharedPreferences sharedPreferences;
	private String mobileNo;
	private String emailID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_credentials);
		
		edt_mobile_no = findViewById(R.id.edt_mobile_No);
		edt_email_id = findViewById(R.id.edt_email_id);
		sharedPreferences = getSharedPreferences(
				getResources().getString(R.string.pref_file_name), 
				MODE_PRIVATE);
	}
	
	/**
	 * Has the View-parameter signature that Android uses for layout onClick handlers. Nothing is
	 * saved unless both fields pass validation, and each value is committed synchronously in its
	 * own edit.
	 */
	public void saveUserCredentials(View view) {
		
		if (isUserCredentialsValid()) {
			sharedPreferences.edit().
			putString(getResources().getString(R.string.pref_mobile_no), 
					mobileNo).commit();
			
			sharedPreferences.edit().
			  putString(getResources().getString(R.string.pref_email_id), 
					emailID).commit();
			
			startNextActivity();
		}
	}
	
	private boolean isUserCredentialsValid() {
		
		boolean isValid = false;
		emailID = edt_email_id.getText().toString().trim();
		mobileNo = edt_mobile_no.getText().toString().trim();
		
		// The number must be exactly ten digits after trimming: "9876543210" passes, while "98765
		// 43210" and "+919876543210" fail. The email is checked only after the number passes, so
		// at most one toast appears.
		if (!mobileNo.matches("\\d{10}")) {
			Toast.makeText(getApplicationContext(), "Please enter valid mobile no.", 
					Toast.LENGTH_LONG).show();
		}
		else {
			String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*" +
					"@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			Pattern pattern = Pattern.compile(expression);
			Matcher matcher = pattern.matcher(emailID);
			if (!matcher.matches()) {
				Toast.makeText(getApplicationContext(), "Please enter valid email id.", 
						Toast.LENGTH_LONG).show();
			}
			else {
				isValid = true;
			}
		}
		return isValid;
	}
	
	private void startNextActivity() {
		
		// A missing extra defaults to false, which sends the user to the login screen.
		final boolean isCitizen = getIntent().getBooleanExtra("isCitizen", false);
		if (isCitizen) {
			Intent intent = new Intent(getApplicationContext(), PotholeDashboard.class);
			intent.putExtra("designationKey", PotholeDashboard.CITIZEN);
			startActivity(intent);
			finish();
		}
		else {
			Intent intent = new Intent(getApplicationContext(), PotholeLogin.class);
			startActivity(intent);
			finish();
		}
	}
}
