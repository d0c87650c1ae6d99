/*
 * Screen for closing a pothole. The user picks a pothole number, a department and a financial
 * year, then takes a photo, and the app tags that photo with the current location and an address
 * before it sends a close request. On the first resume it fetches the user's attended pothole
 * numbers. After the camera returns, onResume starts a location search guarded by a two-minute
 * AsyncTimer, and onLocationUpdated geotags the photo, resolves an address and calls
 * saveImageData. The close action validates the shared static ClosePotholeData fields and tests
 * the stored location against each ward boundary with WithinWard; only then does it post the
 * request. The flags isPhotoTaken, gotLocation and IS_POTHOLE_NO_TAKEN decide what each onResume
 * does, and DialogFragmentCreater dialogs report back through the button callbacks, keyed by
 * dialog id.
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
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.braletix.pothole.HttpRequests.HttpClosePothole;
import com.braletix.pothole.HttpRequests.HttpGetPotholeNos;
import com.braletix.pothole.HttpRequests.HttpReverseGeocoding;
import com.braletix.pothole.httpReportData.HttpContractData;
import com.peldetor.cameraemployee.UriManager;
import com.peldetor.cameraemployee.UriProvider;
import com.peldetor.locactionprovider.LocationApi;
import com.peldetor.locactionprovider.PlatformLocationProvider;
import com.peldetor.locactionprovider.UpdatedLocationProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the overflow popup, dialog buttons, spinners, the camera button, touches on the
 * address field and location updates. Because one object serves them all, each callback below
 * switches on a view, menu or dialog id.
 */
