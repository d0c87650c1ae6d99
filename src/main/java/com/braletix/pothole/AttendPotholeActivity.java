/*
 * Guides the user through attending a planned pothole: load the pothole numbers assigned to them,
 * take a photo, get a location fix, then submit. The first resume checks the network and runs
 * AsyncGetPlannedPotholeNos until it succeeds, which fills the pothole spinner. A successful
 * camera result makes the next onResume request location updates, from the Google API provider
 * when it is connected or the platform provider otherwise, while AsyncTimer gives up after two
 * minutes. onLocationUpdated geotags the photo and stores it in the shared
 * HttpContractData.AttendPotholeData fields; the attend menu item then validates the form and runs
 * AsyncCheckGeofencing followed by AsyncAttendPothole. Each dialog reports its answer back through
 * the button callbacks, keyed by the dialog key it was created with.
 */
package com.braletix.pothole;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationRequest;
import com.braletix.pothole.HttpRequests.HttpAttendPothole;
import com.braletix.pothole.HttpRequests.HttpGetPotholeNos;
import com.braletix.pothole.httpReportData.HttpContractData;
import com.peldetor.cameraemployee.UriManager;
import com.peldetor.cameraemployee.UriProvider;
import com.peldetor.locactionprovider.LocationApi;
import com.peldetor.locactionprovider.PlatformLocationProvider;
import com.peldetor.locactionprovider.UpdatedLocationProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for attending a planned pothole. The user selects the financial year and one of the pothole
 * numbers assigned to him, takes a geotagged photo and submits it after the location passed the ward
 * geofence check.
 */

