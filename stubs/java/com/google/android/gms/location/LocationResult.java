/*
 * Stand-in for Google Play services' LocationResult: the fixes of one delivery. A result sent to
 * a PendingIntent travels in the intent as a list of Locations.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationResult {

    static final String EXTRA_LOCATION_RESULT = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(new ArrayList<>(locations));
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations != null ? locations : Collections.<Location>emptyList());
    }

    /** The newest fix, or null when there is none. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_LOCATION_RESULT);
    }

    public static LocationResult extractResult(Intent intent) {
        if (!hasResult(intent)) return null;
        List<Location> list = intent.getParcelableArrayListExtra(EXTRA_LOCATION_RESULT);
        return create(list);
    }

    void putInto(Intent intent) {
        intent.putParcelableArrayListExtra(EXTRA_LOCATION_RESULT, new ArrayList<>(locations));
    }
}
