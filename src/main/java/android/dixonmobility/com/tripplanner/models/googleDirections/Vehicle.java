package android.dixonmobility.com.tripplanner.models.googleDirections;

/**
 * type is the vehicle kind such as "BUS", "SUBWAY", "HEAVY_RAIL".
 */
public class Vehicle {

    private String type;

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return type;
    }
}
