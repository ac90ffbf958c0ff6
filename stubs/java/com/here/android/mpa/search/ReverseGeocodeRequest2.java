// Stand-in for the HERE SDK (not served): reverse geocoding answers the nearest place of the
// shipped place list, on the main looper; none within 50 km is NOT_FOUND. A cancelled request
// delivers nothing.
package com.here.android.mpa.search;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.GeoCoordinate;

public class ReverseGeocodeRequest2 {

    private static final double MAX_DISTANCE_METERS = 50000;

    private final GeoCoordinate coordinate;
    private boolean cancelled;

    public ReverseGeocodeRequest2(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    public ErrorCode execute(final ResultListener<Location> listener) {
        Place nearest = null;
        for (Place place : PlaceList.all()) {
            if (nearest == null || coordinate.distanceTo(place.getLocation().getCoordinate())
                    < coordinate.distanceTo(nearest.getLocation().getCoordinate())) {
                nearest = place;
            }
        }
        final Location location = nearest != null
                && coordinate.distanceTo(nearest.getLocation().getCoordinate()) <= MAX_DISTANCE_METERS
                ? nearest.getLocation() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    listener.onCompleted(location, location != null ? ErrorCode.NONE : ErrorCode.NOT_FOUND);
                }
            }
        });
        return ErrorCode.NONE;
    }

    public void cancel() {
        cancelled = true;
    }
}
