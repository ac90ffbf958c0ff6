package com.pelverio.goCatch.geo;

import com.pelverio.goCatch.model.GoCatchLatLng;

/**
 * Turns an x and y float position into a GoCatchLatLng coordinate.
 */
public interface GeoLocator {
    GoCatchLatLng locate(float x, float y);
}
