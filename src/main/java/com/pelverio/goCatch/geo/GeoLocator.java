package com.pelverio.goCatch.geo;

import com.pelverio.goCatch.model.LatLng2;

/**
 * Turns an x and y float position into a LatLng2 coordinate.
 */
public interface GeoLocator {
    LatLng2 locate(float x, float y);
}
