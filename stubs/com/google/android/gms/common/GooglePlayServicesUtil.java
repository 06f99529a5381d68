// Stands in for Play services' GooglePlayServicesUtil availability check.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    /** The stand-in services are compiled into the app, so they are always there. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
