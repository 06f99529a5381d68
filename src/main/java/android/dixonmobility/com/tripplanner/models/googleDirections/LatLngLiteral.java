/*
 * A latitude and longitude pair from a directions response. toString gives "lat,lng", such as
 * 41.5,-87.5.
 */
package android.dixonmobility.com.tripplanner.models.googleDirections;

public class LatLngLiteral {

    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public String toString() {
        return lat + "," + lng;
    }
}
