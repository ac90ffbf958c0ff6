/*
 * Mutable holder of marker settings, with public fields and chainable setters.
 * MapManager.addMarker reads the fields directly when it builds a MapMarkerWrapper.
 */
package com.pelverio.goCatch.maps;

public class MarkerOptions {
    public double latitude;
    public double longitude;
    public String id;
    /**
     * title has no setter, so the field must be assigned directly.
     */
    public String title;
    public int iconResource;
    /**
     * A value of 0.0 means no anchor: addMarker only applies the anchor when both anchorX and
     * anchorY are non-zero.
     */
    public float anchorX;
    public float anchorY;
    public int zIndex;

    public MarkerOptions setId(String id) {
        this.id = id;
        return this;
    }

    public MarkerOptions setZIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions setCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        return this;
    }

    public MarkerOptions setIconResource(int iconResource) {
        this.iconResource = iconResource;
        return this;
    }

    public MarkerOptions setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        return this;
    }
}
