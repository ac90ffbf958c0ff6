// Stand-in for the HERE SDK (not served): the points of a route's line, in order.
package com.here.android.mpa.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoPolyline {

    private final List<GeoCoordinate> points;

    public GeoPolyline(List<GeoCoordinate> points) {
        this.points = Collections.unmodifiableList(new ArrayList<>(points));
    }

    public List<GeoCoordinate> getAllPoints() {
        return points;
    }
}
