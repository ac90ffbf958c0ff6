// Stand-in for the HERE SDK (not served): the waypoints (in order) and options of a route request.
package com.here.android.mpa.routing;

import java.util.ArrayList;
import java.util.List;

public class RoutePlan {

    private final List<RouteWaypoint> waypoints = new ArrayList<>();
    private RouteOptions routeOptions;

    public RoutePlan setRouteOptions(RouteOptions options) {
        this.routeOptions = options;
        return this;
    }

    public RoutePlan addWaypoint(RouteWaypoint waypoint) {
        waypoints.add(waypoint);
        return this;
    }

    List<RouteWaypoint> getWaypoints() {
        return waypoints;
    }
}
