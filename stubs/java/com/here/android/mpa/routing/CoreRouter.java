// Stand-in for the HERE SDK (not served): routing is a small working replacement; the route is a
// straight line through the plan's waypoints, delivered on the main looper. Fewer than two
// waypoints give INVALID_PARAMETERS.
package com.here.android.mpa.routing;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoreRouter {

    public interface Listener {
        void onProgress(int percent);

        void onCalculateRouteFinished(List<RouteResult> results, RoutingError error);
    }

    public void calculateRoute(RoutePlan plan, final Listener listener) {
        final List<GeoCoordinate> points = new ArrayList<>();
        for (RouteWaypoint waypoint : plan.getWaypoints()) {
            points.add(waypoint.getOriginalPosition());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (points.size() < 2) {
                    listener.onCalculateRouteFinished(Collections.<RouteResult>emptyList(), RoutingError.INVALID_PARAMETERS);
                    return;
                }
                listener.onProgress(100);
                listener.onCalculateRouteFinished(Collections.singletonList(new RouteResult(new Route(points))), RoutingError.NONE);
            }
        });
    }
}
