/*
 * Asks the HERE core router for the fastest car route through a list of points. The first route
 * found is wrapped in an overlay with its bounding box and handed to a listener. calculateRoute
 * turns each point into a waypoint, keeping the list's order, and starts an asynchronous
 * calculation with this object as the callback. onCalculateRouteFinished builds the overlay. A
 * routing error is logged. The listener is not called when the result list is empty, when the
 * route is missing, or when no listener is set.
 */
package com.pelverio.goCatch.routing;

import com.pelverio.goCatch.maps.BoundingBoxBuilder;
import com.pelverio.goCatch.maps.RouteOverlay;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.services.AppLogger;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.RoutingError;

import java.util.List;

public class RouteCalculator implements CoreRouter.Listener {


    public interface RouteListener
    {
        void onRouteReady(RouteOverlay routeOverlay);
    }

    /**
     * One router is created per calculator and reused for every calculation it starts.
     */
    private CoreRouter router = new CoreRouter();
    private RouteListener listener;


    public void calculateRoute(List<GoCatchLatLng> waypoints)
    {
        RoutePlan routePlan = buildRoutePlan(waypoints);
        routePlan.setRouteOptions(buildRouteOptions());

        // Returns right away. The result comes back on onCalculateRouteFinished.
        router.calculateRoute(routePlan,this);

    }

    public void setListener(RouteListener listener) {
        this.listener = listener;
    }
    public void clearListener()
    {
        listener = null;
    }

    private RoutePlan buildRoutePlan(List<GoCatchLatLng> locations)
    {
        RoutePlan routePlan = new RoutePlan();

        RouteOptions routeOptions = new RouteOptions();
        routeOptions.setTransportMode(RouteOptions.TransportMode.CAR);
        routeOptions.setRouteType(RouteOptions.Type.FASTEST);
        routePlan.setRouteOptions(routeOptions);

        // Each GoCatchLatLng becomes one waypoint, in the same order as the list.
        for (GoCatchLatLng location : locations)
        {
            // Each waypoint is built as GeoCoordinate(latitude, longitude) from the point's lat
            // and lng values.
            routePlan.addWaypoint(new RouteWaypoint(new GeoCoordinate(location.getLat(), location.getLng())));
        }


        return routePlan;
    }
    private RouteOptions buildRouteOptions()
    {
        RouteOptions routeOptions = new RouteOptions();

        routeOptions.setTransportMode(RouteOptions.TransportMode.CAR);
        routeOptions.setRouteType(RouteOptions.Type.FASTEST);

        return routeOptions;
    }

    @Override
    public void onProgress(int i) {

    }

    @Override
    public void onCalculateRouteFinished(List<RouteResult> list, RoutingError routingError) {
        // If the route was calculated successfully
        if (routingError == RoutingError.NONE) {
            // Hand the first route and its bounds to the listener
            if (list != null && !list.isEmpty())
            {
                // Only the first result is used, even when the router returns more than one. If no
                // listener is set, no overlay is built.
                if (list.get(0).getRoute() != null && this.listener != null)
                {
                    RouteOverlay routeOverlay = new RouteOverlay();
                    BoundingBoxBuilder boundingBoxBuilder = new BoundingBoxBuilder();
                    routeOverlay.setMapRoute(new MapRoute(list.get(0).getRoute()));
                    // The overlay's bounds are built by BoundingBoxBuilder from the calculated
                    // route's own bounding box.
                    routeOverlay.setBounds(boundingBoxBuilder.setBounds(routeOverlay.getMapRoute().getRoute().getBoundingBox()));
                    this.listener.onRouteReady(routeOverlay);



                }

            }
        } else {
            // Log the route calculation failure
            AppLogger.getInstance().logError("Here maps routing error " + routingError.name());

        }

    }
}
