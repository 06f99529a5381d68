// Stands in for Play services' PlaceAutocomplete: opens PlacePickerActivity, a plain picker where a
// name, a latitude and a longitude are typed in, and reads its result.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Locale;

public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = 2;

    static final String EXTRA_BOUNDS_CENTER = "bounds_center";
    public static final String EXTRA_NAME = "place_name";
    public static final String EXTRA_LATITUDE = "place_latitude";
    public static final String EXTRA_LONGITUDE = "place_longitude";
    public static final String EXTRA_STATUS_MESSAGE = "status_message";

    public static class IntentBuilder {
        private LatLngBounds bounds;

        /** Both modes open the same plain picker. */
        public IntentBuilder(int mode) {
        }

        /** The picker offers the centre of the bounds as its example coordinates. */
        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            this.bounds = bounds;
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(activity, PlacePickerActivity.class);
            if (bounds != null) {
                LatLng center = bounds.getCenter();
                intent.putExtra(EXTRA_BOUNDS_CENTER, new double[]{center.latitude, center.longitude});
            }
            return intent;
        }
    }

    /** The picked place, or null if the intent holds none. Its address is its coordinates. */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_LATITUDE)) return null;
        LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        String coordinates = String.format(Locale.US, "%.6f,%.6f", latLng.latitude, latLng.longitude);
        return new Place(coordinates, intent.getStringExtra(EXTRA_NAME), coordinates, latLng);
    }

    /** The status of a RESULT_ERROR answer. */
    public static Status getStatus(Context context, Intent intent) {
        String message = intent == null ? null : intent.getStringExtra(EXTRA_STATUS_MESSAGE);
        return new Status(13 /* ERROR */, message != null ? message : "Place picker error");
    }
}
