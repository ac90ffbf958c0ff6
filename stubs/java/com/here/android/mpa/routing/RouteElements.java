// Stand-in for the HERE SDK (not served): the parts of a route; here only its line.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoPolyline;

public class RouteElements {

    private final GeoPolyline geometry;

    RouteElements(GeoPolyline geometry) {
        this.geometry = geometry;
    }

    public GeoPolyline getGeometry() {
        return geometry;
    }
}
