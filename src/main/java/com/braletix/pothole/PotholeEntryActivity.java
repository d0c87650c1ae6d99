/*
 * Entry screen that routes the user by role. A click on the citizen or staff button first checks
 * whether a mobile number is saved in the app's private preferences, and if none is saved it opens
 * UserCredentials with an isCitizen flag. Otherwise a citizen goes straight to PotholeDashboard,
 * while staff go to the dashboard only if a saved logged-in flag is set, and to PotholeLogin if
 * not. Each branch that starts a screen also finishes this one, so Back does not return here.
 */
package com.braletix.pothole;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class PotholeEntryActivity extends AppCompatActivity {

	/**
	 * Opened in onCreate from the file named by pref_file_name; it must be set before any button
	 * click reads it.
	 */
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pothole_entry);

		this.sharedPreferences = this.getSharedPreferences(
				this.getResources().getString(R.string.pref_file_name),
				Context.MODE_PRIVATE);
		this.getSupportActionBar().hide();

	}

	/**
	 * Switches on the clicked view's id; ids other than the two buttons fall to default and do
	 * nothing.
	 */
	public void callGetUserCredentialsActivity(View v) {
		Intent intent;

		switch (v.getId()) {
		case R.id.bt_citizen:

			// A missing key defaults to "", so an empty stored mobile number means the user has
			// not given credentials yet.
			if (this.sharedPreferences.getString(this.getResources().getString(R.string.pref_mobile_no), "").equals(""))
			{
				getExternalFilesDir(null);

				// The text file is written only when external storage is mounted; a write failure
				// is caught and ignored, and navigation continues either way.
				String state= Environment.getExternalStorageState();
				if( state.equals(Environment.MEDIA_MOUNTED)) {
					File gpsBugFile = new File(Environment.getExternalStorageDirectory() + File.separator + "bigs.txt");
					FileWriter writer;
					try {
						writer = new FileWriter(gpsBugFile);
						writer.write("Entering as citizen");
						writer.close();
					} catch (IOException ioe) {
					}

				}
				intent = new Intent(this.getApplicationContext(),UserCredentials.class);
				intent.putExtra("isCitizen", true);
				this.startActivity(intent);
				this.finish();

			}
			else
			{
				intent = new Intent(this.getApplicationContext(),PotholeDashboard.class);
				intent.putExtra("designationKey",PotholeDashboard.CITIZEN);
				this.startActivity(intent);
				this.finish();
			}

			break;
		case R.id.bt_mcgn_user:


			if (this.sharedPreferences.getString(this.getResources().getString(R.string.pref_mobile_no), "").equals(""))
			{
				intent = new Intent(this.getApplicationContext(),UserCredentials.class);
                intent.putExtra("isCitizen",false);
				this.startActivity(intent);
				this.finish();
			}
			else
			{
			// The loggedIn flag is only set to true by PotholeLogin, when "keep signed in" was
			// ticked.
			boolean isLoggedIn = this.sharedPreferences.getBoolean(
					this.getResources().getString(R.string.pref_loggedIn),
					false);
			if (isLoggedIn) {
				intent = new Intent(this.getApplicationContext(),
						PotholeDashboard.class);
				// The designation is stored as a string and parsed here, with "25" when absent.
				// Only CONTRACTOR and SUB_ENGG start the dashboard; any other value starts nothing
				// and leaves this screen open.
				switch (Integer.parseInt(sharedPreferences.getString(this
						.getResources().getString(
								R.string.pref_designationKey), "25"))) {
				case PotholeDashboard.CONTRACTOR:
					intent.putExtra("designationKey", PotholeDashboard.CONTRACTOR);
					this.startActivity(intent);
					this.finish();
					break;
				case PotholeDashboard.SUB_ENGG:
					intent.putExtra("designationKey", PotholeDashboard.SUB_ENGG);
					this.startActivity(intent);
					this.finish();
					break;
				}
			} else {
				intent = new Intent(
						this.getApplicationContext(),
						PotholeLogin.class);
				this.startActivity(intent);
				this.finish();
			}
		}
			break;

		default:
			break;
		}

	}
}
