// Stand-in for the HERE SDK (not served): a straight-line route through the waypoints, with the
// box around it.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolyline;

import java.util.List;

public class Route {

    private final GeoPolyline geometry;

    Route(List<GeoCoordinate> points) {
        this.geometry = new GeoPolyline(points);
    }

    /**
     * The box spans only the waypoints, since the stub route is straight lines between them.
     */
    public GeoBoundingBox getBoundingBox() {
        double north = -90, south = 90, west = 180, east = -180;
        for (GeoCoordinate point : geometry.getAllPoints()) {
            north = Math.max(north, point.getLatitude());
            south = Math.min(south, point.getLatitude());
            west = Math.min(west, point.getLongitude());
            east = Math.max(east, point.getLongitude());
        }
        return new GeoBoundingBox(new GeoCoordinate(north, west), new GeoCoordinate(south, east));
    }

    public RouteElements getRouteElements() {
        return new RouteElements(geometry);
    }
}
