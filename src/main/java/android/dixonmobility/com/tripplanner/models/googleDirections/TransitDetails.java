/*
 * The transit part of a step as Gson reads it: the stops where the rider boards and leaves, their
 * times, the headsign, the line, and the number of stops ridden.
 */
package android.dixonmobility.com.tripplanner.models.googleDirections;

import com.google.gson.annotations.SerializedName;

public class TransitDetails {

    @SerializedName("departure_stop")
    private TransitStop departureStop;
    @SerializedName("arrival_stop")
    private TransitStop arrivalStop;
    @SerializedName("departure_time")
    private Time departureTime;
    @SerializedName("arrival_time")
    private Time arrivalTime;
    private String headsign;
    @SerializedName("num_stops")
    private Integer numStops;
    private Line line;

    public TransitStop getDepartureStop() {
        return departureStop;
    }

    public TransitStop getArrivalStop() {
        return arrivalStop;
    }

    public Time getDepartureTime() {
        return departureTime;
    }

    public Time getArrivalTime() {
        return arrivalTime;
    }

    public String getHeadsign() {
        return headsign;
    }

    public Integer getNumStops() {
        return numStops;
    }

    public Line getLine() {
        return line;
    }

    @Override
    public String toString() {
        // Times are left out. Stops print by name through TransitStop.toString.
        return "TransitDetails{line=" + line + ", headsign=" + headsign + ", numStops=" + numStops
                + ", departureStop=" + departureStop + ", arrivalStop=" + arrivalStop + "}";
    }
}
