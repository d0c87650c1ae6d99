/*
 * Shows the reported pothole on a Google map. onResume gets the map from the fragment on the main
 * thread, then an AsyncTask checks whether it was obtained. Back on the main thread, the task
 * either drops a titled marker at the location and address stored in
 * HttpContractData.ReportPotholeData and centers the camera there, or shows a non-cancelable
 * dialog. The dialog's buttons come back through the OnDialogButtonClickListener callbacks, which
 * dismiss it and then open system settings, toast whether an SD card is mounted and close, or just
 * close.
 */
package com.braletix.pothole;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.braletix.pothole.httpReportData.HttpContractData;

public class PotholeLocation extends AppCompatActivity implements
		OnDialogButtonClickListener {

	private GoogleMap googleMap;
	/**
	 * Set only when the map-failure dialog is shown; the button callbacks dismiss it, so they rely
	 * on it being non-null.
	 */
	private DialogFragmentCreater dialogFragmentCreater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pothole_location);

		this.getSupportActionBar().hide();
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map may only be fetched on the main thread.
		googleMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.google_map)).getMap();
		// Runs on every resume, so coming back from the settings screen retries the map load.
		new AsyncLoadMap().execute();
	}

	@Override
	public void onPositiveButtonClick(int key) {

		switch (key) {
		case DialogFragmentCreater.UNABLE_TO_LOAD_GMAP:

			this.dialogFragmentCreater.dismiss();
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			this.startActivity(intent);
			break;
		}

	}

	@Override
	public void onNegativeButtonClick(int key) {

		switch (key) {
		case DialogFragmentCreater.UNABLE_TO_LOAD_GMAP:

			this.dialogFragmentCreater.dismiss();
			if(DeviceProperties.isSDcardMounted(this))
			{
			Toast.makeText(getApplicationContext(), " You have SD card mounted",
					Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Map not displayed because, no SD card mounted",
						Toast.LENGTH_LONG).show();
			}
			this.finish();
			break;
		}

	}

	@Override
	public void onNeutralButtonClick(int key) {

		switch (key) {
		case DialogFragmentCreater.UNABLE_TO_LOAD_GMAP:

			this.dialogFragmentCreater.dismiss();
			this.finish();
			break;
		}

	}

	/**
	 * AsyncTask to load map
	 * 
	 */
	private class AsyncLoadMap extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			// Only tests the reference obtained in onResume; no map calls are made off the main
			// thread.
			if (googleMap != null) {
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (success) {
				// ReportPotholeData.LOCATION must be set before this screen opens; the camera is
				// centered on that point at zoom level 13, and the marker snippet shows ADDRESS.
				LatLng latlngLocation = new LatLng(
						HttpContractData.ReportPotholeData.LOCATION.getLatitude(),
						HttpContractData.ReportPotholeData.LOCATION.getLongitude());
				CameraUpdate cameraUpdate = CameraUpdateFactory
						.newLatLngZoom(latlngLocation, 13);
				googleMap.addMarker(new MarkerOptions()
				.position(latlngLocation)
				.snippet(HttpContractData.ReportPotholeData.ADDRESS)
				.title("Pothole Location"));
				googleMap.moveCamera(cameraUpdate);
			}
			else
			{
				dialogFragmentCreater = new DialogFragmentCreater();
				Bundle bundle = new Bundle();
				bundle.putInt("dialogKey", DialogFragmentCreater.UNABLE_TO_LOAD_GMAP);
				dialogFragmentCreater.setArguments(bundle);
				// Non-cancelable, so the user has to pick one of the three buttons handled above.
				dialogFragmentCreater.setCancelable(false);
				dialogFragmentCreater.show(
						getSupportFragmentManager(),
						"Cancel");
			}
		
			

		}

	}

}
