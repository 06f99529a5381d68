/*
 * Converts Location.distanceTo's metres into miles, using 1609.344 metres to the international
 * mile.
 */
package com.obmevo.android.chicagocta.util;

import android.location.Location;

public class GeoUtil {

    private static final double METERS_PER_MILE = 1609.344;

    private GeoUtil() {
    }

    /**
     * Distance between the two locations in miles.
     */
    public static double calcDistance(Location from, Location to) {
        return from.distanceTo(to) / METERS_PER_MILE;
    }
}