public class AttendPotholeActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener,
        OnDialogButtonClickListener, AdapterView.OnItemSelectedListener, View.OnClickListener, UpdatedLocationProvider.OnLocationUpdated{

    private Spinner spinnerFinancialYear, spinnerPotholeNo;
    private ProgressDialog progressDialog;
    private ImageButton imgButtonCamera;
    /**
     * Latest fix from onLocationUpdated, read by the geofence and attend tasks; it is set back to
     * null after a successful attend and whenever the pothole list loads.
     */
    private Location location;
    private DialogFragmentCreater dialogFragmentCreater;
    private SharedPreferences sharedPreferences;
    private ImageView imageViewCameraImage;
    /**
     * Timeout task started in onResume whenever location updates are requested; the first update
     * or onPause cancels it.
     */
    private AsyncTimer mAsyncTimer;

    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private final int CAMERA = 1;
    /**
     * Passed as "requestCode" in the bundle of the GMS_UNAVAILABLE dialog.
     */
    private final int GOOGLE_PLAY_SERVICE_UNAVILABLE = 1;
    private final int GMS_RESOLUTION = 7;
    /**
     * File the camera writes the capture to; its path is later geotagged and decoded, and it is
     * kept across recreation through the saved state.
     */
    private Uri uri;
    /**
     * whichDialog records which request failed, POTHOLE_NO_DIALOG or POTHOLE_ATTEND_DIALOG, so the
     * retry buttons rerun the matching task.
     */
    private int gmsStatusCode, whichDialog;
    /**
     * isPhotoTaken is set by a RESULT_OK from the camera and cleared by the timer's timeout.
     */
    private boolean isPhotoTaken = false;
    /**
     * Set once the pothole list has loaded, so later resumes stop fetching it again.
     */
    private boolean IS_POTHOLE_NO_TAKEN = false;
    /**
     * Set by the first location update, so onResume does not request another fix for the same
     * photo.
     */
    private boolean gotLocation = false;
    private PlatformLocationProvider mPlatformLocationProvider;
    private UpdatedLocationProvider mUpdatedLocationProvider;

    /**
     * Values for whichDialog.
     */
    private final int POTHOLE_NO_DIALOG = 1, POTHOLE_ATTEND_DIALOG = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attend_pothole);
        // The activity may be recreated while the camera app is open; the photo's uri comes
        // back with its saved state.
        if (savedInstanceState != null) {
            uri = savedInstanceState.getParcelable("uri");
        }
        spinnerFinancialYear = findViewById(R.id.spinner_financial_year);
        spinnerPotholeNo = findViewById(R.id.spinner_pothole_no);
        imageViewCameraImage = findViewById(R.id.camera_image);
        imgButtonCamera = findViewById(R.id.img_bt_camera);
        imgButtonCamera.setOnClickListener(this);
        setSpinnerFinancialYear();
        // Preselects position 5 of the financial_year array; position 0 counts as no selection in
        // isAttendDataValid.
        spinnerFinancialYear.setSelection(5);
        spinnerFinancialYear.setOnItemSelectedListener(this);

        /* Once the updated location provider instance is obtained, call its onCreate() to set it up.*/
        mUpdatedLocationProvider = LocationApi.getUpdatedLocationProvider();
        // The provider's lifecycle follows the activity: onCreate here, then onStart, onPause and
        // onDestroy below.
        mUpdatedLocationProvider.onCreate(this);

        /*Inititialising Location request parameters */
        mUpdatedLocationProvider = mUpdatedLocationProvider.initRequest(this);
        mPlatformLocationProvider = LocationApi.getPlatformLocationProvider(this);

        /*Initialising platform default API*/
        mPlatformLocationProvider = mPlatformLocationProvider.init(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, so the photo path is not lost if the activity is recreated while
        // the camera is open.
        outState.putParcelable("uri", uri);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mUpdatedLocationProvider.onStart();
    }

    @Override
    protected void onPause() {
        // If a provider is still waiting for a fix, stop it and cancel the timer with the
        // temp-paused mark, so cancelLocationUpdate leaves the provider's looking flag as it is;
        // gotLocation stays false, so the next onResume asks for a fix again.
        if (mUpdatedLocationProvider.isIslookingForLocationUpdates()) {
            mUpdatedLocationProvider.onPause();
            mAsyncTimer.setTempPaused(true);
            mAsyncTimer.cancel(true);
            dismissProgressDialog();
        }
        if (mPlatformLocationProvider.isLookingForLocationUpdates()) {
            mPlatformLocationProvider.onStop();
            mAsyncTimer.setTempPaused(true);
            mAsyncTimer.cancel(true);
            dismissProgressDialog();
        }
        super.onPause();
    }


    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        // All tasks share this field, and each dismisses whichever dialog was shown last.
        progressDialog = ProgressDialog.show(this, "", "Getting current location....");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUpdatedLocationProvider.onDestroy();
    }

    /**
     * Span the spinner of financial year list
     */
    private void setSpinnerFinancialYear() {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.financial_year));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFinancialYear.setAdapter(spinnerAdapter);
    }

    /**
     * Span the spinner with retrieved pothole numbers
     */
    private void setSpinnerPotholeNo() {
        // POTHOLE_NOS is filled by AsyncGetPlannedPotholeNos just before this call; the listener
        // is attached only once the spinner has data.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                HttpContractData.AttendPotholeData.POTHOLE_NOS);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPotholeNo.setAdapter(spinnerAdapter);
        spinnerPotholeNo.setOnItemSelectedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.attend_pothole, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving. A positive answer, handled under CANCEL_TASK in
        // onPositiveButtonClick, clears the attend data and finishes; a negative answer only
        // dismisses the dialog.
        final int whichTask = 2;
        dialogFragmentCreater = new DialogFragmentCreater();
        Bundle bundle = new Bundle();
        bundle.putInt("dialogKey", DialogFragmentCreater.CANCEL_TASK);
        bundle.putInt("whichTask", whichTask);

        dialogFragmentCreater.setArguments(bundle);
        dialogFragmentCreater.setCancelable(false);
        dialogFragmentCreater.show(getSupportFragmentManager(), "Cancel");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        boolean activityResult = true;
        int id = item.getItemId();
        PopupMenu popupMenu;
        switch (id) {
            // Same cancel confirmation as the back button.
            case R.id.action_cancel:
                final int whichTask = 2;
                dialogFragmentCreater = new DialogFragmentCreater();
                Bundle bundle = new Bundle();
                bundle.putInt("dialogKey", DialogFragmentCreater.CANCEL_TASK);
                bundle.putInt("whichTask", whichTask);

                dialogFragmentCreater.setArguments(bundle);
                dialogFragmentCreater.setCancelable(false);
                dialogFragmentCreater.show(getSupportFragmentManager(), "Cancel");

                break;
            case R.id.action_attend_pothole:
                // Attend path: form check, then the geofence task, which starts the attend task
                // only when the fix lies inside a ward.
                if (isAttendDataValid()) {
                    new AsyncCheckGeofencing().execute();
                }
                break;

            case R.id.action_overflow:
                // The popup is anchored to the overflow action's view and offers logout, handled
                // in onMenuItemClick.
                popupMenu = new PopupMenu(this, findViewById(R.id.action_overflow));
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.popup_logout, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.show();
                break;
            default:
                activityResult = super.onOptionsItemSelected(item);
                break;

        }
        return activityResult;
    }

    /**
     * Function used to check that the photo has been taken and the financial year and pothole number
     * have been selected. It shows a message for the first missing item.
     *
     * @return true if all the data is available
     */
    private boolean isAttendDataValid() {
        // data will be false if any of the form data is not filled
        boolean data = false;

        // IMAGE is set only after a fix has geotagged the photo, so this check also makes sure
        // location is not null for the following tasks.
        if (HttpContractData.AttendPotholeData.IMAGE == null) {
            Toast.makeText(getApplicationContext(), "Please take pothole photo", Toast.LENGTH_LONG).show();
        } else if (spinnerFinancialYear.getSelectedItemPosition() == 0) {
            Toast.makeText(getApplicationContext(), "Please select financial year", Toast.LENGTH_LONG).show();
        } else if (spinnerPotholeNo.getSelectedItemPosition() == 0) {
            Toast.makeText(getApplicationContext(), "Please select pothole number ", Toast.LENGTH_LONG).show();
        } else {
            data = true;
        }
        return data;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();
        boolean menuResult = true;
        switch (id) {
            case R.id.action_logout:
                /*Clear Shared Preferences data so that the user is logged out */
                SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString
                        (R.string.pref_file_name), MODE_PRIVATE);

                // commit writes synchronously, so the login data is gone before the dashboard
                // starts.
                sharedPreferences.edit().clear().commit();

                // Clears the shared attend data so none of it is left behind after logout.
                PotholeGarbageCollector.CollectAttendPotholeData();
                Intent intent = new Intent(getApplicationContext(), PotholeDashboard.class);

                /*This flag intent, clear stack of activity PotholeDashboard and start fresh activity PotholeDashboard*/
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // FLAG_ACTIVITY_CLEAR_TOP brings the existing dashboard to the front and hands it
                // the EXIT extra.
                intent.putExtra("EXIT", true);
                startActivity(intent);
                break;
            default:
                menuResult = false;
                break;
        }
        return menuResult;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Three states. With a photo but no fix, a location is requested; with no photo and no
        // pothole list yet, the list is fetched; otherwise nothing happens. onActivityResult runs
        // before this method, so a fresh camera result is already seen here.
        if (isPhotoTaken) {
            if (!gotLocation) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // With GPS off, the ENABLE_GPS dialog opens the location settings, and the next
                // resume checks again.
                if (!isGPSEnabled) {
                    dialogFragmentCreater = new DialogFragmentCreater();
                    Bundle bundle = new Bundle();
                    bundle.putInt("dialogKey", DialogFragmentCreater.ENABLE_GPS);

                    dialogFragmentCreater.setArguments(bundle);
                    dialogFragmentCreater.setCancelable(false);
                    dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");
                } else {
                    showProgressDialog();
                    // Google API updates run at 1000 ms with a 500 ms fastest interval and high
                    // accuracy.
                    if(mUpdatedLocationProvider.isConnectedToGoogleApi()){
                        mUpdatedLocationProvider.
                                setLocationInterval(1000).
                                setFastestLocationInterval(500).
                                setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        mUpdatedLocationProvider.requestLocationUpdates();
                    }else{
                        mPlatformLocationProvider.requestLocationUpdates(500,0);
                    }
                    // Started in both branches, so the wait for a fix is limited to two minutes
                    // either way.
                    mAsyncTimer = new AsyncTimer();
                    mAsyncTimer.execute();
                }
            }
        } else if (!IS_POTHOLE_NO_TAKEN) {
            // With no connection, the dialog lets the user open settings, check again or dismiss
            // it.
            if (!CheckNetworkConnectivity.isConnectionExists(this)) {
                dialogFragmentCreater = new DialogFragmentCreater();
                Bundle bundle = new Bundle();
                bundle.putInt("dialogKey", DialogFragmentCreater.NO_INTERNET_CONNECTION);

                dialogFragmentCreater.setArguments(bundle);
                dialogFragmentCreater.setCancelable(false);
                dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");
            } else {
                // Removes a no-internet dialog left from an earlier resume; on the first resume no
                // dialog exists yet, and the exception this throws is caught here.
                try {
                    dialogFragmentCreater.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs on each resume until a successful response sets IS_POTHOLE_NO_TAKEN.
                new AsyncGetPlannedPotholeNos().execute();
            }
        }
    }


    /**
     * Starts the camera to capture a photo. The uri of a photo file created beforehand is passed to
     * the camera intent, so the captured image is stored at that location and can be read back later
     * using the same uri.
     */
    public void startCamera(View view) {

        // Needs mounted external storage and an existing photo directory; PhotoFileCreate creates
        // the target file and its uri is passed to the camera as EXTRA_OUTPUT.
        if (DeviceProperties.isSDcardMounted(this)) {
            PhotoFileCreate photoFileCreate = new PhotoFileCreate(this);
            if (photoFileCreate.fileDirectoryExist()) {
                uri = photoFileCreate.createPhotoFile();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, CAMERA);
            } else
                Toast.makeText(getApplicationContext(), "Your SD card may be full.", Toast.LENGTH_LONG).show();

        } else
            Toast.makeText(getApplicationContext(), "Please insert the SD card", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // Each new photo clears gotLocation, so the following onResume requests a fresh
                // fix for it.
                isPhotoTaken = true;

                // After storing image to external directory, gotLocation will be initialise
                gotLocation = false;

            } else if (resultCode == Activity.RESULT_CANCELED)
                Toast.makeText(getApplicationContext(), "You have not taken photo.", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getApplicationContext(), "You have not taken photo.", Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onPositiveButtonClick(int key) {

        // Must equal the key that AsyncAttendPothole puts in the success dialog's bundle.
        final int SUCCESS_ALERT_DIALOG = 10;

        // Looked up on every positive click, but used only by CHECK_FOR_UPDATED_GPS.
        gmsStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        switch (key) {
            // if positive button of GPS dialog is clicked then it will open the location settings
            case DialogFragmentCreater.ENABLE_GPS:
                // The dialog is dismissed before leaving for settings; returning triggers
                // onResume, which checks GPS again.
                dialogFragmentCreater.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                break;

            // shows the Google Play services dialog for the current status code
            case DialogFragmentCreater.CHECK_FOR_UPDATED_GPS:
                dialogFragmentCreater = new DialogFragmentCreater();
                Bundle bundle = new Bundle();
                bundle.putInt("dialogKey", DialogFragmentCreater.GMS_UNAVAILABLE);
                bundle.putInt("gmsStatusCode", gmsStatusCode);
                bundle.putInt("requestCode", GOOGLE_PLAY_SERVICE_UNAVILABLE);
                dialogFragmentCreater.setArguments(bundle);
                dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");
                break;

            case DialogFragmentCreater.NO_INTERNET_CONNECTION:
                dialogFragmentCreater.dismiss();
                Intent intent1 = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent1);
                break;

            case SUCCESS_ALERT_DIALOG:
                // Success: the fix and the attend data are cleared before the activity finishes.
                location = null;
                PotholeGarbageCollector.CollectAttendPotholeData();
                dialogFragmentCreater.dismiss();
                this.finish();
                break;

            case DialogFragmentCreater.CANCEL_TASK:
                dialogFragmentCreater.dismiss();
                PotholeGarbageCollector.CollectAttendPotholeData();
                this.finish();
                break;

            case DialogFragmentCreater.ON_BACK_PRESS:
                dialogFragmentCreater.dismiss();
                PotholeGarbageCollector.CollectAttendPotholeData();
                this.finish();
                break;

            case DialogFragmentCreater.HTTP_UNABLE_TO_PROCESS:
                dialogFragmentCreater.dismiss();
                // Retries whichever request failed, as recorded in whichDialog.
                if (whichDialog == POTHOLE_NO_DIALOG) {
                    new AsyncGetPlannedPotholeNos().execute();
                } else {
                    new AsyncAttendPothole().execute();

                }
                break;

            case DialogFragmentCreater.GMS_CONNECTION_FAILED:
                dialogFragmentCreater.dismiss();
                break;

            case DialogFragmentCreater.HTTP_RESPONSE_SORRY:
                dialogFragmentCreater.dismiss();
                // Same retry choice as for HTTP_UNABLE_TO_PROCESS.
                if (whichDialog == POTHOLE_NO_DIALOG) {
                    new AsyncGetPlannedPotholeNos().execute();
                } else {
                    new AsyncAttendPothole().execute();
                }
                break;
        }
    }

    @Override
    public void onNegativeButtonClick(int key) {

        switch (key) {
            case DialogFragmentCreater.GMS_RESOLUTION:
                dialogFragmentCreater.dismiss();
                break;

            case DialogFragmentCreater.HTTP_UNABLE_TO_PROCESS:
                dialogFragmentCreater.dismiss();
                // Declining a retry discards the attend data and leaves the activity.
                PotholeGarbageCollector.CollectAttendPotholeData();
                this.finish();
                break;

            case DialogFragmentCreater.CANCEL_TASK:
                dialogFragmentCreater.dismiss();
                break;

            case DialogFragmentCreater.GMS_DISCONNECTED:
                dialogFragmentCreater.dismiss();
                break;

            case DialogFragmentCreater.INFORM_USER_ABOUT_GPS:
                dialogFragmentCreater.dismiss();
                break;

            case DialogFragmentCreater.CHECK_FOR_UPDATED_GPS:
                dialogFragmentCreater.dismiss();
                break;

            case DialogFragmentCreater.NO_INTERNET_CONNECTION:
                dialogFragmentCreater.dismiss();
                // Checks the network again and shows the same dialog while there is still no
                // connection.
                if (CheckNetworkConnectivity.isConnectionExists(this)) {
                    Toast.makeText(getApplicationContext(), "Now, network connection exists", Toast.LENGTH_LONG).show();
                } else {

                    dialogFragmentCreater = new DialogFragmentCreater();
                    Bundle bundle = new Bundle();
                    bundle.putInt("dialogKey", DialogFragmentCreater.NO_INTERNET_CONNECTION);

                    dialogFragmentCreater.setArguments(bundle);
                    dialogFragmentCreater.setCancelable(false);
                    dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");
                }
                break;

            case DialogFragmentCreater.HTTP_RESPONSE_SORRY:
                dialogFragmentCreater.dismiss();
                PotholeGarbageCollector.CollectAttendPotholeData();
                this.finish();
                break;
        }
    }

    @Override
    public void onNeutralButtonClick(int key) {

        switch (key) {
            case DialogFragmentCreater.NO_INTERNET_CONNECTION:
                dialogFragmentCreater.dismiss();
                break;
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
            case R.id.spinner_financial_year:
                // Stores the selected position, not the label, in the shared attend data; position
                // 0 is the prompt entry.
                HttpContractData.AttendPotholeData.FINANCIAL_YEAR = parent.getSelectedItemPosition();
                break;

            case R.id.spinner_pothole_no:
                // Same for the pothole number, whose index 0 is "Select Pothole No".
                HttpContractData.AttendPotholeData.POTHOLE_NO = parent.getSelectedItemPosition();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * This function gets called when user click on camera button to capture a photo. Since it is an
     * implicit intent, instance of mediastore will be used to access the camera. So this will provide the
     * URI with already created path. Thus we will provide this uri to mediastore to store the captured
     * image. After the image has been stored, we can get the image using same uri. If we did not use
     * this uri could not get the image to store to the desired location
     */
    @Override
    public void onClick(View v) {
        // Camera button handler: the UriManager provider gives an image uri under
        // Constants.APP_IMG_DIR, and the camera writes the capture to it.
        if (DeviceProperties.isSDcardMounted(this)) {
            UriProvider uriProvider = UriManager.getImageUriProvider(Constants.APP_IMG_DIR);
            uri = uriProvider.getImageUri(this);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, CAMERA);
        } else
            Toast.makeText(getApplicationContext(), "Please insert the SD card", Toast.LENGTH_LONG).show();

    }

    /**
     * Point-in-polygon test (ray casting) of the given point against the ward boundary, given as a
     * comma separated list of coordinate pairs.
     */
    @SuppressLint("UseValueOf")
    public boolean WithinWard(String ward_boundary_coordinates, String lat, String lng) {
        // The boundary is a string like "(12.9,77.5),(12.8,77.6),..." with no other separators. An
        // empty string skips the test and returns false.
        String wardBoundary = ward_boundary_coordinates;
        boolean oddNodes = false;


        List<String> poly = new ArrayList<String>();
        List<Object> polyX = new ArrayList<>();
        List<Object> polyY = new ArrayList<>();
        String[] coord;
        int j, polySides;


        if (!"".equals(wardBoundary)) {
            // Parentheses become spaces, so "(12.9,77.5),(12.8,77.6)" splits into " 12.9", "77.5
            // ", " 12.8", "77.6 "; Double parsing trims the spaces, and two tokens make one
            // vertex.
            coord = wardBoundary.replace('(', ' ').replace(')', ' ').split(",");

            polySides = coord.length / 2;

            for (int l = 0; l < coord.length; l++) {
                poly.add(coord[l]);
            }

            // Even tokens go to polyX and are compared with lat; odd tokens go to polyY and are
            // compared with lng.
            for (int m = 0; m < poly.size(); m += 2) {
                polyX.add(poly.get(m));
                polyY.add(poly.get(m + 1));
            }

            // j starts at the last vertex, so the first edge checked runs from the last vertex to
            // the first and closes the polygon.
            j = polySides - 1;

            for (int i = 0; i < polySides; i++) {
                // Edge j to i counts only if it straddles lng, with one end below it and the other
                // at or above it; an equal value counts on one side only, so a vertex is not
                // counted twice.
                if ((new Double(polyY.get(i).toString()) < new Double(lng) && new Double(polyY.get(j).toString()) >= new Double(lng)) || (new Double(polyY.get(j).toString()) < new Double(lng) && new Double(polyY.get(i).toString()) >= new Double(lng))) {
                    // x of the edge at lng. For the square (0,0),(0,10),(10,10),(10,0) and the
                    // point (5,5), only the edges at x=0 and x=10 straddle; 0 < 5 toggles and 10
                    // does not, so one crossing means inside.
                    if (new Double(polyX.get(i).toString()) + (new Double(lng) - new Double(polyY.get(i).toString())) / (new Double(polyY.get(j).toString()) - new Double(polyY.get(i).toString())) * (new Double(polyX.get(j).toString()) - new Double(polyX.get(i).toString())) < new Double(lat)) {
                        oddNodes = !oddNodes;
                    }


                }
                // Advance the edge: the current vertex becomes the start of the next edge.
                j = i;
            }
        }

        return oddNodes;
    }


    @Override
    public void onLocationUpdated(Location location) {
        if (mAsyncTimer != null){
            // Cancelling the timer runs its onCancelled, which stops both providers and clears
            // their looking flags, so only the first fix is used and no timeout is reported.
            mAsyncTimer.cancel(true);
        }
        dismissProgressDialog();
        this.location = location;
        gotLocation = true;

        // Writes the coordinates into the photo file. Only on success are IMAGE_PATH and the
        // resized IMAGE set; on failure IMAGE keeps its previous value.
        if (BitmapManipulator.setGeoTag(uri.getPath(), String.valueOf(this.location.getLatitude()),
                String.valueOf(this.location.getLongitude()))) {
            HttpContractData.AttendPotholeData.IMAGE_PATH = uri.getPath();

            // The decoded bitmap is shown at full size, while a resized copy is what gets stored
            // for the request.
            Bitmap bitmap = new CreateImageFromBitmap(uri.getPath()).decodeBitmap(AttendPotholeActivity.this);
            HttpContractData.AttendPotholeData.IMAGE = BitmapManipulator.resizeImage(bitmap);

            // Setting imageview with captured and geotagged photo
            imageViewCameraImage.setImageBitmap(bitmap);
            Toast.makeText(getApplicationContext(),
                    "Photo location: " + uri.getPath(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), "Unable to geotag your photo.", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Sends the attended pothole data with the current location to the server.
     */
    private class AsyncAttendPothole extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(AttendPotholeActivity.this, "", "Attending Pothole ...     ");
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Credentials and keys come from the login preferences, with empty strings when
            // missing; the coordinates come from the fix that already passed the geofence check.
            sharedPreferences = getSharedPreferences(getResources().getString(R.string.pref_file_name), Context.MODE_PRIVATE);
            String userName = sharedPreferences.getString(getResources().getString(R.string.pref_userName), "");
            String password = sharedPreferences.getString(getResources().getString(R.string.pref_password), "");
            String url = getResources().getString(R.string.VOCMWPotholeAttend);

            String userKey = sharedPreferences.getString(getResources().getString(R.string.pref_userKey), "");
            String designationKey = sharedPreferences.getString(getResources().getString(R.string.pref_designationKey), "");

            HttpAttendPothole httpAttendPothole = new HttpAttendPothole(userName, password, url,
                    String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                    getApplicationContext(),userKey,designationKey);
            String response = httpAttendPothole.doPotholeAttendRequest();
            Log.d("Response", "" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            final int SUCCESS_ALERT_DIALOG = 10;
            super.onPostExecute(response);
            progressDialog.dismiss();
            // Any of these four result codes offers a retry; a response containing "Attended"
            // shows the success dialog; one starting with "Sorry" shows the sorry dialog; any
            // other response shows nothing.
            if (response.equals("TO") || response.equals("IOE")
                    || response.equals("CPE") || response.equals("UE")) {
                whichDialog = POTHOLE_ATTEND_DIALOG;
                dialogFragmentCreater = new DialogFragmentCreater();
                Bundle bundle = new Bundle();
                bundle.putInt("dialogKey", DialogFragmentCreater.HTTP_UNABLE_TO_PROCESS);

                dialogFragmentCreater.setArguments(bundle);
                dialogFragmentCreater.setCancelable(false);
                dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");
            } else if (response.trim().contains("Attended")) {
                // The report data is cleared here; the attend data is cleared when the success
                // dialog is confirmed.
                PotholeGarbageCollector.CollectReportPotholeData();
                dialogFragmentCreater = new DialogFragmentCreater();
                Bundle bundle = new Bundle();
                bundle.putInt("dialogKey",
                        SUCCESS_ALERT_DIALOG);
                bundle.putString("message", response);

                dialogFragmentCreater.setArguments(bundle);
                dialogFragmentCreater.setCancelable(false);
                dialogFragmentCreater.show(getSupportFragmentManager(), "Success");
            } else if (response.trim().startsWith("Sorry")) {
                whichDialog = POTHOLE_ATTEND_DIALOG;
                dialogFragmentCreater = new DialogFragmentCreater();
                Bundle bundle = new Bundle();
                bundle.putInt("dialogKey", DialogFragmentCreater.HTTP_RESPONSE_SORRY);
                bundle.putString("message", response);

                dialogFragmentCreater.setArguments(bundle);
                dialogFragmentCreater.setCancelable(false);
                dialogFragmentCreater.show(getSupportFragmentManager(), "Fail");
            }
        }
    }

    private class AsyncCheckGeofencing extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(AttendPotholeActivity.this, "", "Checking Geofencing...");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // One boundary string per ward; the loop stops at the first ward that contains the
            // fix.
            String[] wardGeoFances = getResources().getStringArray(R.array.geofances);

            Boolean inGeofence = false;
            for (int i = 0; i < wardGeoFances.length; i++) {
                if (WithinWard(wardGeoFances[i], String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()))) {
                    inGeofence = true;
                    break;
                }
            }
            return inGeofence;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // Only a fix inside a ward goes on to the attend request; otherwise a message is shown
            // and nothing is sent.
            if (result) {
                new AsyncAttendPothole().execute();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.attend_pothole_sorry_message), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Retrieves the planned pothole numbers assigned to the user and fills the pothole number spinner.
     */
    private class AsyncGetPlannedPotholeNos extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(AttendPotholeActivity.this, "", "Getting planned Potholes ....");
        }

        @Override
        protected String doInBackground(Void... voids) {

            // Stage name sent with the request, so only potholes in the planning stage come back.
            String stage = "Planning";

            sharedPreferences = getSharedPreferences(getResources().getString(R.string.pref_file_name), Context.MODE_PRIVATE);

            HttpGetPotholeNos httpGetAttendpotholeNos = new HttpGetPotholeNos(
                    sharedPreferences.getString(getResources().getString(R.string.pref_userName), ""),
                    sharedPreferences.getString(getResources().getString(R.string.pref_password), ""),
                    getResources().getString(R.string.StageAndUserWisePotholes),
                    getApplicationContext(),
                    sharedPreferences.getString(getResources().getString(R.string.pref_userKey), ""),
                    sharedPreferences.getString(getResources().getString(R.string.pref_designationKey), ""),
                    stage);
            String response = httpGetAttendpotholeNos.doPotholeNoRequest();
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            progressDialog.dismiss();
            // The earlier fix is dropped with its photo, so attend needs a new photo.
            location = null;
            HttpContractData.AttendPotholeData.IMAGE = null;
            // "Sorry" is tested before "Success", and both use contains, so a response holding
            // both words counts as a failure.
            if (response.equals("TO") || response.equals("IOE")
                    || response.equals("CPE") || response.equals("UE")) {
                whichDialog = POTHOLE_NO_DIALOG;
                dialogFragmentCreater = new DialogFragmentCreater();
                Bundle bundle = new Bundle();
                bundle.putInt("dialogKey", DialogFragmentCreater.HTTP_UNABLE_TO_PROCESS);

                dialogFragmentCreater.setArguments(bundle);
                dialogFragmentCreater.setCancelable(false);
                dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");

            } else if (response.trim().contains("Sorry")) {
                whichDialog = POTHOLE_NO_DIALOG;
                dialogFragmentCreater = new DialogFragmentCreater();
                Bundle bundle = new Bundle();
                bundle.putInt("dialogKey", DialogFragmentCreater.HTTP_RESPONSE_SORRY);
                bundle.putString("message", response);

                dialogFragmentCreater.setArguments(bundle);
                dialogFragmentCreater.setCancelable(false);
                dialogFragmentCreater.show(getSupportFragmentManager(), "Fail");

            } else if (response.trim().contains("Success")) {

                IS_POTHOLE_NO_TAKEN = true;

                // Example: "Success,P_1,P_2" becomes "Success,P/1,P/2", then the tokens "Success",
                // "P/1", "P/2"; index 0 is always replaced by the prompt, so the spinner shows
                // "Select Pothole No", "P/1", "P/2".
                response = response.replace("_", "/");

                String[] resultClone = response.trim().split(",");
                HttpContractData.AttendPotholeData.POTHOLE_NOS = new String[resultClone.length];
                HttpContractData.AttendPotholeData.POTHOLE_NOS[0] = "Select Pothole No";
                for (int i = 1; i < resultClone.length; i++) {
                    HttpContractData.AttendPotholeData.POTHOLE_NOS[i] = resultClone[i];
                }

                setSpinnerPotholeNo();
                Toast.makeText(getApplicationContext(), "Now, You have all Pothole nos assigned to you.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class AsyncTimer extends AsyncTask<Void, Void, Void> {

        /**
         * The timeout is two of these, 120000 ms.
         */
        private final int ONE_MINUTE = 1000 * 60;
        private boolean isTempPaused;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // cancel(true) interrupts the sleep; the task then ends through onCancelled
                // instead of onPostExecute.
                Thread.sleep(ONE_MINUTE*2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Timeout: updates stop and isPhotoTaken is cleared, so the next resume does not
            // retry; the user has to take the photo again.
            dismissProgressDialog();
            cancelLocationUpdate();
            isPhotoTaken = false;
            new AlertDialog.Builder(AttendPotholeActivity.this).
                    setTitle(R.string.dlg_title_location_unable_to_get_loc).
                    setMessage(R.string.dlg_msg_location_unable_to_get_loc).
                    setPositiveButton("OK", null).create().show();
        }

        /**
         * Set by onPause just before cancel, so the following cancelLocationUpdate stops the
         * provider without clearing its looking flag.
         */
        public void setTempPaused(boolean isTempPaused){
            this.isTempPaused = isTempPaused;
        }

        @Override
        protected void onCancelled() {
            // Runs on cancel, whether from onLocationUpdated or from onPause.
            cancelLocationUpdate();
        }

        /**
         * Stops whichever provider is still looking. The looking flag is cleared unless the stop
         * is a temporary pause, and the pause mark is reset at the end, so only the one cancel
         * that follows setTempPaused is treated as a pause.
         */
        private void cancelLocationUpdate(){
            if (mUpdatedLocationProvider.isIslookingForLocationUpdates()) {
                if (!isTempPaused) {
                    mUpdatedLocationProvider.setIslookingForLocationUpdates(false);
                }
                mUpdatedLocationProvider.onPause();
            }
            if (mPlatformLocationProvider.isLookingForLocationUpdates()) {
                if (!isTempPaused) {
                    mPlatformLocationProvider.setLookingForLocationUpdates(false);
                }
                mPlatformLocationProvider.onStop();
            }
            isTempPaused = false;
        }

    }

}
