/*
 * Holds a latitude and longitude pair; Gson maps the JSON key long onto the longitude field.
 * Either value may be null. equals compares both values with Double.equals and treats a null value
 * as never equal to another instance.
 */
package io.smooch.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Coordinates implements Serializable {

    public Coordinates () {}

    /**
     * Message's copy constructor uses this to give each copy its own instance.
     */
    public Coordinates(Double lat, Double lon) {
        this.lat = lat;
        this.longitude = lon;
    }

    @SerializedName("lat")
    private Double lat;

    @SerializedName("long")
    private Double longitude;


    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }

        Coordinates coords = (Coordinates) o;
        // Null coordinates equal only the same instance; no hashCode override accompanies this.
        return this.lat != null && this.lat.equals(coords.lat) &&
                this.longitude != null && this.longitude.equals(coords.longitude);
    }
}
