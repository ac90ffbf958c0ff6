/*
 * Pairs a HERE MapRoute with a BoundingBoxBuilder for the route's extent. Both are set by the
 * caller through chainable setters, and either may be null. MapManager adds and removes the
 * MapRoute on the map.
 */
package com.pelverio.goCatch.maps;

import com.pelverio.goCatch.model.GoCatchLatLng;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.MapRoute;

public class RouteOverlay {

    private MapRoute mapRoute;
    private BoundingBoxBuilder bounds;

    public MapRoute getMapRoute() {
        return mapRoute;
    }

    public RouteOverlay setMapRoute(MapRoute mapRoute) {
        this.mapRoute = mapRoute;
        return this;
    }

    public BoundingBoxBuilder getBounds() {
        return bounds;
    }

    public RouteOverlay setBounds(BoundingBoxBuilder bounds) {
        this.bounds = bounds;
        return this;
    }

    public GoCatchLatLng getEndPoint() {
        // Reads the last point of the route geometry, which must hold at least one point or
        // get(-1) throws. Returns null when no route is attached.
        if (mapRoute != null && mapRoute.getRoute() != null) {
            int size = mapRoute.getRoute().getRouteElements().getGeometry().getAllPoints().size();
            GeoCoordinate coordinate = mapRoute.getRoute()
                    .getRouteElements().getGeometry().getAllPoints().get(size-1);
            return new GoCatchLatLng(coordinate.getLatitude(), coordinate.getLongitude());
        }
        return null;
    }

    public void setColor(int color) {
        if (mapRoute != null) {
            mapRoute.setColor(color);
        }
    }
}
