/*
 * Builds one HERE GeoBoundingBox by merging boxes made from coordinates, or taken from another
 * builder, into the one it already holds. Each mutator returns the builder so calls can be
 * chained. The box stays null until the first extendBounds, mergeWith or setBounds call, so
 * getBounds can return null.
 */
package com.pelverio.goCatch.maps;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

public class BoundingBoxBuilder {
    private GeoBoundingBox bounds;

    public BoundingBoxBuilder extendBounds(double latitude, double longitude, int w, int h) {
        // On the first call there is no box to merge into, so a new one is built from the
        // coordinate and the w and h values.
        if (bounds != null) {
            bounds = bounds.merge(
                new GeoBoundingBox(new GeoCoordinate(latitude, longitude), w, h));
        } else {
            createBounds(latitude, longitude, w, h);
        }
        return this;
    }

    private void createBounds(double latitude, double longitude, int w, int h) {
        bounds = new GeoBoundingBox(new GeoCoordinate(latitude, longitude), w, h);
    }

    public BoundingBoxBuilder mergeWith(BoundingBoxBuilder other) {
        if (bounds != null) {
            bounds = bounds.merge(other.getBounds());
        } else {
            // With no box of its own, this builder takes the other builder's box as it is, and
            // that box may itself be null.
            bounds = other.getBounds();
        }
        return this;
    }

    public GeoBoundingBox getBounds() {
        return bounds;
    }

    public BoundingBoxBuilder setBounds(GeoBoundingBox bounds) {
        this.bounds = bounds;
        return this;
    }
}
