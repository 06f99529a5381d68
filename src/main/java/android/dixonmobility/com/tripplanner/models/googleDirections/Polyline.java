package android.dixonmobility.com.tripplanner.models.googleDirections;

public class Polyline {

    /**
     * Encoded polyline, as PolyUtil.decode reads it.
     */
    private String points;

    public String getPoints() {
        return points;
    }
}
