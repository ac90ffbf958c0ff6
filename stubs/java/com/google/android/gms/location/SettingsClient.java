/*
 * Stand-in for Google Play services' SettingsClient. Without the Play services app there is no
 * settings dialog to offer, so every check succeeds; the fused client asks LocationManager itself.
 */
package com.google.android.gms.location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    SettingsClient() {
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
