/*
 * Returns the fused provider's last known location through the client built in
 * LocationClient.onCreate, so onCreate and a connected client must come first.
 */
package com.peldetor.locactionprovider;

import android.location.Location;

import com.google.android.gms.location.LocationServices;

public class LastLocationProvider extends LocationClient {

    public LastLocationProvider(){
    } // end constructor

    public Location getLastLocation(){
        return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    } // end method getLastLocation

} // end class LastLocationProvider
