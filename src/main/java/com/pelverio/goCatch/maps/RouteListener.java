/*
 * Adds and removes route overlays, like MapManager's addRoute and removeRoute.
 */
package com.pelverio.goCatch.maps;

public interface RouteListener {
    void addRoute(RouteOverlay route);
    void removeRoute(RouteOverlay route);
}
