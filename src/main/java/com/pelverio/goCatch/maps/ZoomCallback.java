package com.pelverio.goCatch.maps;

/**
 * Zooms the map to the given bounds, with optional padding.
 */
public interface ZoomCallback {
    /**
     * Padding, when given, follows MapManager.zoomToBounds layout.
     */
    void zoomTo(BoundingBoxBuilder boxBuilder, int ...padding);
}
