// Stands in for Play services' GoogleMapOptions; kept in a Bundle so that SupportMapFragment can
// hold them as its arguments.
package com.google.android.gms.maps;

import android.os.Bundle;

public final class GoogleMapOptions {

    static final String MAP_TYPE = "mapType", COMPASS = "compass", ROTATE = "rotateGestures", TILT = "tiltGestures";

    final Bundle values;

    public GoogleMapOptions() {
        this(new Bundle());
    }

    GoogleMapOptions(Bundle values) {
        this.values = values;
    }

    public GoogleMapOptions mapType(int mapType) {
        values.putInt(MAP_TYPE, mapType);
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        values.putBoolean(COMPASS, enabled);
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        values.putBoolean(ROTATE, enabled);
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        values.putBoolean(TILT, enabled);
        return this;
    }
}
