/*
 * Adds a marker from options; the signature matches MapManager.addMarker.
 */
package com.pelverio.goCatch.maps;

public interface MarkerFactory {
    MapMarkerWrapper addMarker(MarkerOptions options);
}
