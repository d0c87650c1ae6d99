/*
 * Requests repeated fused location updates through the inherited client and passes a fix to the
 * host activity, then stops listening. Call onCreate, onStart and initRequest, configure the
 * request with the chained setters, then call requestLocationUpdates once the client is connected.
 * Each arriving location removes the listener and clears the looking flag before the activity
 * callback runs.
 */
package com.peldetor.locactionprovider;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class UpdatedLocationProvider extends LocationClient implements LocationListener {

    private static final String TAG = UpdatedLocationProvider.class.getSimpleName();
    private LocationRequest mLocationRequest;
    private OnLocationUpdated locationUpdated;
    /**
     * Tracks whether a request is pending: it is set in requestLocationUpdates and cleared in
     * onLocationChanged or through the setter.
     */
    private boolean islookingForLocationUpdates;

    /**
     * Required interface that is used to return the result of location updates
     */
    public static interface OnLocationUpdated {
        public void onLocationUpdated(Location location);
    } // end interface OnLocationUpdated

    /**
     * Returns null when the activity does not implement OnLocationUpdated, because the cast
     * failure is caught here; callers must check the result before chaining setters.
     */
    public UpdatedLocationProvider initRequest(Activity activity) {

        try {
            // This makes sure that the container activity has implemented
            // the callback interface. If not, it throws an exception
            locationUpdated = (OnLocationUpdated) activity;

            mLocationRequest = new LocationRequest();
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "Activity must implement the OnLocationUpdated interface");
            return null;
        }

        return this;
    } // end method initRequest

    /**
     * Removes this listener from the fused provider, and onLocationChanged calls it on each fix.
     */
    public void onPause() {

        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    } // end method onPause


    public UpdatedLocationProvider setLocationInterval(long intervalInMilli) {
        mLocationRequest.setInterval(intervalInMilli);
        return this;
    } // end method setLocationInterval

    public UpdatedLocationProvider setFastestLocationInterval(long intervalInMilli) {
        mLocationRequest.setFastestInterval(intervalInMilli);
        return this;
    } // end method setFastestLocationInterval

    public UpdatedLocationProvider setPriority(int priority) {
        mLocationRequest.setPriority(priority);
        return this;
    }

    /**
     * Calling this again while a request is pending re-registers the same listener, which replaces
     * its earlier request with the current settings.
     */
    public synchronized void requestLocationUpdates() {

        if (!islookingForLocationUpdates) {
            islookingForLocationUpdates = true;
        }

        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    } // end method requestLocationUpdates


    @Override
    public void onLocationChanged(Location location) {
        onPause();
        islookingForLocationUpdates = false;
        locationUpdated.onLocationUpdated(location);
    } // end method onLocationChanged


    public boolean isIslookingForLocationUpdates() {
        return islookingForLocationUpdates;
    }

    public void setIslookingForLocationUpdates(boolean islookingForLocationUpdates) {
        this.islookingForLocationUpdates = islookingForLocationUpdates;
    }

} // end class UpdatedLocationProvider
