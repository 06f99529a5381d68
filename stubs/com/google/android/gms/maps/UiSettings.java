// Stands in for Play services' UiSettings of a GoogleMap.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean compassEnabled, rotateGesturesEnabled, tiltGesturesEnabled, scrollGesturesEnabled = true;

    UiSettings(GoogleMapOptions options) {
        compassEnabled = options.values.getBoolean(GoogleMapOptions.COMPASS, true);
        rotateGesturesEnabled = options.values.getBoolean(GoogleMapOptions.ROTATE, true);
        tiltGesturesEnabled = options.values.getBoolean(GoogleMapOptions.TILT, true);
    }

    /** Scrolling, zooming, tilting and rotating. */
    public void setAllGesturesEnabled(boolean enabled) {
        // Play services also switches zoom gestures here, but this stub keeps no zoom setting, so
        // zoom is unaffected.
        scrollGesturesEnabled = rotateGesturesEnabled = tiltGesturesEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }
}
