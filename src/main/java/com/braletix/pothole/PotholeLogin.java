/*
 * Staff sign-in screen. signIn trims both fields, shows a timed error for an empty username or
 * password, checks connectivity, then runs AsyncProcessLogin, which sends the credentials, the
 * signIn resource string, "0.0" coordinates and the device IMEI through HttpSignIn on a background
 * thread. The reply string decides the outcome: a short failure code brings up a retry dialog, a
 * reply containing "success" saves the credentials and opens PotholeDashboard with the saved
 * designation, and one containing "Sorry" shows a wrong-credentials message. The keep-signed-in
 * checkbox only controls whether the logged-in flag is stored.
 */
package com.braletix.pothole;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.braletix.pothole.HttpRequests.HttpSignIn;

public class PotholeLogin extends AppCompatActivity implements OnDialogButtonClickListener, CompoundButton.OnCheckedChangeListener{

	/**
	 * Codes passed to AsyncDisplayErrorMsg to pick which message string it shows.
	 */
	private static final int WRONG_USERNAME = 1;
	private static final int WRONG_PASSWORD = 2;
	private static final int WRONG_USER_OR_PASS = 3;
	private TextView txvErroMesg;

	private EditText edtUserName;
	private EditText edtPassword;
	private CheckBox chkKeepSignIn;
	
	private ProgressDialog progressDialog;
	
	private SharedPreferences sharedPreferences;
	
	/**
	 * Mirrors the checkbox through onCheckedChanged, and is read after a successful login to
	 * decide whether to store the logged-in flag that PotholeEntryActivity checks.
	 */
	private boolean rememberUser;
	/**
	 * Captured in signIn and read later by the background task and saveUserCredentials, so signIn
	 * must run before AsyncProcessLogin.
	 */
	private String userName;
	private String password;
	
