// Stand-in for the HERE SDK (not served): a route line the map keeps, with its colour.
package com.here.android.mpa.mapping;

import com.here.android.mpa.routing.Route;

public class MapRoute extends MapObject {

    private final Route route;
    private int color;

    public MapRoute(Route route) {
        this.route = route;
    }

    public Route getRoute() {
        return route;
    }

    public MapRoute setColor(int color) {
        this.color = color;
        return this;
    }
}
