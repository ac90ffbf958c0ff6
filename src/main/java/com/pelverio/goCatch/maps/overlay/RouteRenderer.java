package com.pelverio.goCatch.maps.overlay;

import com.pelverio.goCatch.maps.RouteListener;

/**
 * The route delegate under the name the approach screen imports; it is maps.RouteListener.
 */
public interface RouteRenderer extends RouteListener {
}
