/*
 * One step of a leg as Gson reads it. Each snake_case key reaches its field only through
 * SerializedName, so renaming a field without keeping its annotation leaves that field null.
 */
package android.dixonmobility.com.tripplanner.models.googleDirections;

import com.google.gson.annotations.SerializedName;

public class Step {

    @SerializedName("travel_mode")
    private String travelMode;
    @SerializedName("html_instructions")
    private String htmlInstructions;
    private Duration duration;
    /**
     * The start and end coordinates print through LatLngLiteral.toString as lat,lng.
     */
    @SerializedName("start_location")
    private LatLngLiteral startLocation;
    @SerializedName("end_location")
    private LatLngLiteral endLocation;
    private Polyline polyline;
    @SerializedName("transit_details")
    private TransitDetails transitDetails;

    /**
     * "WALKING" or "TRANSIT".
     */
    public String getTravelMode() {
        return travelMode;
    }

    public String getHtmlInstructions() {
        return htmlInstructions;
    }

    public Duration getDuration() {
        return duration;
    }

    public LatLngLiteral getStartLocation() {
        return startLocation;
    }

    public LatLngLiteral getEndLocation() {
        return endLocation;
    }

    public Polyline getPolyline() {
        return polyline;
    }

    /**
     * Only on TRANSIT steps.
     */
    public TransitDetails getTransitDetails() {
        return transitDetails;
    }

    @Override
    public String toString() {
        // The locations and polyline are left out of this text form.
        return "Step{travelMode=" + travelMode + ", htmlInstructions=" + htmlInstructions
                + ", duration=" + duration + ", transitDetails=" + transitDetails + "}";
    }
}
