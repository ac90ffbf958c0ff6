package com.pelverio.goCatch.maps;

import com.pelverio.goCatch.model.GoCatchLatLng;

/**
 * Receives the region's corner coordinates, top-left then bottom-right.
 */
public interface BoundsChangeListener {
    /**
     * Called when the bounds of the displayed region changed.
     */
    void onBoundsChanged(GoCatchLatLng leftTop, GoCatchLatLng bottomRight);
}
