// Stands in for Play services' CameraUpdate: a new target and/or zoom for the map camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;
    /** A bounds update without its own width and height needs the map view laid out. */
    final boolean needsMapSize;

    CameraUpdate(LatLng target, Float zoom, boolean needsMapSize) {
        this.target = target;
        this.zoom = zoom;
        this.needsMapSize = needsMapSize;
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(target != null ? target : current.target, zoom != null ? zoom : current.zoom);
    }
}