	private DialogFragmentCreater dialogFragmentCreater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pothole_login);

		this.txvErroMesg = this.findViewById(R.id.txv_error_msg);
		this.edtUserName = this.findViewById(R.id.edt_userName);
		this.edtPassword = this.findViewById(R.id.edt_password);
		this.chkKeepSignIn = this.findViewById(R.id.chk_keep_sign_in);
		this.chkKeepSignIn.setOnCheckedChangeListener(this);
		
		this.sharedPreferences = this.getSharedPreferences(
				this.getResources().getString(R.string.pref_file_name),
				Context.MODE_PRIVATE);
		
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Opens the dashboard as a citizen without finishing, so Back returns to this login screen.
	 */
	public void startReporting(View v) {
		
		Intent intent = new Intent(this.getApplicationContext(),
				PotholeDashboard.class);
		intent.putExtra("designationKey",PotholeDashboard.CITIZEN);
		this.startActivity(intent);
	}

	@SuppressLint("NewApi")
	public void signIn(View v) {

		this.userName = this.edtUserName.getText().toString().trim();
		this.password = this.edtPassword.getText().toString().trim();

		boolean valid = true;

		// Only the first missing field is reported: an empty username hides any password error.
		if (this.userName.isEmpty()) {
			new AsyncDisplayErrorMsg(WRONG_USERNAME).execute();
			valid = false;
		} 
		else if (this.password.isEmpty()) {
			new AsyncDisplayErrorMsg(WRONG_PASSWORD).execute(WRONG_PASSWORD);
			valid = false;
		}

		if (valid) {
			
			// Without a connection, no request is started and a non-cancelable dialog is shown
			// instead.
			if (CheckNetworkConnectivity.isConnectionExists(this)) {
				new AsyncProcessLogin().execute();
			} else {

				this.dialogFragmentCreater = new DialogFragmentCreater();
				Bundle bundle = new Bundle();
				bundle.putInt("dialogKey", DialogFragmentCreater.NO_INTERNET_CONNECTION);
				this.dialogFragmentCreater.setArguments(bundle);
				this.dialogFragmentCreater.setCancelable(false);
				this.dialogFragmentCreater.show(
						getSupportFragmentManager(),
						"GMSdialog");
			}
		}
	}

	@Override
	public void onPositiveButtonClick(int key) {

		switch (key) {
		case DialogFragmentCreater.NO_INTERNET_CONNECTION:

			this.dialogFragmentCreater.dismiss();
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			this.startActivity(intent);
			break;
		// Retry reuses the userName and password captured by the last signIn instead of rereading
		// the fields.
		case DialogFragmentCreater.HTTP_UNABLE_TO_PROCESS:

			this.dialogFragmentCreater.dismiss();
			new AsyncProcessLogin().execute();

			break;
		case DialogFragmentCreater.GMS_CONNECTION_FAILED:

			this.dialogFragmentCreater.dismiss();
			break;
		}

	}

	@Override
	public void onNegativeButtonClick(int key) {

		switch (key) {
		case DialogFragmentCreater.NO_INTERNET_CONNECTION:

			this.dialogFragmentCreater.dismiss();
			break;
		case DialogFragmentCreater.HTTP_UNABLE_TO_PROCESS:

			this.dialogFragmentCreater.dismiss();

			break;
		}

	}

	@Override
	public void onNeutralButtonClick(int key) {

		switch (key) {
		case DialogFragmentCreater.NO_INTERNET_CONNECTION:

			this.dialogFragmentCreater.dismiss();
			// Rechecks connectivity and shows the dialog again while still offline, so the user
			// stays in it until connected or another button is chosen.
			if (!CheckNetworkConnectivity.isConnectionExists(this)) {

				this.dialogFragmentCreater = new DialogFragmentCreater();
				Bundle bundle = new Bundle();
				bundle.putInt("dialogKey", DialogFragmentCreater.NO_INTERNET_CONNECTION);
				this.dialogFragmentCreater.setArguments(bundle);
				this.dialogFragmentCreater.setCancelable(false);
				this.dialogFragmentCreater.show(getSupportFragmentManager(),
						"GMSdialog");
			}
			break;
		}

	}

	/**
	 * AsyncTask to display error message
	 * 
	 */
	private class AsyncDisplayErrorMsg extends AsyncTask<Integer, Void, Void> {
		/**
		 * Picks the message in onPreExecute; an unknown code shows the error view with whatever
		 * text it already holds.
		 */
		int ERRORCODE;

		public AsyncDisplayErrorMsg(int ERRORCODE) {
			super();
			this.ERRORCODE = ERRORCODE;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			txvErroMesg.setVisibility(View.VISIBLE);

			switch (ERRORCODE) {
			case WRONG_USERNAME:
				txvErroMesg.setText(getResources()
						.getString(R.string.error_user_Name));
				break;
			case WRONG_PASSWORD:
				txvErroMesg.setText(getResources()
						.getString(R.string.error_passward));
				break;
			case WRONG_USER_OR_PASS:
				txvErroMesg.setText(getResources().getString(
						R.string.error_pass_or_username));
				break;

			default:
				break;
			}
		}

		/**
		 * Sleeps 2.5 seconds off the main thread, so the message stays visible that long before
		 * onPostExecute hides it.
		 */
		@Override
		protected Void doInBackground(Integer... params) {
			try {
				Thread.sleep(2500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// INVISIBLE rather than GONE keeps the view's layout space reserved.
			txvErroMesg.setVisibility(View.INVISIBLE);

		}
	}
	/**
	 * AsyncTask to process login 
	 * 
	 */
	private class AsyncProcessLogin extends AsyncTask<Void, Void, String>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		progressDialog = ProgressDialog.show(PotholeLogin.this, "",
				"Logging in...     ");
		}

		@Override
		protected String doInBackground(Void... params) {

			HttpSignIn httpSignIn = new HttpSignIn(userName, password,
					getResources().getString(R.string.signIn),
					"0.0", "0.0", DeviceProperties.getDeviceIMEI(PotholeLogin.this));
			return httpSignIn.doSignInRequest();
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			progressDialog.dismiss();
			// These four exact strings are handled as request failures from doSignInRequest and
			// offer a retry. They are tested before the substring checks, and a reply matching
			// none of the cases only closes the progress dialog.
			if (response.equals("TO") || response.equals("IOE") || response.equals("CPE") || response.equals("UE")) 
			{
				dialogFragmentCreater = new DialogFragmentCreater();
				Bundle bundle = new Bundle();
				bundle.putInt("dialogKey", DialogFragmentCreater.HTTP_UNABLE_TO_PROCESS);
				dialogFragmentCreater.setArguments(bundle);
				dialogFragmentCreater.setCancelable(false);
				dialogFragmentCreater.show(getSupportFragmentManager(),
						"GMSdialog");

			}
			else if (response.contains("success")) {

				// The reply is split on ';' and saveUserCredentials expects at least three parts,
				// the second and third in key=value form; for example "ok;a=17;b=2" stores userKey
				// "17" and designation "2".
				String[] result = response.trim().split(";");
				
				// The logged-in flag is written only when the box was ticked and is never cleared
				// here.
				if(rememberUser)
				{
					sharedPreferences.edit().putBoolean(getResources().getString(R.string.pref_loggedIn), true).commit();
				}
				saveUserCredentials(result);
				Intent intent = new Intent(getApplicationContext(),
						PotholeDashboard.class);
				// Reads back the designation just committed by saveUserCredentials, with "25" if
				// it is absent.
				int designationKey=Integer.parseInt(sharedPreferences.getString(getResources().getString(R.string.pref_designationKey), "25"));
				intent.putExtra("designationKey",designationKey);
				startActivity(intent);
				finish();

			} else if (response.contains("Sorry")) {

				new AsyncDisplayErrorMsg(WRONG_USER_OR_PASS).execute();
			}

		}

	}

	/**
	 * Saves the user credentials in shared preferences after a successful
	 * login.
	 * 
	 * @param result
	 *            String[] : Array of user credentials
	 */
	private void saveUserCredentials(String[] result) {

		// Each value goes through its own commit, which writes synchronously, so the designation
		// is in place before onPostExecute reads it back.
		this.sharedPreferences
				.edit()
				.putString(
						this.getResources().getString(R.string.pref_userName),
						this.userName).commit();
		this.sharedPreferences
				.edit()
				.putString(
						this.getResources().getString(R.string.pref_password),
						this.password).commit();
		// split("=")[1] takes the text between the first and second '=', so "a=17" yields "17".
		this.sharedPreferences
				.edit()
				.putString(
						this.getResources().getString(R.string.pref_userKey),
						result[1].split("=")[1]).commit();
		this.sharedPreferences
				.edit()
				.putString(
						this.getResources().getString(
								R.string.pref_designationKey),
						result[2].split("=")[1]).commit();

		this.sharedPreferences
				.edit()
				.putString(
						this.getResources().getString(R.string.pref_userName),
						this.userName).commit();

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if(isChecked)
		{
			this.rememberUser = true;	
		}
		else
		{
			this.rememberUser = false;
		}
	}
}
