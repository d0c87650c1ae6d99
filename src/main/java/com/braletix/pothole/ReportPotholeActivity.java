/*
 * Runs the pothole reporting screen: three action-bar tabs kept in step with a ViewPager, a
 * location fix for a freshly taken photo, and submission of the report. The photo flow is
 * startAsyncConnectLocationServices, then a location request with a two-minute AsyncTimer, then
 * onLocationUpdated, which geotags the file and finds an address locally or through
 * AsyncDoGoogleApiCall, then saveImageData. Reporting runs onReportButtonClick,
 * isReportingDataValid, AsyncCheckGeofencing and AsyncReportingPothole. Report fields are shared
 * as static fields of HttpContractData, with status flags on FragmentCamera. Every dialog reports
 * back through the three button callbacks, keyed by its reason code.
 */
package com.braletix.pothole;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.braletix.pothole.HttpRequests.HttpReportPothole;
import com.braletix.pothole.HttpRequests.HttpReverseGeocoding;
import com.braletix.pothole.httpReportData.HttpContractData;
import com.peldetor.locactionprovider.LocationApi;
import com.peldetor.locactionprovider.LocationClient;
import com.peldetor.locactionprovider.PlatformLocationProvider;
import com.peldetor.locactionprovider.UpdatedLocationProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the tab, pager, popup-menu and dialog-button listeners and the location callbacks
 * itself, so all of those events come back to this one instance.
 */