public class ClosePotholeActivity extends AppCompatActivity implements
        PopupMenu.OnMenuItemClickListener, OnDialogButtonClickListener,
        AdapterView.OnItemSelectedListener, View.OnClickListener, View.OnTouchListener, UpdatedLocationProvider.OnLocationUpdated {

    /**
     * Request code handed to the Play services unavailable dialog in the CHECK_FOR_UPDATED_GPS
     * branch of onPositiveButtonClick.
     */
    private static final int GOOGLE_PLAY_SERVICE_UNAVILABLE = 1;

    private DialogFragmentCreater dialogFragmentCreater;
    /**
     * Set in onActivityResult when the camera returns a photo. It is cleared by saveImageData or
     * by the timeout. While true, onResume starts a location search instead of loading pothole
     * numbers.
     */
    private boolean isPhotoTaken = false;
    /**
     * Once true, onResume no longer requests the pothole numbers.
     */
    private boolean IS_POTHOLE_NO_TAKEN = false;

    /**
     * One field holds every progress dialog in this class. Each task reassigns it, so dismissing
     * it closes whichever dialog was shown last.
     */
    private ProgressDialog progressDialog;
    private SharedPreferences sharedPreferences;

    private UpdatedLocationProvider mUpdatedLocationProvider;
    private PlatformLocationProvider mPlatformLocationProvider;

    private Spinner spinnerDepartment, spinnerFinancialYear, spinnerPotholeNo;
    private ImageView imageViewCameraImage;
    private ImageButton imgButtonCamera;

    private EditText edtAddress;
    private Uri uri;
    /**
     * False while a new photo still needs a location. onLocationUpdated and saveImageData set it
     * true, and onActivityResult resets it for each new photo.
     */
    private boolean gotLocation;

    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private final int CAMERA = 2;
    /**
     * Static, so the last location outlives this instance. The geofence check, the close request
     * and reverse geocoding all read it, and a finished pothole-number request resets it to null.
     */
    private static Location location;

    private ConnectionResult connectionResult;
    private LocationRequest locationRequest;
    private int gmsStatusCode;
    /**
     * Request code passed to startResolutionForResult in the GMS_RESOLUTION branch.
     */
    private final int GMS_RESOLUTION = 7;
    /**
     * Bundle key under which server replies go to the success and failure dialogs; the
     * pothole-number task uses the same literal key.
     */
    private String message = "message";
    /**
     * Records which request raised the last error dialog, so the retry button in
     * onPositiveButtonClick re-runs that request. A value of 1 reloads pothole numbers, and any
     * other value, including the initial 0, re-sends the close.
     */
    private int whichDialog;
    private final int POTHOLE_NO_DIALOG = 1;
    private final int POTHOLE_CLOSE_DIALOG = 2;

    /**
     * A new timer is created for each location search in onResume. onLocationUpdated and onPause
     * cancel it.
     */
    private AsyncTimer mAsyncTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_pothole);
        // The activity may be recreated while the camera app is open; the photo's uri comes
        // back with its saved state.
        if (savedInstanceState != null) {
            uri = savedInstanceState.getParcelable("uri");
        }

        spinnerDepartment = findViewById(R.id.spinner_department);
        spinnerFinancialYear = findViewById(R.id.spinner_financial_year);
        spinnerPotholeNo = findViewById(R.id.spinner_pothole_no);

        imageViewCameraImage = findViewById(R.id.camera_image);
        imgButtonCamera = findViewById(R.id.img_bt_camera);
        edtAddress = findViewById(R.id.edt_address);

        imgButtonCamera.setOnClickListener(this);
        edtAddress.setOnTouchListener(this);

        // The adapter has to be set before setSelection, and index 5 is selected before the
        // listener below is attached.
        setSpinnerFinancialYear();
        spinnerFinancialYear.setSelection(5);

        spinnerFinancialYear.setOnItemSelectedListener(this);
        setSpinnerDepartment();
        spinnerDepartment.setOnItemSelectedListener(this);
        /*
            Here u will get location using google play service or normal approach. We dont make
            much complicated out of this.
             */
        mUpdatedLocationProvider = LocationApi.getUpdatedLocationProvider();
        mUpdatedLocationProvider.onCreate(this);
        //initialize locationRequest for asking location updates if GooglePlayServices Available
        mUpdatedLocationProvider = mUpdatedLocationProvider.initRequest(this);

        // The platform provider is used by onResume when the Google API client is not connected.
        // Both init and initRequest return the instance to keep, so the fields are reassigned.
        mPlatformLocationProvider = LocationApi.getPlatformLocationProvider(this);
        mPlatformLocationProvider = mPlatformLocationProvider.init(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The uri must survive recreation, because onLocationUpdated and saveImageData read its
        // path after the camera returns.
        outState.putParcelable("uri", uri);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Google-based provider is driven through onStart, onPause, onStop and onDestroy
        // alongside the activity.
        mUpdatedLocationProvider.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUpdatedLocationProvider.onDestroy();
    }

    @Override
    protected void onPause() {
        // Acts only while a search is running. The provider is paused, and the timer is marked
        // temporarily paused before cancel, so its onCancelled keeps the looking-for-updates flag
        // instead of clearing it. isPhotoTaken and gotLocation stay as they are, so the next
        // onResume starts a new search with a new timer.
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


    @Override
    protected void onStop() {
        super.onStop();
        mUpdatedLocationProvider.onStop();
    }

    @Override
    public void onBackPressed() {
        // The cancel dialog gets whichTask 3. Its positive button clears the close data and
        // finishes; its negative button only dismisses.
        int close = 3;
        dialogFragmentCreater = new DialogFragmentCreater();
        Bundle b = new Bundle();
        b.putInt("dialogKey", DialogFragmentCreater.CANCEL_TASK);
        b.putInt("whichTask", close);
        dialogFragmentCreater.setArguments(b);
        dialogFragmentCreater.setCancelable(false);
        dialogFragmentCreater.show(getSupportFragmentManager(), "Cancel");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.close_pothole, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean doesOperation = true;
        switch (item.getItemId()) {

            case R.id.action_close_pothole:

                // Order matters. The fields are validated first, then AsyncCheckGeofencing tests
                // the stored location against the ward boundaries, and only a location inside a
                // ward leads on to AsyncClosePothole.
                if (isCloseDataValid()) {
                    new AsyncCheckGeofencing().execute();
                }

                break;

            case R.id.action_cancel:
                // creating Dialog
                int close = 3;
                dialogFragmentCreater = new DialogFragmentCreater();
                Bundle b = new Bundle();
                b.putInt("dialogKey", DialogFragmentCreater.CANCEL_TASK);
                b.putInt("whichTask", close);
                dialogFragmentCreater.setArguments(b);
                dialogFragmentCreater.setCancelable(false);
                dialogFragmentCreater.show(getSupportFragmentManager(), "Cancel");
                break;

            case R.id.action_overflow:

                // The popup is anchored to the overflow action's view and reports its choice to
                // onMenuItemClick.
                PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.action_overflow));
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.popup_logout, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.show();
                break;

            default:
                doesOperation = super.onOptionsItemSelected(item);
        }

        return doesOperation;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean doesOperation = true;
        switch (menuItem.getItemId()) {

            case R.id.action_logout:

                SharedPreferences sharedPreferences = getSharedPreferences(
                        getResources().getString(R.string.pref_file_name), Context.MODE_PRIVATE);

                // commit writes synchronously, so the stored credentials and keys are gone before
                // the dashboard starts.
                sharedPreferences.edit().clear().commit();
                // As there are some objects that are still in memory that are to be garbage Collected because of no usage.
                PotholeGarbageCollector.CollectClosePotholeData();

                // CLEAR_TOP with the EXIT extra hands the dashboard the job of closing itself,
                // while finish ends this screen.
                Intent i = new Intent(getApplicationContext(), PotholeDashboard.class);
                // Clear the activities above the dashboard from the back stack.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("EXIT", true); //Add the finish flag to close current Activity
                startActivity(i);
                finish();

                break;

            default:
                doesOperation = false;
        }
        return doesOperation;
    }

    private void setSpinnerPotholeNo() {
        // Built from ClosePotholeData.POTHOLE_NOS. This method runs only from a successful
        // pothole-number reply, so the spinner and its listener exist only after that.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, HttpContractData.ClosePotholeData.POTHOLE_NOS);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPotholeNo.setAdapter(arrayAdapter);
        spinnerPotholeNo.setOnItemSelectedListener(this);
    }

    private void setSpinnerFinancialYear() {
        // Entries come from the financial_year array. Position 0 counts as no choice in
        // isCloseDataValid.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.financial_year));
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFinancialYear.setAdapter(arrayAdapter);
    }

    private void setSpinnerDepartment() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.departments));
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDepartment.setAdapter(arrayAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a photo just returned from the camera is seen
        // here on that same return.
        if (isPhotoTaken) {
            // So go for location fix.
            if (!gotLocation) {
                // We have not yet been able to get the location
                // Check if location is enabled or not.
                if (!((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // creating Dialog.
                    dialogFragmentCreater = new DialogFragmentCreater();
                    Bundle b = new Bundle();
                    b.putInt("dialogKey", DialogFragmentCreater.ENABLE_GPS);
                    dialogFragmentCreater.setArguments(b);
                    dialogFragmentCreater.setCancelable(false);
                    dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");
                } else {
                    // The progress dialog stays up until saveImageData, a geocoding failure, the
                    // timer, or onPause closes it.
                    showProgressDialog();
                    // check if phone is connected to google api
                    if (mUpdatedLocationProvider.isConnectedToGoogleApi()) {
                        /*
                        Setting up properties of location request. As this location has to be
                        taken immediately, it has to be real quick and frequent.
                        */
                        mUpdatedLocationProvider.
                                setLocationInterval(1000).
                                setFastestLocationInterval(500).
                                setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        //requesting google location updates.
                        mUpdatedLocationProvider.requestLocationUpdates();
                    } else {
                        // android default location APIs.
                        mPlatformLocationProvider.
                                requestLocationUpdates(500, 0);
                    }
                    /*
                    Here we start AsyncTimer, as the location callback may not be called for a
                    particular period of time. In that case we stop the location retrieval and
                    show Unable to get location dialog. User can retake the photo and try again
                    to get the location.
                     */
                    mAsyncTimer = new AsyncTimer();
                    // The timer must start after the update request, so that its timeout or
                    // cancellation has a running search to stop.
                    mAsyncTimer.execute();
                }
            }
        }
        // u can check for network connectivity
        else if (!IS_POTHOLE_NO_TAKEN) {
            try {
                // On the first resume no dialog exists yet, so dismiss throws and the catch
                // absorbs it. Later resumes close whatever dialog is still showing before a new
                // one may open.
                dialogFragmentCreater.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Connectivity
            if (!CheckNetworkConnectivity.isConnectionExists(ClosePotholeActivity.this)) {
                // creating Dialog.
                dialogFragmentCreater = new DialogFragmentCreater();
                Bundle b = new Bundle();
                b.putInt("dialogKey", DialogFragmentCreater.NO_INTERNET_CONNECTION);
                dialogFragmentCreater.setArguments(b);
                dialogFragmentCreater.setCancelable(false);
                dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");
            } else {
                new AsyncGetAttendPotholeNos().execute();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        /**
         * Called when the user is back from the camera after taking the Pothole photo. resultCode == -1 means the user has pressed Done.
         */
        if (requestCode == CAMERA) {

            // RESULT_OK only sets the flags; the search itself starts in the onResume that
            // follows. Cancel and any other result leave both flags unchanged, so no search
            // starts.
            if (resultCode == RESULT_OK) {
                /** isPhotoTaken tells onResume that the user is back from the camera with a photo*/
                isPhotoTaken = true;
                gotLocation = false;
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "You have not taken photo", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "You have not taken photo",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    public void startCamera(View v) {


    }

    @Override
    public void onPositiveButtonClick(int key) {
        // Each case acts on the dialog id that owns the button. Retry cases use whichDialog, and
        // cases that leave the screen clear ClosePotholeData first, so the next visit starts with
        // empty data.
        switch (key) {

            case DialogFragmentCreater.GMS_CONNECTION_FAILED:
                dialogFragmentCreater.dismiss();
                break;
            case DialogFragmentCreater.GMS_RESOLUTION:
                dialogFragmentCreater.dismiss();
                // Ask Google Play services to resolve the connection error.
                try {
                    // The result of the resolution screen comes back through onActivityResult with
                    // request code GMS_RESOLUTION.
                    connectionResult.startResolutionForResult(this, GMS_RESOLUTION);
                } catch (IntentSender.SendIntentException e) {
                    Toast.makeText(getApplicationContext(), "Unable to start resolution.", Toast.LENGTH_LONG).show();
                }
                break;

            case DialogFragmentCreater.NO_INTERNET_CONNECTION:

                dialogFragmentCreater.dismiss();

                // When the user comes back from settings, onResume runs again. IS_POTHOLE_NO_TAKEN
                // is still false, so it rechecks connectivity and loads the numbers.
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
                break;

            case DialogFragmentCreater.HTTP_UNABLE_TO_PROCESS:
                dialogFragmentCreater.dismiss();
                // whichDialog 1 means the pothole-number request failed. Otherwise the close
                // request is sent again with the same stored data and location.
                if (whichDialog == 1) {
                    new AsyncGetAttendPotholeNos().execute();
                } else {
                    new AsyncClosePothole().execute();

                }
                break;

            case DialogFragmentCreater.CANCEL_TASK:
                dialogFragmentCreater.dismiss();
                // As there are some objects that are still in memory that are to be garbage Collected because of no usage.
                PotholeGarbageCollector.CollectClosePotholeData();
                this.finish();
                break;
            case DialogFragmentCreater.CHECK_FOR_UPDATED_GPS:
                // Replaces the dialog with one that reports the stored gmsStatusCode.
                // setCancelable(false) is not called here, so back can dismiss it.
                dialogFragmentCreater = new DialogFragmentCreater();
                Bundle b = new Bundle();
                b.putInt("dialogKey", DialogFragmentCreater.GMS_UNAVAILABLE);
                b.putInt("gmsStatusCode", gmsStatusCode);
                b.putInt("requestCode", GOOGLE_PLAY_SERVICE_UNAVILABLE);
                dialogFragmentCreater.setArguments(b);
                dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");
                break;

            case DialogFragmentCreater.HTTP_RESPONSE_SUCCESS:
                /**
                 * Destroying the pothole data currently stored in memory.
                 */
                PotholeGarbageCollector.CollectClosePotholeData();
                dialogFragmentCreater.dismiss();
                this.finish();
                break;

            case DialogFragmentCreater.HTTP_RESPONSE_SORRY:

                dialogFragmentCreater.dismiss();
                // Same retry rule as HTTP_UNABLE_TO_PROCESS: the request that produced the Sorry
                // reply is run again.
                if (whichDialog == 1) {
                    new AsyncGetAttendPotholeNos().execute();
                } else {
                    new AsyncClosePothole().execute();
                }
                break;

            case DialogFragmentCreater.ON_BACK_PRESS:

                dialogFragmentCreater.dismiss();
                PotholeGarbageCollector.CollectClosePotholeData();
                this.finish();
                break;

            case DialogFragmentCreater.ENABLE_GPS:
                dialogFragmentCreater.dismiss();

                Intent intent1 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent1);

                break;

            default:
                break;
        }

    }


    @Override
    public void onNegativeButtonClick(int key) {
        switch (key) {

            case DialogFragmentCreater.GMS_RESOLUTION:
                dialogFragmentCreater.dismiss();
                break;

            case DialogFragmentCreater.NO_INTERNET_CONNECTION:
                // Rechecks connectivity. With a connection it only shows a toast and starts no
                // load itself; without one it shows the same dialog again.
                if (CheckNetworkConnectivity.isConnectionExists(ClosePotholeActivity.this)) {
                    Toast.makeText(getApplicationContext(), "Network connection exist.", Toast.LENGTH_SHORT).show();
                } else {
                    // creating Dialog.
                    dialogFragmentCreater = new DialogFragmentCreater();
                    Bundle b = new Bundle();
                    b.putInt("dialogKey", DialogFragmentCreater.NO_INTERNET_CONNECTION);// network does not exist.
                    dialogFragmentCreater.setArguments(b);
                    dialogFragmentCreater.setCancelable(false);
                    dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");
                }

                break;

            case DialogFragmentCreater.HTTP_UNABLE_TO_PROCESS:
                dialogFragmentCreater.dismiss();
                // As there are some objects that are still in memory that are to be garbage Collected because of no usage.
                PotholeGarbageCollector.CollectClosePotholeData();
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
            // Declining after a Sorry reply also abandons the close and finishes, like
            // HTTP_UNABLE_TO_PROCESS.
            case DialogFragmentCreater.HTTP_RESPONSE_SORRY:
                dialogFragmentCreater.dismiss();
                PotholeGarbageCollector.CollectClosePotholeData();
                this.finish();
                break;

            case DialogFragmentCreater.ON_BACK_PRESS:
                dialogFragmentCreater.dismiss();
                break;

            default:
                break;
        }

    }

    @Override
    public void onNeutralButtonClick(int key) {
        switch (key) {

            case DialogFragmentCreater.NO_INTERNET_CONNECTION:
                dialogFragmentCreater.dismiss();
                break;

            default:
                break;
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {

            case R.id.spinner_pothole_no:
                // Stores the selected position, not the item text, in the shared static
                // ClosePotholeData. Position 0 is the placeholder entry, and isCloseDataValid
                // treats 0 as no choice for pothole number and financial year.
                HttpContractData.ClosePotholeData.POTHOLE_NO = parent.getSelectedItemPosition();
                break;

            case R.id.spinner_department:
                HttpContractData.ClosePotholeData.DEPARTMENT = parent.getSelectedItemPosition();
                break;

            case R.id.spinner_financial_year:
                HttpContractData.ClosePotholeData.FINANCIAL_YEAR = parent.getSelectedItemPosition();
                break;

            default:
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private boolean isCloseDataValid() {
        // Checks stop at the first failure, in this order: photo bytes, pothole number, financial
        // year. Each failure shows its own toast and returns false.
        boolean isDataValid = false;

        if (HttpContractData.ClosePotholeData.IMAGE == null) {
            Toast.makeText(getApplicationContext(), "Please take pothole photo.", Toast.LENGTH_LONG).show();
        } else if (HttpContractData.ClosePotholeData.POTHOLE_NO == 0) {
            Toast.makeText(getApplicationContext(), "Please select pothole no.", Toast.LENGTH_LONG).show();
        } else if (HttpContractData.ClosePotholeData.FINANCIAL_YEAR == 0) {
            Toast.makeText(getApplicationContext(), "Please select financial year.", Toast.LENGTH_LONG).show();
        } else {
            isDataValid = true;
        }


        return isDataValid;
    }


    /**
     * Stores the captured image and its address in the close pothole data and shows them.
     */
    private void saveImageData() {
        // Setting these flags ends the search cycle, so a later onResume neither searches again
        // nor reloads the numbers.
        gotLocation = true;
        isPhotoTaken = false;
        // So we got the image captured by user. lets save the image now.
        // SET-IMAGE-LOCATION
        HttpContractData.ClosePotholeData.IMAGE_PATH = uri.getPath();


        // SET-IMAGE-BYTES ARRAY
        /*
        decode the bitmap into memory, with reduced bytes
         */
        Bitmap bitmap = new CreateImageFromBitmap(uri.getPath()).decodeBitmap(this);
        HttpContractData.ClosePotholeData.IMAGE = BitmapManipulator.resizeImage(bitmap);

        imageViewCameraImage.setImageBitmap(bitmap);

        // address set to the edittext also
        edtAddress.setFocusable(true);
        edtAddress.setText(HttpContractData.ClosePotholeData.ADDRESS);
        edtAddress.setFocusable(false);

        // Closes the location progress dialog opened in onResume. This method is reached from
        // onLocationUpdated or from AsyncDoGoogleApiCall.
        progressDialog.dismiss();
        Toast.makeText(getApplicationContext(), "Photo location: " + uri.getPath(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.img_bt_camera:

                //open a camera dialog of an application
                if (DeviceProperties.isSDcardMounted(this)) {

                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // resolveActivity returns null when no app can handle the capture intent,
                    // which is what the else branch reports.
                    if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                        //create a file to save the image
                        UriProvider uriProvider = UriManager.getImageUriProvider(Constants.APP_IMG_DIR);
                        /*
                        We get return a uri of the location where the requested file will be created.
                        */
                        uri = uriProvider.getImageUri(this);

                        // EXTRA_OUTPUT makes the camera write the full image to this uri, and the
                        // result comes back to onActivityResult under request code CAMERA.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(cameraIntent, CAMERA);
                    } else {
                        Toast.makeText(getApplicationContext(), "We dont find camera app to take Pothole photo.",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes the touch, so the address field never handles it itself. Touches
        // on other views return false and are handled normally.
        boolean proceedOp = true;
        switch (view.getId()) {

            case R.id.edt_address:
                if (HttpContractData.ClosePotholeData.ADDRESS == null) {
                    Toast.makeText(getApplicationContext(),
                            "Application will fill it once you take the photo.",
                            Toast.LENGTH_LONG).show();
                }
                break;

            default:
                proceedOp = false;
                break;
        }

        return proceedOp;
    }

    //Check if the lat/lng point lies inside the polygon

    @SuppressLint("UseValueOf")
    public boolean WithinWard(String ward_boundary_coordinates, String lat, String lng) {
        // Even-odd ray casting. The boundary is read as vertices, each a latitude followed by a
        // longitude. For each edge whose longitude span holds lng, it works out the edge's
        // latitude at lng. If that latitude is below lat, oddNodes flips. An odd number of flips
        // means the point is inside. Points exactly on an edge may land on either side.
        String wardBoundary = ward_boundary_coordinates;
        boolean oddNodes = false;
        List<Object> poly = new ArrayList<Object>();
        List<Object> pointX = new ArrayList<Object>();
        List<Object> pointY = new ArrayList<Object>();
        if (wardBoundary != "") {
            // Parentheses become spaces, and Double parsing ignores surrounding whitespace. For
            // example, "(0,0),(0,10),(10,10),(10,0)" splits into eight values, giving four
            // vertices with latitudes 0, 0, 10, 10 and longitudes 0, 10, 10, 0.
            String strLatLng = wardBoundary.replace('(', ' ').replace(')', ' ');
            // remove the COMMA and split the String into the String array
            String coord[] = strLatLng.split(",");

            // The value count must be even. An odd count makes the pairing loop below read one
            // past the end and throw IndexOutOfBoundsException, and a non-numeric value throws
            // NumberFormatException when parsed.
            int nvert = coord.length / 2;

            // Add all the String into the List
            for (int m = 0; m < coord.length; m++) {

                poly.add(coord[m]);
            }

            // Add the lat into the list x and lang into the list y
            for (int m = 0; m < poly.size(); m++) {
                pointX.add(poly.get(m));

                ++m;// FIRST VALUE WILL BE LATITUDE AND NEXT WILL BE LONGITUDE

                pointY.add(poly.get(m));
            }


            // j starts at the last vertex, so the first edge tested is the closing edge from the
            // last vertex back to the first.
            int i, j = nvert - 1;
            for (i = 0; i < nvert; i++) {
                // One bound is strict and the other is not, so a vertex lying exactly at lng
                // counts for only one of its two edges. An edge with equal longitudes at both ends
                // never passes this test, so the division below never divides by zero.
                if (((new Double(pointY.get(i).toString()) < (new Double(lng))) && (new Double(pointY.get(j).toString()) >= (new Double(lng))))
                        || ((new Double(pointY.get(j).toString()) < (new Double(lng))) && (new Double(pointY.get(i).toString()) >= (new Double(lng))))) {

                    // With the square above and the point at lat 5, lng 5: the edge from vertex 0
                    // to 1 crosses lng 5 at latitude 0, which is below 5, so oddNodes flips to
                    // true. The edge from vertex 2 to 3 crosses at latitude 10, which is not below
                    // 5. The two flat edges fail the span test. One flip, so the point is inside.
                    if (new Double(pointX.get(i).toString()) + (new Double(lng) - new Double(pointY.get(i).toString())) / ((new Double(pointY.get(j).toString())) - (new Double(pointY.get(i).toString())))
                            * ((new Double(pointX.get(j).toString())) - (new Double(pointX.get(i).toString()))) < (new Double(lat))) {
                        oddNodes = !oddNodes;
                    }
                }

                j = i;
            }
        }

        return oddNodes;
    }

    @Override
    public void onLocationUpdated(Location current_location) {
        // Cancelling stops the two-minute timeout. The timer's onCancelled then stops the location
        // updates and closes the progress dialog.
        if (mAsyncTimer != null) {
            mAsyncTimer.cancel(true);
        }
        location = current_location;
        gotLocation = true;

        /** Here we are saving location as a geo-tag to the exif metadata of the taken pothole photo*/
        if (BitmapManipulator.setGeoTag(uri.getPath(), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()))) {

            // A local lookup is tried first. When it yields null and a network exists,
            // AsyncDoGoogleApiCall fetches the address over HTTP and calls saveImageData itself.
            HttpContractData.ClosePotholeData.ADDRESS = Geocoder.doGeocode(this, current_location.getLatitude(), current_location.getLongitude());
            if (HttpContractData.ClosePotholeData.ADDRESS != null) {

                saveImageData();
            } else {

                if (CheckNetworkConnectivity.isConnectionExists(this)) {
                    // Do Google geocoding.
                    new AsyncDoGoogleApiCall().execute();
                } else {
                    // device network is unable to provide access to the internet.
                    Toast.makeText(getApplicationContext(),
                            "No network connection / Service exists.Unable to get your readable location.",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void dismissProgressDialog() {
        // The null check covers calls made before any progress dialog was created.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(this, "",
                "Getting current location....");
    }

    /**
     * Tests the static location from onLocationUpdated against every ward boundary in
     * R.array.geofances and stops at the first ward that contains it. No boundary containing it,
     * or an empty array, gives false.
     */
    private class AsyncCheckGeofencing extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ClosePotholeActivity.this, "", "Checking Geofencing...");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String wardGeoFances[] = getResources().getStringArray(R.array.geofances);
            boolean isPresent = false;

            for (int k = 0; k < wardGeoFances.length; k++) {

                // Latitude and longitude go in as strings, and WithinWard parses them back into
                // numbers.
                isPresent = WithinWard(wardGeoFances[k], String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                if (isPresent) {
                    break;
                }
            }
            return isPresent;
        }

        @Override
        protected void onPostExecute(Boolean isInsideGeofence) {
            super.onPostExecute(isInsideGeofence);
            progressDialog.dismiss();

            // Only a location inside some ward goes on to the close request. Otherwise a message
            // is shown and nothing is sent.
            if (isInsideGeofence) {

                // so u can go for close pothole.
                new AsyncClosePothole().execute();
            } else {
                Toast.makeText(getApplicationContext(), ClosePotholeActivity.this.getResources().getString(R.string.close_pothole_sorry_message),
                        Toast.LENGTH_LONG).show();

            }
        }
    }

    private class AsyncClosePothole extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ClosePotholeActivity.this, "", "Closing pothole ...     ");

        }

        @Override
        protected String doInBackground(Void... params) {
            String response = "";

            // Credentials and keys come from the same preferences file that logout clears. Missing
            // entries become empty strings.
            sharedPreferences = getSharedPreferences(getResources().getString(R.string.pref_file_name), Context.MODE_PRIVATE);

            String userName = sharedPreferences.getString(getResources().getString(R.string.pref_userName), "");
            String password = sharedPreferences.getString(getResources().getString(R.string.pref_password), "");
            String URL = getResources().getString(R.string.VOCMWPotholeClose);
            String userKey = sharedPreferences.getString(getResources().getString(R.string.pref_userKey), "");
            String designationKey = sharedPreferences.getString(getResources().getString(R.string.pref_designationKey), "");
            // The same stage value is sent by the pothole-number request.
            String stage = "Attend";

            HttpClosePothole httpClosePothole = new HttpClosePothole(userName, password, URL, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), getApplicationContext(), userKey, designationKey, stage);
            response = httpClosePothole.doClosePotholeRequest();

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            // Any of these four codes from the request class counts as a failed request and offers
            // a retry through HTTP_UNABLE_TO_PROCESS. whichDialog marks the close request as the
            // one to retry.
            if (result.equals("TO") || result.equals("IOE") || result.equals("CPE") || result.equals("UE")) {
                whichDialog = POTHOLE_CLOSE_DIALOG;
                dialogFragmentCreater = new DialogFragmentCreater();
                Bundle b = new Bundle();
                b.putInt("dialogKey", DialogFragmentCreater.HTTP_UNABLE_TO_PROCESS);
                // Time out or not available active Internet connection.
                dialogFragmentCreater.setArguments(b);
                dialogFragmentCreater.setCancelable(false);
                dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");

            } else if (result.trim().contains("Closed")) {

                /**
                 * Destroying the pothole data currently stored in memory.
                 */
                PotholeGarbageCollector.CollectClosePotholeData();

                dialogFragmentCreater = new DialogFragmentCreater();
                Bundle b = new Bundle();
                b.putInt("dialogKey", DialogFragmentCreater.HTTP_RESPONSE_SUCCESS);
                b.putString(message, result);
                dialogFragmentCreater.setArguments(b);
                dialogFragmentCreater.show(getSupportFragmentManager(), "Success");

            } else if (result.trim().contains("Sorry")) {
                whichDialog = POTHOLE_CLOSE_DIALOG;
                dialogFragmentCreater = new DialogFragmentCreater();
                Bundle b = new Bundle();
                b.putInt("dialogKey", DialogFragmentCreater.HTTP_RESPONSE_SORRY);
                b.putString(message, result);
                dialogFragmentCreater.setArguments(b);
                dialogFragmentCreater.show(getSupportFragmentManager(), "Fail");

            }
        }
    }

    /**
     * Shows no dialog of its own. The location progress dialog from onResume stays up until this
     * task's result dismisses it, directly or through saveImageData.
     */
    public class AsyncDoGoogleApiCall extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String address = "";

            // Reads the static location stored by onLocationUpdated just before this task started.
            double latitude = location.getLatitude();

            HttpReverseGeocoding hrgc = new HttpReverseGeocoding(latitude, location.getLongitude());
            address = hrgc.doReverseGeocoding();

            return address;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // These four codes mean the request itself failed. ADDRESS is reset, so tapping the
            // address field still shows the hint.
            if (result.equals("TO") || result.equals("IOE") || result.equals("CPE") || result.equals("UE")) {
                /* The request failed (time out or no Internet), so we cant get the address.*/
                HttpContractData.ClosePotholeData.ADDRESS = null;
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Unable to get your readable location.", Toast.LENGTH_LONG).show();

            } else if (result.equals("ZERO_RESULTS") || result.equals("OVER_QUERY_LIMIT") || result.equals("REQUEST_DENIED") || result.equals("UNKNOWN_ERROR") || result.equals("INVALID_REQUEST")) {

                /*
                The request reached the service, but it could not geocode this latitude and
                longitude, so we cant get the address.
                 */
                HttpContractData.ClosePotholeData.ADDRESS = null;
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Unable to get your readable location.", Toast.LENGTH_LONG).show();

            } else {

                // Any other reply is taken as the address text.
                HttpContractData.ClosePotholeData.ADDRESS = result;
                saveImageData();

            }


        }


    }

    private class AsyncGetAttendPotholeNos extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ClosePotholeActivity.this, "", "Getting attended Potholes ....");

        }

        @Override
        protected String doInBackground(Void... params) {
            String response = "";

            // Credentials, keys and the Attend stage are read the same way as in
            // AsyncClosePothole.
            sharedPreferences = getSharedPreferences(getResources().getString(R.string.pref_file_name), Context.MODE_PRIVATE);
            HttpGetPotholeNos httpGetAttendpotholeNos = new HttpGetPotholeNos(sharedPreferences.getString(getResources().getString(R.string.pref_userName), ""),

                    sharedPreferences.getString(getResources().getString(R.string.pref_password), ""), ClosePotholeActivity.this.getResources().getString(R.string.StageAndUserWisePotholes), getApplicationContext(), sharedPreferences.getString(getResources().getString(R.string.pref_userKey), ""),

                    sharedPreferences.getString(getResources().getString(R.string.pref_designationKey), ""), "Attend");

            response = httpGetAttendpotholeNos.doPotholeNoRequest();

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Set before the result is examined, so even a failed or Sorry reply is not repeated
            // by onResume; retries go through the dialogs.
            IS_POTHOLE_NO_TAKEN = true;

            progressDialog.dismiss();
            // This drops any earlier fix and its photo, so the geofence check and close use only a
            // fix taken for a new photo.
            location = null;
            HttpContractData.ClosePotholeData.IMAGE = null;

            if (result.equals("TO") || result.equals("IOE") || result.equals("CPE") || result.equals("UE")) {
                whichDialog = POTHOLE_NO_DIALOG;
                dialogFragmentCreater = new DialogFragmentCreater();
                Bundle b = new Bundle();
                b.putInt("dialogKey", DialogFragmentCreater.HTTP_UNABLE_TO_PROCESS);
                dialogFragmentCreater.setArguments(b);
                dialogFragmentCreater.setCancelable(false);
                dialogFragmentCreater.show(getSupportFragmentManager(), "GMSdialog");

            } else if (result.trim().contains("Sorry")) {
                whichDialog = POTHOLE_NO_DIALOG;
                dialogFragmentCreater = new DialogFragmentCreater();
                Bundle b = new Bundle();
                b.putInt("dialogKey", DialogFragmentCreater.HTTP_RESPONSE_SORRY);
                b.putString("message", result);
                dialogFragmentCreater.setArguments(b);
                dialogFragmentCreater.setCancelable(false);
                dialogFragmentCreater.show(getSupportFragmentManager(), "Fail");

            } else if (result.trim().contains("Success")) {
                IS_POTHOLE_NO_TAKEN = true;
                // For example, "Success,P_1,P_2" becomes "Success,P/1,P/2" and splits into three
                // parts. Slot 0, which held the first part, is overwritten by the placeholder,
                // giving Select Pothole No, P/1, P/2.
                result = result.replace("_", "/");

                String[] resultClone = result.trim().split(",");

                HttpContractData.AttendPotholeData.POTHOLE_NOS = new String[resultClone.length];
                HttpContractData.AttendPotholeData.POTHOLE_NOS[0] = "Select Pothole No";
                int i = 1;
                while (i < resultClone.length) {
                    HttpContractData.AttendPotholeData.POTHOLE_NOS[i] = resultClone[i];
                    i++;
                }

                // Rebuilds the pothole-number spinner and attaches its selection listener.
                ClosePotholeActivity.this.setSpinnerPotholeNo();

                Toast.makeText(getApplicationContext(), "Now, You have all Pothole nos assigned to you.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Timeout for one location search. It sleeps two minutes in the background, then gives up on
     * the search unless cancelled first. cancel(true) interrupts the sleep, and AsyncTask then
     * calls onCancelled instead of onPostExecute.
     */
    private class AsyncTimer extends AsyncTask<Void, Void, Void> {

        /**
         * 60000 ms, so the sleep below lasts 120000 ms.
         */
        private final int ONE_MINUTE = 1000 * 60;
        /**
         * Set by onPause just before cancel. It tells cancelLocationUpdate to keep the providers'
         * looking-for-updates flag set.
         */
        private boolean isTempPaused;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(2 * ONE_MINUTE);
            } catch (InterruptedException e) {
                // An interrupt from cancel(true) ends the sleep early, and the task is then
                // treated as cancelled.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
             /*
            As this method will be called after 2 minutes when activity is on foreground.so we
            will show Unable to get location dialog and will stop the location retrieval process
             */
            cancelLocationUpdate();
            // Clearing isPhotoTaken stops onResume from searching again, so the user has to take a
            // new photo to retry.
            isPhotoTaken = false;

            new AlertDialog.Builder(ClosePotholeActivity.this)
                    .setTitle(R.string.dlg_title_location_unable_to_get_loc)
                    .setMessage(R.string.dlg_msg_location_unable_to_get_loc)
                    .setPositiveButton("OK", null).create().show();
        }

        public void setTempPaused(boolean isTempPaused) {
            this.isTempPaused = isTempPaused;
        }

        @Override
        protected void onCancelled() {
            // Reached after onLocationUpdated or onPause cancels the task. Either way the search
            // is stopped and the dialog closed.
            cancelLocationUpdate();
        }

        /**
         * Stops whichever provider is searching. After a timeout or a received location the
         * looking flag is cleared; during a pause it is kept, so only the providers' updates stop.
         */
        private void cancelLocationUpdate() {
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
            // Reset, so the pause marker applies to one cancellation only.
            isTempPaused = false;
            dismissProgressDialog();
        }
    }
}
