/*
 * Shows the main screen after login, greeting the stored user and adding action buttons chosen by
 * the designationKey intent extra, which defaults to CITIZEN when absent. On each resume it may
 * switch to the login screen when an EXIT extra is set. Once per activity instance it also checks
 * network access and shows the GPS notice dialog. Dialog callbacks through
 * OnDialogButtonClickListener drive a chain: the GPS notice leads to a Google Play services check,
 * a failed check to an update prompt, and that prompt to a dialog carrying the status code, whose
 * result returns in onActivityResult. The field dialogFragmentCreater always refers to the most
 * recently shown dialog, which the callbacks dismiss.
 */
package com.braletix.pothole;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PotholeDashboard extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, OnDialogButtonClickListener{

	
	/**
	 * View ids given to the buttons built in code, so onClick can tell them apart.
	 */
	private static final int BT_RPORT = 0;
	private static final int BT_ATTEND = 1;
	private static final int BT_ASSIGN = 2;
	private static final int BT_CLOSE = 3;
	private SharedPreferences sharedPreferences;
	private TextView txv_hello,txv_message;
	private ConnectionResult connectionResult;
	/**
	 * INFORMED_TO_USER is set once the GPS notice is shown, so later resumes of the same instance
	 * do not show it again.
	 */
	private boolean INFORMED_TO_USER = false, isPhotoTaken;
	private DialogFragmentCreater dialogFragmentCreater;
	private LinearLayout linearLayout;
	/**
	 * Set before the first connectivity check, so the check runs once per instance whether or not
	 * a connection was found.
	 */
	private boolean NETWORK_CHECKED = false;
	/**
	 * Request code passed to the Play services dialog and matched in onActivityResult.
	 */
	private final int GOOGLE_PLAY_SERVICE_UNAVILABLE = 1;
	private final int GMS_RESOLUTION = 7;
	/**
	 * Designation codes compared with the designationKey intent extra; CITIZEN is also the
	 * fallback when the extra is missing.
	 */
	public static final int CONTRACTOR = 14;
	public static final int CITIZEN = 25;
	public static final int SUB_ENGG = 29;
	private int gmsStatusCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pothole_dashboard);
		
		txv_hello = findViewById(R.id.txv_hello);
		txv_message = findViewById(R.id.txv_message);
	
		sharedPreferences = getSharedPreferences(getResources().getString(R.string.pref_file_name), Context.MODE_PRIVATE);
		
		setElementValues();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		try {

			// getExtras() returns null when the activity was started without extras, so the
			// resulting NullPointerException is caught and logged. The EXIT case starts the login
			// screen and finishes this one, but the checks below still run in this call.
			if(getIntent().getExtras().getBoolean("EXIT")){
				Intent login = new Intent(getApplicationContext(), PotholeLogin.class);
				startActivity(login);
				finish();
			}
		} catch (Exception e) {
			Log.e("Error", "No extra value passed");
		}

		if(!NETWORK_CHECKED){	
			NETWORK_CHECKED = true;
			if(!CheckNetworkConnectivity.isConnectionExists(this)){				
				dialogFragmentCreater = new DialogFragmentCreater();
				Bundle bundle = new Bundle();
				bundle.putInt("dialogKey",DialogFragmentCreater.NO_INTERNET_CONNECTION);
				dialogFragmentCreater.setArguments(bundle);
				dialogFragmentCreater.setCancelable(false);
				// Not cancelable, so the user must pick one of the dialog's buttons, whose clicks
				// arrive in the OnDialogButtonClickListener callbacks.
				dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");
			}
		}
		if(!INFORMED_TO_USER){
			SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.pref_file_name), Context.MODE_PRIVATE);
			// An absent preference counts as true, so the notice is shown until the stored flag is
			// false.
			if(sharedPreferences.getBoolean(getResources().getString(R.string.pref_chk_Show_dialog),  true)){
				INFORMED_TO_USER = true;
				dialogFragmentCreater = new DialogFragmentCreater();
				Bundle bundle = new Bundle();
				bundle.putInt("dialogKey", DialogFragmentCreater.INFORM_USER_ABOUT_GPS);
				dialogFragmentCreater.setArguments(bundle);
				dialogFragmentCreater.setCancelable(false);
				dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pothole_dashboard, menu);
		
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Citizens, and launches without the extra, lose the overflow item, which is the only path
		// in this class to the logout popup.
		if(getIntent().getIntExtra("designationKey", CITIZEN) == CITIZEN){
			menu.removeItem(R.id.action_overflow);
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Intent searchIntent ;
		switch (item.getItemId()) {
		
		
		case R.id.action_overflow:

			// The popup is anchored to the overflow item's view in the action bar.
			PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.action_overflow));
			MenuInflater inflater = popupMenu.getMenuInflater();
			inflater.inflate(R.menu.popup_logout,popupMenu.getMenu());
			popupMenu.setOnMenuItemClickListener(this);
			popupMenu.show();
			break;
			
		case R.id.action_search:
			searchIntent = new Intent(getApplicationContext(), SearchPotholes.class);
			// Passes the designation on, defaulting to CITIZEN as elsewhere in this class.
			searchIntent.putExtra("designationKey", getIntent().getIntExtra("designationKey", CITIZEN));
			startActivity(searchIntent);
			break;

		default:
			break;
		}
		// True is returned for every item, including unhandled ones, so the base class never sees
		// them.
		return true;
	}


	private void setElementValues() {
		
		linearLayout = findViewById(R.id.linear_dashboard_container);
		
		// Example: designationKey 29 (SUB_ENGG) adds the report and close buttons; a code matching
		// none of the three adds no buttons and leaves both texts as the layout set them.
		switch (getIntent().getIntExtra("designationKey", CITIZEN)) {

		case CONTRACTOR:
			// For every designation, the greeting falls back to "Citizen" when no user name is
			// stored.
			txv_hello.setText("Hello : "+sharedPreferences.getString(getResources().getString(R.string.pref_userName), "Citizen"));
			txv_message.setText(getResources().getString(R.string.message_contractor));
			linearLayout.addView(getReportbutton());
			linearLayout.addView(getAttendbutton());
			break;
		case CITIZEN:
			txv_hello.setText("Hello : "+sharedPreferences.getString(getResources().getString(R.string.pref_userName), "Citizen"));
			txv_message.setText(getResources().getString(R.string.message_citizen));
			linearLayout.addView(getReportbutton());
			break;
		case SUB_ENGG:
			txv_hello.setText("Hello : "+sharedPreferences.getString(getResources().getString(R.string.pref_userName), "Citizen"));
			txv_message.setText(getResources().getString(R.string.message_sub_engg));
			linearLayout.addView(getReportbutton());
			linearLayout.addView(getClosebutton());
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View view) {
		
		Intent intent;
		
		switch (view.getId()) {
		// Cases match the ids assigned in getReportbutton, getAttendbutton and getClosebutton.
		case BT_RPORT:
			intent = new Intent(getApplicationContext(), ReportPotholeActivity.class);
			startActivity(intent);
			break;
		case BT_ATTEND:
			intent = new Intent(getApplicationContext(), AttendPotholeActivity.class);
			startActivity(intent);
			break;
			
		case BT_CLOSE:
			intent = new Intent(getApplicationContext(), ClosePotholeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
	public Button getReportbutton() {
		Button buttonReport = new Button(this);
		buttonReport.setId(BT_RPORT);
		buttonReport.setText(R.string.bt_report_pothole);
		buttonReport.setOnClickListener(this);
		return buttonReport;
	}
	public Button getAttendbutton() {
		Button buttonAttend = new Button(this);
		buttonAttend.setId(BT_ATTEND);
		buttonAttend.setText(R.string.bt_attend_pothole);
		buttonAttend.setOnClickListener(this);
		return buttonAttend;
	}
	public Button getClosebutton() {
		Button buttonAttend = new Button(this);
		buttonAttend.setId(BT_CLOSE);
		buttonAttend.setText(R.string.bt_close_pothole);
		buttonAttend.setOnClickListener(this);
		return buttonAttend;
	}
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
		boolean isClicked = false;
		SharedPreferences sharedPreferences; 
		
		switch (item.getItemId()) {
		case R.id.action_logout:
			sharedPreferences = getSharedPreferences(getResources().getString(R.string.pref_file_name),
					Context.MODE_PRIVATE);
			// Clears every stored preference, not just the login, and commit() writes the change
			// synchronously before the login screen starts.
			sharedPreferences.edit().clear().commit();
			Intent login = new Intent(getApplicationContext(), PotholeLogin.class);
			startActivity(login);
			finish();
			isClicked = true;
			break;

		default:
			break;
		}
		
		// Returning false for other items leaves them unconsumed.
		return isClicked;
	}
	@Override
	public void onPositiveButtonClick(int dialogKey) {
		// Queried for every key, since the INFORM_USER_ABOUT_GPS case tests it and the
		// CHECK_FOR_UPDATED_GPS case forwards the stored value.
		gmsStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		switch (dialogKey) {
		
		case DialogFragmentCreater.NO_INTERNET_CONNECTION:
			dialogFragmentCreater.dismiss();
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
		    this.startActivity(intent);
		    break;
		    
		case DialogFragmentCreater.INFORM_USER_ABOUT_GPS:
			if (gmsStatusCode == ConnectionResult.SUCCESS) {
				Toast.makeText(getApplicationContext(), "You have updated Google Play services.",Toast.LENGTH_LONG).show();
			} else {
				// Play services are not ready, so an update prompt replaces the notice as the
				// current dialog.
				dialogFragmentCreater = new DialogFragmentCreater();
				Bundle bundle = new Bundle();
				bundle.putInt("dialogKey", DialogFragmentCreater.CHECK_FOR_UPDATED_GPS);
				dialogFragmentCreater.setArguments(bundle);
				dialogFragmentCreater.setCancelable(false);
				dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");
			}
			break;
		case DialogFragmentCreater.CHECK_FOR_UPDATED_GPS:
			dialogFragmentCreater.dismiss();
			dialogFragmentCreater = new DialogFragmentCreater();
			Bundle bundle = new Bundle();
			bundle.putInt("dialogKey", DialogFragmentCreater.GMS_UNAVAILABLE);
			// The status code and request code travel to the GMS_UNAVAILABLE dialog; unlike the
			// others, this dialog is left cancelable.
			bundle.putInt("gmsStatusCode", gmsStatusCode);
			bundle.putInt("requestCode", GOOGLE_PLAY_SERVICE_UNAVILABLE);
			dialogFragmentCreater.setArguments(bundle);
			dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");
		    break;
		default:
			break;
		}
	}
	@Override
	public void onNegativeButtonClick(int dialogKey) {
		// Each known key only dismisses the current dialog; no further check is started.
		switch (dialogKey) {
		case DialogFragmentCreater.NO_INTERNET_CONNECTION:
			dialogFragmentCreater.dismiss();
			break;
			
		case DialogFragmentCreater.INFORM_USER_ABOUT_GPS:
			dialogFragmentCreater.dismiss();
			break;
			
		case DialogFragmentCreater.CHECK_FOR_UPDATED_GPS:
			dialogFragmentCreater.dismiss();
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onNeutralButtonClick(int dialogKey) {	
		switch (dialogKey) {
		case DialogFragmentCreater.NO_INTERNET_CONNECTION:
			dialogFragmentCreater.dismiss();
			// Acts as a retry: after dismissing, connectivity is checked again and the same dialog
			// reappears while there is still no connection.
			if(!CheckNetworkConnectivity.isConnectionExists(this)){		
				dialogFragmentCreater = new DialogFragmentCreater();
				Bundle bundle = new Bundle();
				bundle.putInt("dialogKey", DialogFragmentCreater.NO_INTERNET_CONNECTION);
				dialogFragmentCreater.setArguments(bundle);
				dialogFragmentCreater.setCancelable(false);
				dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");
		    }
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Other results and request codes are ignored.
		if(resultCode == RESULT_OK && requestCode == GOOGLE_PLAY_SERVICE_UNAVILABLE){
			// Rechecks after the Play services dialog returns; a status that still fails shows the
			// update prompt again, so the user can repeat the loop until it succeeds.
			gmsStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
					
			if (gmsStatusCode == ConnectionResult.SUCCESS) {
				Toast.makeText(getApplicationContext(), "Now, you have updated google play service.",Toast.LENGTH_LONG).show();
			} else {
				dialogFragmentCreater = new DialogFragmentCreater();
				Bundle bundle = new Bundle();
				bundle.putInt("dialogKey", DialogFragmentCreater.CHECK_FOR_UPDATED_GPS);
				dialogFragmentCreater.setArguments(bundle);
				dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");
			}
		}
	}
}
