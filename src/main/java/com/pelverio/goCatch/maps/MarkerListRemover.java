/*
 * Removes a batch of markers; the signature matches MapManager.removeMarkers.
 */
package com.pelverio.goCatch.maps;

import java.util.List;

public interface MarkerListRemover {
    void removeMarkers(List<MapMarkerWrapper> markers);
}
