/*
 * One leg of a route as Gson reads it. The departure_time key fills departureTime, while duration
 * and steps use their JSON names. Any field whose key is absent stays null.
 */
package android.dixonmobility.com.tripplanner.models.googleDirections;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Leg {

    @SerializedName("departure_time")
    private Time departureTime;
    private Duration duration;
    private List<Step> steps;

    /**
     * Null when the route has no fixed schedule, such as a walk only.
     */
    public Time getDepartureTime() {
        return departureTime;
    }

    public Duration getDuration() {
        return duration;
    }

    public List<Step> getSteps() {
        return steps;
    }

    @Override
    public String toString() {
        return "Leg{departureTime=" + departureTime + ", duration=" + duration + ", steps=" + steps + "}";
    }
}
