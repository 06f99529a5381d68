// Stands in for Play services' MapsInitializer.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    /** The placeholder maps need no set-up, so this always succeeds. */
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
