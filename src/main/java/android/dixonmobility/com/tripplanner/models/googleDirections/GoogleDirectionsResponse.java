package android.dixonmobility.com.tripplanner.models.googleDirections;

import java.util.List;

/**
 * Answer of the directions service: one route per alternative; none when nothing was found.
 */
public class GoogleDirectionsResponse {

    private List<Route> routes;

    public List<Route> getRoutes() {
        return routes;
    }
}
