package com.pelverio.goCatch.maps.core;

/**
 * The route delegate under the name the in-trip screens import; it is maps.RouteListener.
 */
public interface RouteListener extends com.pelverio.goCatch.maps.RouteListener {
}
