/*
 * Shows a map search screen. onResume fetches the GoogleMap and starts AsyncLoadMap, whose result
 * leads either to a toast or to a dialog explaining why the map is missing. The dialog's buttons
 * report back through the OnDialogButtonClickListener methods, keyed by dialog id, and each
 * handler uses the shared dialogFragmentCreater field to dismiss the dialog on screen. Touching
 * the search field opens a popup menu chosen by the designationKey intent extra, and picking an
 * area search replaces the search button with a progress bar. isPopupMenuShown is set in onTouch
 * and cleared in onDismiss, so only one popup is open at a time.
 */
package com.braletix.pothole;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

public class SearchPotholes extends AppCompatActivity implements 
			PopupMenu.OnMenuItemClickListener, OnDialogButtonClickListener, View.OnTouchListener, 
			PopupMenu.OnDismissListener {

	private ImageButton imgBtSearchButton;
	private EditText edtSearchQuery;
	private ProgressBar progressBar;
	private DialogFragmentCreater dialogFragmentCreater;
	private FragmentManager fragmentManager;
	
	private GoogleMap googleMap;
	
	private ConnectionResult connectionResult;
	private int gmsStatusCode;
	private final int GOOGLE_PLAY_SERVICE_UNAVILABLE = 1;
	private final int GMS_RESOLUTION = 7;
	private final int CITIZEN = 25;
	
	/**
	 * While it is true, further touches on the search field open no new popup.
	 */
	private boolean isPopupMenuShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_potholes);
		
		getSupportActionBar().hide();
		
		edtSearchQuery = findViewById(R.id.edt_pothole_search_key);
		imgBtSearchButton = findViewById(R.id.img_bt_search);
		progressBar = findViewById(R.id.progressBar);
		
		// onTouch returns true and so takes over touches on the field: the field shows the search
		// popup instead of reacting to touches in the normal way.
		edtSearchQuery.setOnTouchListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs on every resume, so the map check repeats when the user comes back from the
		// settings screen. A null map is treated as a failure by AsyncLoadMap.
		googleMap = ((SupportMapFragment) getSupportFragmentManager().
				findFragmentById(R.id.google_map)).getMap();
		new AsyncLoadMap().execute();
	}

	/**
	 * doInBackground only tests the map reference. onPostExecute runs on the UI thread and either
	 * shows a toast or picks a dialog based on the Play services status.
	 */
	private class AsyncLoadMap extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			
			return googleMap != null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Toast.makeText(getApplicationContext(), 
						"Now, search for pothole", Toast.LENGTH_LONG).show();
			}
			else {
				gmsStatusCode = GooglePlayServicesUtil.
						isGooglePlayServicesAvailable(SearchPotholes.this);
				// Play services are available, so the map failed for another reason. This dialog
				// is not cancelable, which forces the user to pick one of its buttons.
				if (gmsStatusCode == ConnectionResult.SUCCESS) {
					dialogFragmentCreater = new DialogFragmentCreater();
					Bundle bundle = new Bundle();
  					bundle.putInt("dialogKey", DialogFragmentCreater.UNABLE_TO_LOAD_GMAP);
  					dialogFragmentCreater.setArguments(bundle);
  					dialogFragmentCreater.setCancelable(false);
  					dialogFragmentCreater.show(getSupportFragmentManager(), "Cancel");
				}
				else {
					// Play services reported a status other than SUCCESS; that code is kept in
					// gmsStatusCode for the follow-up GMS_UNAVAILABLE dialog.
					dialogFragmentCreater = new DialogFragmentCreater();
					Bundle bundle = new Bundle();
  					bundle.putInt("dialogKey", DialogFragmentCreater.CHECK_FOR_UPDATED_GPS);
  					dialogFragmentCreater.setArguments(bundle);
  					dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");
				}
			}
		}
	}
	
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {

		boolean isClicked = true;
		// Returns true for the three popup ids and false for any other id. Both area searches
		// write their label into the field, stop it taking focus, hide the search button and show
		// the progress bar.
		switch(item.getItemId()) {
		
		case R.id.popup_single_pothole:
			break;
		case R.id.popup_around_you:
			edtSearchQuery.setText("Pothole Around you");
			edtSearchQuery.setFocusable(false);
			imgBtSearchButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			break;
		case R.id.popup_pothole_in_ward:
			edtSearchQuery.setText("Pothole in Your Ward");
			edtSearchQuery.setFocusable(false);
			imgBtSearchButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			break;
		default:
			isClicked = false;
			break;
		}
		return isClicked;
	}

	@Override
	public void onPositiveButtonClick(int dialogKey) {
		// For CHECK_FOR_UPDATED_GPS, the dialog is replaced by a GMS_UNAVAILABLE dialog that
		// carries the saved status and request code 1, which onActivityResult later matches. For
		// UNABLE_TO_LOAD_GMAP, the system settings screen opens.
		switch(dialogKey) {
		
		case DialogFragmentCreater.CHECK_FOR_UPDATED_GPS:
			dialogFragmentCreater.dismiss();
			dialogFragmentCreater = new DialogFragmentCreater();
			Bundle bundle = new Bundle();
			bundle.putInt("dialogKey", DialogFragmentCreater.GMS_UNAVAILABLE);
			bundle.putInt("gmsStatusCode", gmsStatusCode);
			bundle.putInt("requestCode", GOOGLE_PLAY_SERVICE_UNAVILABLE);
  			dialogFragmentCreater.setArguments(bundle);
  			dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");
			break;
			
		case DialogFragmentCreater.UNABLE_TO_LOAD_GMAP:
			dialogFragmentCreater.dismiss();
  			Intent intent = new Intent("android.settings.SETTINGS");
  			startActivity(intent);
			break;
		}
	}

	@Override
	public void onNegativeButtonClick(int dialogKey) {
		
		switch(dialogKey) {
		
		case DialogFragmentCreater.CHECK_FOR_UPDATED_GPS:
			dialogFragmentCreater.dismiss();
			finish();
			break;
		case DialogFragmentCreater.UNABLE_TO_LOAD_GMAP:
			dialogFragmentCreater.dismiss();
			// A toast reports whether an SD card is mounted, and then the screen closes.
			if (DeviceProperties.isSDcardMounted(this)) {
				Toast.makeText(getApplicationContext(), " You have SD card mounted", 
						Toast.LENGTH_LONG).show();
			}
			else {
				 Toast.makeText(getApplicationContext(), 
				 "Map not displayed because, no SD card mounted", 
				  		Toast.LENGTH_LONG).show();
			}
			 finish();
			break;
		}
	}

	@Override
	public void onNeutralButtonClick(int dialogKey) {
		 switch(dialogKey) {
		 
		 case DialogFragmentCreater.UNABLE_TO_LOAD_GMAP:
			dialogFragmentCreater.dismiss();
			finish();
			break;
		 }
  	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Play services are checked again only after an OK result for
		// GOOGLE_PLAY_SERVICE_UNAVILABLE, and the toast appears only when the status is now
		// SUCCESS.
		if (resultCode == RESULT_OK) {
			if (requestCode == GOOGLE_PLAY_SERVICE_UNAVILABLE) {
				gmsStatusCode = GooglePlayServicesUtil.
						isGooglePlayServicesAvailable(SearchPotholes.this);
				if (gmsStatusCode == ConnectionResult.SUCCESS) {
					Toast.makeText(getApplicationContext(), 
							"Now, you have updated google play service", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onDismiss(PopupMenu menu) {
		// Clearing the guard lets the next touch open a fresh popup.
		if (isPopupMenuShown) {
			isPopupMenuShown = false;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!isPopupMenuShown) {
			PopupMenu searchPopupMenu = new PopupMenu(SearchPotholes.this, 
					findViewById(R.id.edt_pothole_search_key));
			MenuInflater menuInflater = searchPopupMenu.getMenuInflater();
			// A missing extra gives 0. CONTRACTOR and SUB_ENGG share the officers menu, CITIZEN
			// (25) gets the citizen menu, and any other value shows a popup with no items.
			final int designation = getIntent().getIntExtra("designationKey", 0);
			switch (designation) {
			case PotholeDashboard.CONTRACTOR:
			case PotholeDashboard.SUB_ENGG:
				menuInflater.inflate(R.menu.officers_search_menu_, searchPopupMenu.getMenu());
				break;
			case CITIZEN:
				menuInflater.inflate(R.menu.citizen_search_menu_, searchPopupMenu.getMenu());
				break;
			}
			searchPopupMenu.show();
			searchPopupMenu.setOnMenuItemClickListener(SearchPotholes.this);
			searchPopupMenu.setOnDismissListener(SearchPotholes.this);
			isPopupMenuShown = true;
		}
		// The event is consumed even while a popup is open, so the down and up events of one touch
		// open at most one popup.
		return true;
	}

}
