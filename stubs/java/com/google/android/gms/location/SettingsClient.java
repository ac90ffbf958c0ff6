/*
 * Stand-in for Google Play services' SettingsClient, with the one member the app calls. Without
 * the Play services app the check answers from LocationManager: it passes when the provider that
 * each request's priority needs is on (GPS for high accuracy, the network otherwise), else it
 * fails with a ResolvableApiException (RESOLUTION_REQUIRED) whose resolution is the system's
 * location settings screen.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private static final int RESOLUTION_REQUIRED = 6;

    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        for (LocationRequest locationRequest : request.requests) {
            String provider = locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            if (!locationManager.isProviderEnabled(provider)) {
                return Tasks.forException(new ResolvableApiException(new Status(RESOLUTION_REQUIRED, provider + " is off")));
            }
        }
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
