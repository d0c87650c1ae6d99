package com.peldetor.locactionprovider;

import android.app.Activity;

public class LocationApi {

    /**
     * The Google API providers come back unbuilt. Callers must run onCreate and then onStart
     * before using them.
     */
    public static LastLocationProvider getLastLocationProvider(){
        return new LastLocationProvider();
    } // end method getLastLocationProvider

    public static UpdatedLocationProvider getUpdatedLocationProvider(){
        return new UpdatedLocationProvider();
    } // end method getUpdatedLocationProvider

    /**
     * Returns null if the activity does not implement OnLocationUpdated.
     */
    public static PlatformLocationProvider getPlatformLocationProvider(Activity activity){
        return new PlatformLocationProvider().init(activity);
    } // end method getPlatformLocationProvider


} // end class LocationApi
