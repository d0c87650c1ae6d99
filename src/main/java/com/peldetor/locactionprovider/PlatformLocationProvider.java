package com.peldetor.locactionprovider;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Uses the platform LocationManager with the GPS provider only. It delivers a single fix to the
 * host activity and then stops listening.
 */
public class PlatformLocationProvider extends LocationClient implements LocationListener {

    private final String TAG = PlatformLocationProvider.class.getSimpleName();
    private boolean isLookingForLocationUpdates;
    private LocationManager mLocationManager;
    private UpdatedLocationProvider.OnLocationUpdated mOnLocationUpdated;

    /**
     * Must be called before the other methods. It returns null when the activity does not
     * implement OnLocationUpdated, so callers must check the result.
     */
    public PlatformLocationProvider init(Activity activity){

        try {
            // This makes sure that the container activity has implemented
            // the callback interface. If not, it throws an exception
            mOnLocationUpdated = (UpdatedLocationProvider.OnLocationUpdated) activity;

            // get the location manager from the location service
            mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "Activity must implement the OnLocationUpdated interface");
            return null;
        }

        return this;
    } // end method init

    @Override
    public void onStop() {
        // Removes this listener. It is also called automatically once the first fix arrives.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onDestroy() {
        // The platform listener is removed with the host, whether or not a fix arrived.
        onStop();
        super.onDestroy();
    }

    /**
     * minTimeInMilli and minDist pass straight to the GPS provider, as the minimum interval in
     * milliseconds and the minimum distance in metres.
     */
    public synchronized void requestLocationUpdates(int minTimeInMilli, int minDist){
        isLookingForLocationUpdates = true;

        // request updates from platform
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeInMilli, minDist, this);

    } // end method requestLocationUpdates


    @Override
    public void onLocationChanged(Location location) {
        // Unregistering before the callback limits delivery to one fix per request.
        this.onStop();
        // The flag is cleared before the callback. A callback that requests again therefore leaves
        // it correctly set to true.
        isLookingForLocationUpdates = false;
        mOnLocationUpdated.onLocationUpdated(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {


    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public boolean isLookingForLocationUpdates() {
        return isLookingForLocationUpdates;
    }

    public void setLookingForLocationUpdates(boolean isLookingForLocationUpdates) {
        this.isLookingForLocationUpdates = isLookingForLocationUpdates;
    }



} // end class
