// Stand-in for the HERE SDK (not served): how a route is to be made; the stand-in router draws a
// straight line through the waypoints whatever the mode and type.
package com.here.android.mpa.routing;

public class RouteOptions {

    public enum TransportMode {
        CAR
    }

    public enum Type {
        FASTEST
    }

    private TransportMode transportMode = TransportMode.CAR;
    private Type routeType = Type.FASTEST;

    public RouteOptions setTransportMode(TransportMode mode) {
        this.transportMode = mode;
        return this;
    }

    public RouteOptions setRouteType(Type type) {
        this.routeType = type;
        return this;
    }
}
