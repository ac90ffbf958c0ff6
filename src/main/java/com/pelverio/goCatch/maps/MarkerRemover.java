/*
 * Removes one marker; the signature matches MapManager.removeMarker.
 */
package com.pelverio.goCatch.maps;

public interface MarkerRemover {
    void removeMarker(MapMarkerWrapper marker);
}
