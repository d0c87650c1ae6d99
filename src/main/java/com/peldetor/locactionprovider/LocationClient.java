/*
 * Wraps a GoogleApiClient for the LocationServices API and ties it to host lifecycle calls:
 * onCreate builds the client, onStart connects and onDestroy disconnects. Subclasses use the
 * protected client for their location calls, while the connection callbacks here only log.
 */
package com.peldetor.locactionprovider;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public abstract class LocationClient implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private final String TAG = LocationClient.class.getSimpleName(); // debugging tag
    protected GoogleApiClient mGoogleApiClient;

    /**
     * Must run before onStart, onDestroy or isConnectedToGoogleApi, since each of them uses
     * mGoogleApiClient.
     */
    public void onCreate(Context context){
        mGoogleApiClient = new GoogleApiClient.Builder(context).
                addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    } // end method onCreate

    public void onStart(){
        mGoogleApiClient.connect();
    } // end method onStart

    /**
     * Does nothing here; the connection stays open until onDestroy.
     */
    public void onStop(){};

    public void onDestroy(){
        mGoogleApiClient.disconnect();
    } // end method onDestroy

    /**
     * connect() is asynchronous, so this can be false right after onStart until onConnected is
     * called.
     */
    public boolean isConnectedToGoogleApi(){
        return mGoogleApiClient.isConnected();
    } // end method isConnectedToGoogleApi

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.v(TAG, "Connection to Google Api client failed");
    } // end method onConnectionFailed

    @Override
    public void onConnected(Bundle connectionHint) {

        Log.v(TAG, "Connected to Google Api client");
    } // end method onConnected

    @Override
    public void onConnectionSuspended(int cause) {

        Log.v(TAG, "Connection suspended to Google Api client");
    } // end method onConnectionSuspended

} // end class