@SuppressWarnings("deprecation")
@SuppressLint("Override")
public class ReportPotholeActivity extends AppCompatActivity implements
		ViewPager.OnPageChangeListener, ActionBar.TabListener, ReportButtonClick,
		PopupMenu.OnMenuItemClickListener, OnDialogButtonClickListener,
		UserLocationCallback, UpdatedLocationProvider.OnLocationUpdated {

	/**
	 * Pager page index of the pothole-details tab, the second tab added in onCreate.
	 */
	private final static int POTHOLE_DETAILS = 1;
	/**
	 * Pager page index of the contact-details tab, the third tab added in onCreate.
	 */
	private final static int CONTACT_DETAILS = 2;
	
	/**
	 * Its resolution is started when the GMS_RESOLUTION dialog's positive button is pressed.
	 */
	private ConnectionResult connectionResult;
	private final static int GOOGLE_PLAY_SERVICE_UNAVILABLE = 4;
    /**
     * Request code passed to startResolutionForResult.
     */
    private final static int GMS_RESOLUTION = 7;

	/**
	 * Shared by both reporting tasks: each onPreExecute replaces it with a new dialog, and the
	 * matching onPostExecute dismisses it.
	 */
	private ProgressDialog progressDialogDoReporting;
	
	private ActionBar actionBar;
	private ViewPager viewPager;
	private PotholeStatePagerAdapter potholeStatePagerAdapter;
	/**
	 * Holds only the most recently created dialog. The button callbacks dismiss this reference, so
	 * they rely on the callback coming from that latest dialog.
	 */
	private DialogFragmentCreater dialogFragmentCreater;
	
	private ImageView imgCamera;
	private EditText edtAddress;

    private SharedPreferences sharedPreferences;

    private UpdatedLocationProvider mUpdatedLocationProvider;
    private PlatformLocationProvider mPlatformLocationProvider;
    /**
     * Shown while a location fix is pending. It is dismissed on a fix, on timeout, on pause or
     * when the address lookup fails.
     */
    private ProgressDialog progressDialogGetLocation;
    /**
     * Two-minute timeout for the current location request, created in
     * startAsyncConnectLocationServices.
     */
    private AsyncTimer mAsyncTimer;
    /**
     * Photo file set by startAsyncConnectLocationServices. onLocationUpdated geotags it and
     * saveImageData decodes it.
     */
    private Uri uri;

    private LocationClient locationClient;
    private LocationRequest locationRequest;
    
    /**
     * Both flags are set together in saveImageData, once the photo and its address are both known.
     */
    private boolean isPhotoTaken =false;
    private boolean isLocationTaken =false;

    /**
     * Used as the Bundle key for the server response text passed to the success and sorry dialogs.
     */
    String message = "message";
	

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citizen_reporting);

        viewPager = findViewById(R.id.viewPager);

        // Both providers must be created here, because onStart and onPause call into them. The
        // init calls return the provider to keep, so the fields are reassigned.
        mUpdatedLocationProvider = LocationApi.getUpdatedLocationProvider();
        mUpdatedLocationProvider.onCreate(this);
        mUpdatedLocationProvider = mUpdatedLocationProvider.initRequest(this);

        mPlatformLocationProvider = LocationApi.getPlatformLocationProvider(this);
         mPlatformLocationProvider = mPlatformLocationProvider.init(this);

        actionBar = getSupportActionBar();
		
		// The tabs are added in the same order as the pager pages, because tab position and page
		// index are used interchangeably in onTabSelected and onPageSelected.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab()
				.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_camera)).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("Pothole Details")
				.setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("Contact Details")
				.setTabListener(this));

		potholeStatePagerAdapter = new PotholeStatePagerAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(this.potholeStatePagerAdapter);
		// Swipes reach onPageSelected, which moves the tab selection to match.
		viewPager.setOnPageChangeListener(this);

	}

    @Override
    protected void onStart()
    {
        super.onStart();
        mUpdatedLocationProvider.onStart();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mUpdatedLocationProvider.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // A running location request is paused with the activity. setTempPaused(true) comes before
        // cancel, so that cancelLocationUpdate, run from the timer's onCancelled, leaves the
        // provider's looking-for-updates flag set. This relies on mAsyncTimer existing, which
        // startAsyncConnectLocationServices ensures right after requesting updates.
        if(mUpdatedLocationProvider.isIslookingForLocationUpdates())
        {
            mUpdatedLocationProvider.onPause();

            mAsyncTimer.setTempPaused(true);
            mAsyncTimer.cancel(true);
            dismissProgressDialog();
        }

        // Same steps for the platform provider, which is stopped rather than paused.
        if(mPlatformLocationProvider.isLookingForLocationUpdates()){

            mPlatformLocationProvider.onStop();

            mAsyncTimer.setTempPaused(true);
            mAsyncTimer.cancel(true);
            dismissProgressDialog();
        }

        super.onPause();
    }

    private void dismissProgressDialog()
    {
        // Null-checked because the dialog exists only after the first showProgressDialog call.
        if(progressDialogGetLocation != null && progressDialogGetLocation.isShowing())
        {
            progressDialogGetLocation.dismiss();
        }
    }

    private void showProgressDialog()
    {
        // Replaces the reference each time, so only the latest dialog can be dismissed through it.
        progressDialogGetLocation = ProgressDialog.show(this, "", "Getting current location....");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        mUpdatedLocationProvider.onStop();
    }
	/**
	 * Back does not finish directly. It asks for confirmation with the CANCEL_TASK dialog, whose
	 * positive button clears the report data and finishes.
	 */
	@Override
	public void onBackPressed() {
		final int report=4;
		dialogFragmentCreater = new DialogFragmentCreater();
		Bundle bundle = new Bundle();
		bundle.putInt("dialogKey", DialogFragmentCreater.CANCEL_TASK);
		dialogFragmentCreater.setArguments(bundle);
		bundle.putInt("whichTask",report);
		dialogFragmentCreater.setCancelable(false);
		dialogFragmentCreater.show(getSupportFragmentManager(), "Cancel");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pothole_reporting, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so the three handled items report themselves as consumed. Other items take
		// the superclass result.
		boolean isOptionsItemSelected = true;
		
		switch (item.getItemId()) {
		case R.id.action_cancel:
			final int report = 4;
            dialogFragmentCreater = new DialogFragmentCreater();
            Bundle bundle = new Bundle();
            bundle.putInt("dialogKey", DialogFragmentCreater.CANCEL_TASK);
            bundle.putInt("whichTask", report);
            dialogFragmentCreater.setArguments(bundle);
            dialogFragmentCreater.setCancelable(false);
            dialogFragmentCreater.show(getSupportFragmentManager(), "Cancel");

            break;

        case R.id.action_overflow:
			// The popup is anchored to the overflow item's view. Any item picked in it reaches
			// onMenuItemClick, which logs out.
			final PopupMenu popupMenu = new PopupMenu(
					ReportPotholeActivity.this, findViewById(R.id.action_overflow));
			MenuInflater menuInflater = popupMenu.getMenuInflater();
			menuInflater.inflate(R.menu.popup_logout, popupMenu.getMenu());
			popupMenu.setOnMenuItemClickListener(this);
			popupMenu.show();

			break;

        case R.id.action_map:
            // LOCATION is set only by onLocationUpdated, so the map opens only after a fix has
            // been received.
            if (HttpContractData.ReportPotholeData.LOCATION != null) {
                final Intent intent = new Intent(
                        getApplicationContext(),
                        PotholeLocation.class);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(),"We don't have your location to show on map.", Toast.LENGTH_LONG).show();
            }
            break;

            default:
            isOptionsItemSelected = super.onOptionsItemSelected(item);
			break;
		}
		return isOptionsItemSelected;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// Tab position doubles as page index, for example the "Contact Details" tab at position 2
		// shows page 2.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onPageSelected(int selectedPage) {
		// Mirrors the page back onto the tab bar. The switch below takes no action for any page.
		actionBar.setSelectedNavigationItem(selectedPage);

		switch (selectedPage) {
		case 0:
			break;

		case POTHOLE_DETAILS:
			break;

		default:

			break;
		}

	}

	@Override
	public void onReportButtonClick() {

		// Connectivity is checked first. When offline, the NO_INTERNET_CONNECTION dialog offers
		// settings (positive), a recheck (negative) or dismissal (neutral).
		if (CheckNetworkConnectivity.isConnectionExists(ReportPotholeActivity.this)) {

			// Invalid data has already been reported by a toast inside isReportingDataValid, so
			// nothing else happens here.
			if (isReportingDataValid()) {
				AsyncCheckGeofencing asyncCheckGeofencing = new AsyncCheckGeofencing();
				asyncCheckGeofencing.execute();
			}
		} else {

			dialogFragmentCreater = new DialogFragmentCreater();
			Bundle bundle = new Bundle();
			bundle.putInt("dialogKey", DialogFragmentCreater.NO_INTERNET_CONNECTION);
			dialogFragmentCreater.setArguments(bundle);
			dialogFragmentCreater.setCancelable(false);
			dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");

		}
	}

	@SuppressLint("NewApi")
	private boolean isReportingDataValid() {
		// Fields are checked in a fixed order and only the first failure is toasted. For example,
		// with no pothole type and no landmark, only the type message appears.
		boolean isReportingDataValid = false;

        if (HttpContractData.CommanPotholeData.IMAGE == null) {

            Toast.makeText(getApplicationContext(),"Please take pothole photo.", Toast.LENGTH_LONG).show();
        }
		else if (HttpContractData.ReportPotholeData.POTHOLE_TYPE == 0){
			
			Toast.makeText(getApplicationContext(),
					"Please select Pothole type.", Toast.LENGTH_LONG).show();
		}
        else if (HttpContractData.ReportPotholeData.POTHOLE_SUB_TYPE==0){
            Toast.makeText(getApplicationContext(),
                    "Please select Pothole sub type.", Toast.LENGTH_LONG).show();
        }
		else if (HttpContractData.ReportPotholeData.LANDMARK == null || HttpContractData.ReportPotholeData.LANDMARK.isEmpty()) {
			
			Toast.makeText(getApplicationContext(),
					"Please enter pothole landmark.", Toast.LENGTH_LONG).show();
		} else if (HttpContractData.ReportPotholeData.COMMENT == null || HttpContractData.ReportPotholeData.COMMENT.isEmpty()) {
			
			Toast.makeText(getApplicationContext(),
					"Please give your comment.", Toast.LENGTH_LONG).show();
		} else if (!HttpContractData.ReportPotholeData.MOBILE.trim().matches(
				"\\d{10}")) {
			
			Toast.makeText(getApplicationContext(),
					"Please enter valid mobile no.", Toast.LENGTH_LONG).show();
		} else {

			final String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

			Pattern pattern = Pattern.compile(emailPattern);
			Matcher matcher = pattern
					.matcher(HttpContractData.ReportPotholeData.EMAIL.trim());

			if (!matcher.matches()) {
				
				Toast.makeText(getApplicationContext(),
						"Please enter valid email id.", Toast.LENGTH_LONG)
						.show();
			} else {

				isReportingDataValid = true;
			}
		}

		return isReportingDataValid;
	}

	/**
	 * Checks that the stored location lies inside at least one ward polygon before the report is
	 * sent.
	 */
	private class AsyncCheckGeofencing extends
			AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialogDoReporting = ProgressDialog.show(
					ReportPotholeActivity.this, "",
					"Checking Geofencing...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean isInsideGeofances=false;
			// Each array entry is one ward boundary in the format parsed by WithinWard. The loop
			// stops at the first ward that contains the point.
			final String[] wardGeoFances = getResources().getStringArray(R.array.geofances);
			for (int i=0; i<wardGeoFances.length; i++) {
				// Reads LOCATION from the background thread, so a fix must have been stored before
				// reporting.
				if(WithinWard(wardGeoFances[i],String.valueOf(HttpContractData.ReportPotholeData.LOCATION.getLatitude()),
                        String.valueOf(HttpContractData.ReportPotholeData.LOCATION.getLongitude())))
				{
					isInsideGeofances=true;
					break;
				}
			}
			return isInsideGeofances;
		}

		@Override
		protected void onPostExecute(Boolean isInsideGeofances) {
			super.onPostExecute(isInsideGeofances);

			progressDialogDoReporting.dismiss();

			// Only a point inside a ward chains into the actual report. Otherwise the user sees
			// the resource sorry message and nothing is sent.
			if (isInsideGeofances==true) {
				
				final AsyncReportingPothole asyncReportingPothole = new AsyncReportingPothole();
				asyncReportingPothole.execute();

			} else {

				Toast.makeText(getApplicationContext(),getResources().getString(R.string.reporting_sorry_message),Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Sends the report to the configured servlet and maps the response text to a dialog.
	 */
	private class AsyncReportingPothole extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialogDoReporting = ProgressDialog.show(
					ReportPotholeActivity.this, "",
					"Reporting pothole ...     ");
		}

		@Override
		protected String doInBackground(Void... params) {

			// Assigned here on the worker thread and used again in onPostExecute to save contact
			// details.
			sharedPreferences = getSharedPreferences(
					getResources().getString(R.string.pref_file_name),
					MODE_PRIVATE);
			final String webURL = getResources().getString(
					R.string.PotholeFeedbackServlet);

			final HttpReportPothole httpReportPothole = new HttpReportPothole(
					"", "", webURL,
                    String.valueOf(HttpContractData.ReportPotholeData.LOCATION.getLatitude()),
                    String.valueOf(HttpContractData.ReportPotholeData.LOCATION.getLongitude())
                    ,getApplicationContext());
			final String response = httpReportPothole.doPotholeReport();

			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			progressDialogDoReporting.dismiss();

			// These four short strings are the request helper's failure results. They show
			// HTTP_UNABLE_TO_PROCESS, whose positive button retries by starting a new
			// AsyncReportingPothole.
			if (response.equals("TO") || response.equals("IOE")
					|| response.equals("CPE") || response.equals("UE")) {

				dialogFragmentCreater = new DialogFragmentCreater();
				Bundle bundle = new Bundle();
				bundle.putInt("dialogKey", DialogFragmentCreater.HTTP_UNABLE_TO_PROCESS);
				dialogFragmentCreater.setArguments(bundle);
				dialogFragmentCreater.setCancelable(false);
				dialogFragmentCreater.show(getSupportFragmentManager(),
						"GMSdialog");

			} else {

				// Success is recognised by "Hi" anywhere in the trimmed response, and "Sorry"
				// marks a rejection. A response containing neither shows no dialog, only the
				// dismissed progress dialog.
				if (response.trim().contains("Hi")) {

					/*
					 * Saving Mobile No and email id in shared preferences for
					 * future reporting purpose
					 */
					sharedPreferences
							.edit()
							.putString(
									getResources().getString(
											R.string.pref_mobile_no),
                                    HttpContractData.ReportPotholeData.MOBILE).commit();
					sharedPreferences
							.edit()
							.putString(
									getResources().getString(
											R.string.pref_email_id),
                                    HttpContractData.ReportPotholeData.EMAIL).commit();

					// Report data is cleared before the success dialog, so that dialog's positive
					// button only needs to finish.
					PotholeGarbageCollector.CollectReportPotholeData();

					dialogFragmentCreater = new DialogFragmentCreater();
					Bundle bundle = new Bundle();
					bundle.putInt("dialogKey", DialogFragmentCreater.HTTP_RESPONSE_SUCCESS);
					bundle.putString(message, response);

					dialogFragmentCreater.setArguments(bundle);
					dialogFragmentCreater.setCancelable(false);
					dialogFragmentCreater.show(getSupportFragmentManager(),
							"Success");

				} else if (response.trim().contains("Sorry")) {

					dialogFragmentCreater = new DialogFragmentCreater();
					Bundle bundle = new Bundle();
					bundle.putInt("dialogKey", DialogFragmentCreater.HTTP_RESPONSE_SORRY);
					bundle.putString(message, response);

					dialogFragmentCreater.setArguments(bundle);
					dialogFragmentCreater.setCancelable(false);
					dialogFragmentCreater.show(getSupportFragmentManager(),
							"Fail");
				}
			}
		}
	}

	/**
	 * Any popup item acts as logout: saved preferences and report data are wiped, and the
	 * dashboard is brought forward with CLEAR_TOP and an EXIT extra.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {

		/* Clearing all shared preferences on logout */
		
		final SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.pref_file_name), MODE_PRIVATE);
		sharedPreferences.edit().clear().commit();
		
		/* Clearing report data on logout */
		
		PotholeGarbageCollector.CollectReportPotholeData();
		
		final Intent intent = new Intent(getApplicationContext(),PotholeDashboard.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		intent.putExtra("EXIT", true);
		
		startActivity(intent);
		return true;
	}

	@Override
	public void onPositiveButtonClick(int reason) {
		
		// Dispatches on the dialog's reason code. Each case first dismisses the latest dialog held
		// in dialogFragmentCreater.
		switch (reason) {

		case DialogFragmentCreater.GMS_CONNECTION_FAILED:
			dialogFragmentCreater.dismiss();
			break;

		case DialogFragmentCreater.GMS_RESOLUTION:
			dialogFragmentCreater.dismiss();
			try {
				// Any SendIntentException is turned into a toast instead of propagating.
				connectionResult.startResolutionForResult(this, GMS_RESOLUTION);
			} catch (IntentSender.SendIntentException e) {
				Toast.makeText(getApplicationContext(),
						"Unable to start resolution.", Toast.LENGTH_LONG).show();
			}
			break;

		case DialogFragmentCreater.NO_INTERNET_CONNECTION:
			dialogFragmentCreater.dismiss();
			final Intent intent = new Intent(
					Settings.ACTION_SETTINGS);
			startActivity(intent);

			break;

        case DialogFragmentCreater.HTTP_UNABLE_TO_PROCESS:
				
			dialogFragmentCreater.dismiss();
			// A retry goes straight to the report task and does not repeat the geofence check.
			final AsyncReportingPothole asyncReportingPothole = new AsyncReportingPothole();
			asyncReportingPothole.execute();
			
			break;

		case DialogFragmentCreater.CANCEL_TASK:

			dialogFragmentCreater.dismiss();
			// Clears the partly entered report before finishing, so it does not reappear next
			// time.
			PotholeGarbageCollector.CollectReportPotholeData();
			finish();

			break;

		case DialogFragmentCreater.HTTP_RESPONSE_SUCCESS:
			dialogFragmentCreater.dismiss();
			finish();
			break;

		case DialogFragmentCreater.HTTP_RESPONSE_SORRY:
			dialogFragmentCreater.dismiss();
			break;
			
			case DialogFragmentCreater.GOT_LOCATION:

                dialogFragmentCreater.dismiss();

                startPotholeLocationActivity();

                break;

        // Only opens location settings. The location request starts on the next
        // startAsyncConnectLocationServices call.
        case DialogFragmentCreater.ENABLE_GPS:
            dialogFragmentCreater.dismiss();
            final Intent intent2 = new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent2);

            break;

		default:
			break;
		}
	}

	@Override
	public void onNegativeButtonClick(int reason) {

		// Negative choices mostly dismiss the dialog. NO_INTERNET_CONNECTION rechecks
		// connectivity, and HTTP_RESPONSE_SORRY abandons the report.
		switch (reason) {

		case DialogFragmentCreater.GMS_RESOLUTION:
			dialogFragmentCreater.dismiss();
			break;

		case DialogFragmentCreater.NO_INTERNET_CONNECTION:
			dialogFragmentCreater.dismiss();
			if (CheckNetworkConnectivity.isConnectionExists(ReportPotholeActivity.this)) {

				Toast.makeText(getApplicationContext(),
						"Now, network connection exists", Toast.LENGTH_LONG).show();
			} else {

				// Still offline, so the same dialog is shown again until the user picks settings
				// or dismisses it.
				dialogFragmentCreater = new DialogFragmentCreater();
				Bundle bundle = new Bundle();
				bundle.putInt("dialogKey", DialogFragmentCreater.NO_INTERNET_CONNECTION);
				dialogFragmentCreater.setArguments(bundle);
				dialogFragmentCreater.setCancelable(false);
				dialogFragmentCreater.show(getSupportFragmentManager(),
						"GMSdialog");

			}

			break;

		case DialogFragmentCreater.HTTP_UNABLE_TO_PROCESS:
			dialogFragmentCreater.dismiss();
			break;

		case DialogFragmentCreater.CANCEL_TASK:
			dialogFragmentCreater.dismiss();
			break;

		case DialogFragmentCreater.GMS_DISCONNECTED:
			dialogFragmentCreater.dismiss();
			break;

		case DialogFragmentCreater.HTTP_RESPONSE_SORRY:
			dialogFragmentCreater.dismiss();
			// Unlike the positive button, which keeps the screen open for edits, this discards the
			// report and closes the screen.
			PotholeGarbageCollector.CollectReportPotholeData();
			finish();
			break;

			case DialogFragmentCreater.GOT_LOCATION:

                dialogFragmentCreater.dismiss();

                break;

		default:
			break;
		}
	}

	@SuppressWarnings({ "unused" })
	@Override
	public void onNeutralButtonClick(int reason) {

		// Only the no-internet dialog has a neutral button action, and it just dismisses.
		switch (reason) {
		
		case DialogFragmentCreater.NO_INTERNET_CONNECTION:

			dialogFragmentCreater.dismiss();

			break;

		default:
			break;
		}
	}


	private void startPotholeLocationActivity()
    {
        final Intent intent = new Intent(
                getApplicationContext(),
                PotholeLocation.class);
        startActivity(intent);
    }

    /**
     * Runs once a fix and a readable address both exist. It records the image path, decodes the
     * photo, stores a resized copy for upload and shows the full bitmap. It then puts the address
     * in the address field and offers the map through the GOT_LOCATION dialog.
     */
    private void saveImageData()
    {
        isPhotoTaken=true;
        isLocationTaken=true;

        HttpContractData.CommanPotholeData.IMAGE_PATH = uri.getPath();

        final CreateImageFromBitmap createImageFromBitmap = new CreateImageFromBitmap(uri.getPath());
        Bitmap bitmap = createImageFromBitmap.decodeBitmap(this);
        // The upload copy is the resized bitmap. The preview below uses the full decoded one.
        HttpContractData.ReportPotholeData.IMAGE = BitmapManipulator.resizeImage(bitmap);

        imgCamera = findViewById(R.id.camera_image);
        imgCamera.setImageBitmap(bitmap);
        edtAddress = findViewById(R.id.edt_address);

        // The field is made focusable only while its text is set, then locked again so the address
        // cannot be edited.
        edtAddress.setFocusable(true);
        edtAddress.setText(HttpContractData.ReportPotholeData.ADDRESS);
        edtAddress.setFocusable(false);

        Toast.makeText(getApplicationContext(),"Photo location: "+uri.getPath(),Toast.LENGTH_LONG).show();


        progressDialogGetLocation.dismiss();


        dialogFragmentCreater = new DialogFragmentCreater();
        final Bundle bundle = new Bundle();
        bundle.putInt("dialogKey", DialogFragmentCreater.GOT_LOCATION);
        dialogFragmentCreater.setArguments(bundle);
        dialogFragmentCreater.setCancelable(false);
        dialogFragmentCreater.show(getSupportFragmentManager(), "Dialog");
    }

    /**
     * Entry point after a photo is taken, called through UserLocationCallback. It stores the photo
     * URI, asks for GPS to be enabled if it is off, and otherwise starts location updates under a
     * timeout.
     */
    @Override
    public void startAsyncConnectLocationServices(Uri uri) {

        this.uri=uri;

        final LocationManager mlocManager =
                (LocationManager)getSystemService( Context.LOCATION_SERVICE );

        boolean enabled = mlocManager
                .isProviderEnabled( LocationManager.GPS_PROVIDER );

        // With GPS off, no request or timer is started. The ENABLE_GPS dialog only opens settings.
        if( !enabled )
        {
            dialogFragmentCreater = new DialogFragmentCreater();
            Bundle bundle = new Bundle();
            bundle.putInt("dialogKey", DialogFragmentCreater.ENABLE_GPS);
            dialogFragmentCreater.setArguments(bundle);
            dialogFragmentCreater.setCancelable(false);
            dialogFragmentCreater.show(getSupportFragmentManager(),"GMSdialog");
        }
        else {
            showProgressDialog();

            // The fused provider is used when the Google API client is connected, asking for
            // high-accuracy fixes every 1000 ms at most every 500 ms. Otherwise the platform
            // provider is used.
            if(mUpdatedLocationProvider.isConnectedToGoogleApi())
            {
                mUpdatedLocationProvider
                        .setLocationInterval(1000L)
                        .setFastestLocationInterval(500L)
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                mUpdatedLocationProvider.requestLocationUpdates();

            } else {

                mPlatformLocationProvider.requestLocationUpdates(500,0);
            }

            // A new timer is created for every request. Its cancellation by onLocationUpdated or
            // onPause is what stops the timeout.
            mAsyncTimer = new AsyncTimer();
            mAsyncTimer.execute();
        }

    }
    /**
     * A location timeout: the background thread sleeps 2 × 60000 = 120000 ms. If the task is not
     * cancelled first, onPostExecute gives up on the fix.
     */
    private class AsyncTimer extends AsyncTask<Void, Void, Void>
    {
        private final int ONE_MINUTE = 60000;

        /**
         * Set only by onPause, and cleared again at the end of each cancelLocationUpdate.
         */
        private boolean isTempPaused;

        private AsyncTimer()
        {

        }

        public void setTempPaused(boolean isTempPaused)
        {
            this.isTempPaused = isTempPaused;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // cancel(true) interrupts this sleep. The exception is caught, and AsyncTask then
                // calls onCancelled instead of onPostExecute.
                Thread.sleep(ONE_MINUTE*2);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            // The FragmentCamera flags are reset so the photo has to be retaken before reporting.
            FragmentCamera.gotLocation = false;
            FragmentCamera.photoTaken = false;

            dismissProgressDialog();
            cancelLocationUpdate();

            new AlertDialog.Builder(ReportPotholeActivity.this)
                    .setTitle(R.string.dlg_title_location_unable_to_get_loc)
                    .setMessage(R.string.dlg_msg_location_unable_to_get_loc)
                    .setPositiveButton("OK", null)
                    .create()
                    .show();
        }

        /**
         * Runs after any cancel, which covers a received fix or a pause, and stops whatever
         * provider is still looking.
         */
        @Override
        protected void onCancelled() {
            cancelLocationUpdate();
        }

        /**
         * For each provider still looking for updates, its looking flag is cleared unless the stop
         * comes from a pause. The provider is then paused or stopped either way.
         */
        private void cancelLocationUpdate()
        {
            if(mUpdatedLocationProvider.isIslookingForLocationUpdates())
            {
                if(!isTempPaused) {
                    mUpdatedLocationProvider.setIslookingForLocationUpdates(false);
                }

                mUpdatedLocationProvider.onPause();
            }

            if(mPlatformLocationProvider.isLookingForLocationUpdates()){

                if(!isTempPaused) {
                    mPlatformLocationProvider.setLookingForLocationUpdates(false);
                }

                mPlatformLocationProvider.onStop();


            }

            isTempPaused = false;
        }
    }
    /**
     * Even-odd ray-casting point-in-polygon test. The boundary is written as
     * "(lat,lng),(lat,lng),...": parentheses become spaces and the text is split on commas into
     * alternating X (latitude) and Y (longitude) tokens. Whitespace around tokens is harmless
     * because Double parsing trims it. An empty boundary returns false.
     */
    @SuppressLint("UseValueOf")
    public boolean WithinWard(String ward_boundary_coordinates,String lat,String lng) {
        boolean oddNodes =false ;

        String ward_coord="";
        List<Object> poly;
        List<Object> polyX;
        List<Object> polyY;
        int polySides=0;



        ward_coord = ward_boundary_coordinates;
        poly = new ArrayList<>();
        polyX= new ArrayList<>();
        polyY= new ArrayList<>();

        int j;

        //loop through ward boundary coordinates to form arrays polyX,polyY


        if(ward_coord    !="")
        {
            ward_coord = ward_coord.replace('(',' ');
            ward_coord = ward_coord.replace(')',' ');
            String[] s=ward_coord.split(",");
            // Each vertex takes two tokens, so eight tokens give four sides. j trails i by one
            // vertex, starting at the last, so every edge including the closing one is tested.
            polySides=s.length/2;
            for(int l=0;l<s.length;l++){
                poly.add(s[l]);
            }
            for(int m=0;m<poly.size();m=m+2)
            {
                polyX.add(poly.get(m));
                polyY.add(poly.get(m+1));
            }
             j=polySides-1;
            for (int i=0; i<polySides; i++) {
                // The edge must straddle the point's longitude, with one end strictly below and
                // the other at or above it.
                if ((new Double(polyY.get(i).toString()) <  new Double(lng)
                        && new Double(polyY.get(j).toString()) >= new Double(lng))
                        || (new Double(polyY.get(j).toString()) <  new Double(lng)
                        && new Double(polyY.get(i).toString()) >= new Double(lng))) {

                    // Interpolates the edge's latitude at the point's longitude, and each crossing
                    // below the point's latitude flips the result. For the square
                    // (0,0),(0,10),(10,10),(10,0) and point (5,5), only edge 0→1 crosses below, at
                    // latitude 0, so the result is true (inside).
                    if((new Double(polyX.get(i).toString()) + (new Double(lng) - new Double(polyY.get(i).toString()))
                            / (new Double(polyY.get(j).toString()) - new Double(polyY.get(i).toString()))
                            * (new Double(polyX.get(j).toString()) - new Double(polyX.get(i).toString())))<new Double(lat)) {
                        if (oddNodes==true) {
                            oddNodes=false;
                        }
                        else{
                            oddNodes = true;
                        }
                    }
                }
                j=i;
            }
        }

        return oddNodes;
    }

    /**
     * Handles a location fix. Cancelling the timer ends the timeout and, through onCancelled,
     * stops the providers still looking. The location is stored and written as a geotag into the
     * photo file before any address lookup.
     */
    @Override
    public void onLocationUpdated(final Location location)
    {
        if(mAsyncTimer != null)
        {
            mAsyncTimer.cancel(true);
        }

        dismissProgressDialog();

        HttpContractData.ReportPotholeData.LOCATION = location;

        if(BitmapManipulator.setGeoTag(uri.getPath(),String.valueOf(HttpContractData.ReportPotholeData.LOCATION.getLatitude()),
                String.valueOf(HttpContractData.ReportPotholeData.LOCATION.getLongitude())))
        {

            // Tries to get an address on the device first. A null result falls back to an HTTP
            // reverse-geocoding request, which is possible only when online.
            HttpContractData.ReportPotholeData.ADDRESS = Geocoder.doGeocode(this,
                    HttpContractData.ReportPotholeData.LOCATION.getLatitude(),
                    HttpContractData.ReportPotholeData.LOCATION.getLongitude());

            if( HttpContractData.ReportPotholeData.ADDRESS != null)
            {
                FragmentCamera.gotLocation = true;

                saveImageData();

            } else {

                if (CheckNetworkConnectivity.isConnectionExists(this)) {

                    final AsyncDoGoogleApiCall asyncDoGoogleApiCall = new AsyncDoGoogleApiCall();
                    asyncDoGoogleApiCall.execute();
                }
                else {

                    // Offline with no address, the FragmentCamera flags are reset so the user must
                    // take the photo again.
                    FragmentCamera.gotLocation = false;
                    FragmentCamera.photoTaken = false;

                    Toast.makeText(getApplicationContext(), "No network connection exists.Unable to get your readable location.", Toast.LENGTH_LONG).show();
                }
            }

        } else {

            // A failed geotag means the photo file could not be used, so no address lookup
            // happens.
            Toast.makeText(getApplicationContext(),
                    "Unable to retrive photo from the SD card. Please retake photo.",
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reverse-geocodes the stored location over HTTP. The result is either a failure code or the
     * address text.
     */
    public class AsyncDoGoogleApiCall extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            final HttpReverseGeocoding httpReverseGeocoding = new HttpReverseGeocoding(HttpContractData.ReportPotholeData.LOCATION.getLatitude(),HttpContractData.ReportPotholeData.LOCATION.getLongitude());
            return httpReverseGeocoding.doReverseGeocoding();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Transport failures use the same four codes as the report request. The address is
            // cleared and the photo flags are reset.
            if(result.equals("TO") || result.equals("IOE") || result.equals("CPE") || result.equals("UE")){

                progressDialogGetLocation.dismiss();

                HttpContractData.ReportPotholeData.ADDRESS = null;

                Toast.makeText(getApplicationContext(), "Unable to get your readable location.", Toast.LENGTH_LONG).show();

                FragmentCamera.gotLocation = false;
                FragmentCamera.photoTaken = false;

            }
            else {
                // These are the Google Geocoding API status values, which are also treated as no
                // address.
                if(result.equals("ZERO_RESULTS") || result.equals("OVER_QUERY_LIMIT")
                        || result.equals("REQUEST_DENIED") || result.equals("UNKNOWN_ERROR")
                        || result.equals("INVALID_REQUEST")){

                    HttpContractData.ReportPotholeData.ADDRESS = null;

                    progressDialogGetLocation.dismiss();

                    Toast.makeText(getApplicationContext(), "Unable to get your readable location.", Toast.LENGTH_LONG).show();

                    FragmentCamera.gotLocation = false;
                    FragmentCamera.photoTaken = false;
                }
                else {

                    // Any other result is taken as the readable address and passed on to
                    // saveImageData.
                    FragmentCamera.gotLocation = true;

                    HttpContractData.ReportPotholeData.ADDRESS = result;
                    saveImageData();

                }
            }


        }
    }

}
