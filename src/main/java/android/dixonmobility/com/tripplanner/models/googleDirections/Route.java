/*
 * One route alternative as Gson reads it: its legs and the warnings to show with it. The summary
 * is exposed only through toString.
 */
package android.dixonmobility.com.tripplanner.models.googleDirections;

import java.util.List;

public class Route {

    private String summary;
    private List<Leg> legs;
    private List<String> warnings;

    public List<Leg> getLegs() {
        return legs;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    @Override
    public String toString() {
        return "Route{summary=" + summary + ", legs=" + legs + ", warnings=" + warnings + "}";
    }
}
