/* Stand-in for Google Maps' Marker (the map itself is the HERE SDK's): keeps its icon. */
package com.google.android.gms.maps.model;

public final class Marker {

    private BitmapDescriptor icon;

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
