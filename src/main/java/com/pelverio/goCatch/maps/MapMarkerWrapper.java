/*
 * Pairs a HERE MapMarker, created in the constructor, with a string id, and offers chainable
 * setters that write straight to that marker. MapManager.addMarker fills one from MarkerOptions
 * and adds getMarker() to the map. The id is kept only in the wrapper and is never written to the
 * marker.
 */
package com.pelverio.goCatch.maps;

import android.graphics.PointF;

import com.pelverio.goCatch.services.AppLogger;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.mapping.MapMarker;

import java.io.IOException;
import java.util.Locale;

public class MapMarkerWrapper {
    private MapMarker marker;
    private String markerId;

    public MapMarkerWrapper() {
        // Created eagerly so that every setter can write to the marker without a null check.
        marker = new MapMarker();
    }

    public MapMarkerWrapper setId(String markerId) {
        this.markerId = markerId;
        return this;
    }

    public MapMarkerWrapper setCoordinate(double latitude, double longitude) {
        this.marker.setCoordinate(new GeoCoordinate(latitude, longitude));
        return this;
    }

    public MapMarker getMarker() {
        return marker;
    }

    public MapMarkerWrapper setAnchor(float x, float y) {
        marker.setAnchorPoint(new PointF(x, y));
        return this;
    }

    public MapMarkerWrapper setTitle(String title) {
        marker.setTitle(title);
        return this;
    }

    public MapMarkerWrapper setZIndex(int zIndex) {
        marker.setZIndex(zIndex);
        return this;
    }

    /**
     * If loading the resource fails, the error is logged and the marker keeps its earlier icon;
     * the wrapper is still returned so the chain can continue.
     */
    public MapMarkerWrapper setIconResource(int iconResource) {
        try {
            Image markerDrawable = new Image();
            markerDrawable.setImageResource(iconResource);
            marker.setIcon(markerDrawable);
        } catch (IOException e) {
            AppLogger
                .getInstance()
                .logError(
                    String.format(Locale.ENGLISH,
                        "Problem setting drawable resource to marker. Exception is %s",
                        e.getMessage())
                );
        }
        return this;
    }
}
