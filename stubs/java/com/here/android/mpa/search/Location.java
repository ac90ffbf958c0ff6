// Stand-in for the HERE SDK (not served): where a place is, with its address.
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

public class Location {

    private final GeoCoordinate coordinate;
    private final Address address;

    Location(GeoCoordinate coordinate, Address address) {
        this.coordinate = coordinate;
        this.address = address;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    public Address getAddress() {
        return address;
    }
}
