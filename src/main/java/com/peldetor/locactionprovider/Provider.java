package com.peldetor.locactionprovider;

public enum Provider {

    LAST_LOCATION_PROVIDER, // google play API that fetches the last location
    UPDATED_LOCATION_PROVIDER, // google play API that returns the updated location
    PLATFORM_LOCATION_PROVIDER; // android API that returns the updated location


} // end enum Provider
