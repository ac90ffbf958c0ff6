// Stand-in for the HERE SDK (not served): one position fix, as PositioningManager hands it on from
// android.location.LocationManager.
package com.here.android.mpa.common;

public class GeoPosition {

    private final GeoCoordinate coordinate;

    public GeoPosition(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }
}
