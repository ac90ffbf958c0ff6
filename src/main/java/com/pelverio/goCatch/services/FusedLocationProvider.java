/*
 * Implements LocationProvider on top of the Play services fused location client and its settings
 * client. start builds a high-accuracy request and first checks the device's location settings.
 * Updates are registered on the shared callback only if that check succeeds; otherwise a
 * resolvable failure is kept and the listener is told of the failure. The callback object is
 * created once in the constructor, and stop relies on it being the same instance that was
 * registered. checkSettings runs a separate check that can open the system resolution dialog from
 * an activity.
 */
package com.pelverio.goCatch.services;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Fused Location implementation
 */
public class FusedLocationProvider extends LocationProvider {

    private FusedLocationProviderClient fusedClient;
    private com.google.android.gms.location.LocationCallback locationCallback;
    private SettingsClient settingsClient;
    private ResolvableApiException pendingResolution;

    public FusedLocationProvider(Context context) {
        fusedClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context);
        settingsClient = com.google.android.gms.location.LocationServices.getSettingsClient(context);

        createCallback();
    }

    @Override
    public void start(int intervalMillis) {
        LocationRequest request = LocationRequest.create();
        // The int is widened to long and used for both intervals, so for 5000 updates are
        // requested every 5000ms and are never delivered faster than that.
        long interval = intervalMillis;
        request.setInterval(interval);
        request.setFastestInterval(interval);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        requestUpdates(request);
    }

    @Override
    public void stop() {
        // Removal matches by callback instance, so this only works because locationCallback is
        // never replaced after createCallback.
        fusedClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void requestLastLocation() {
        // getLastLocation can succeed with a null location when no fix is cached; notifyLocation
        // passes it on, and LocationTracker.onLocation ignores null.
        fusedClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                notifyLocation(location);
            }
        });
    }

    @Override
    public void checkSettings(final Activity activity) {
        LocationRequest request = LocationRequest.create();
        // Only the priority matters for this settings check, so no interval is set.
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest settingsRequest = buildSettingsRequest(request);
        settingsClient.checkLocationSettings(settingsRequest)
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                try {
                    // Only resolvable failures open the system dialog, whose outcome comes back to
                    // the activity's onActivityResult with this request code; other failures are
                    // ignored here.
                    if (e instanceof ResolvableApiException) {
                        ((ResolvableApiException) e).startResolutionForResult(activity, 34654);
                    }
                } catch (IntentSender.SendIntentException sendEx) {
                    AppLogger.getInstance().logError("LOCATION: Problem when sending intent resolution");
                }
            }
        })
        .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                Log.i("Sam-testing", "In here");
            }
        });
    }

    /**
     * A resolvable failure is kept. Every failure is reported through notifyFailure.
     */
    private void requestUpdates(final LocationRequest request) {
        LocationSettingsRequest settingsRequest = buildSettingsRequest(request);
        settingsClient.checkLocationSettings(settingsRequest)
            .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    // A null looper makes the fused client deliver callbacks on the calling
                    // thread.
                    fusedClient.requestLocationUpdates(request, locationCallback, null);
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if (e instanceof ResolvableApiException) {
                        pendingResolution = (ResolvableApiException) e;
                    }
                    // The listener hears about every settings failure, resolvable or not, and no
                    // updates are requested in that case.
                    notifyFailure();
                }
            });
    }

    private LocationSettingsRequest buildSettingsRequest(LocationRequest locationRequest) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest);

        return builder.build();
    }

    private void createCallback() {
        locationCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Guard against a null result before reading from it.
                if (locationResult == null) {
                    return;
                }
                // Only the newest fix of a batched result is passed on.
                notifyLocation(locationResult.getLastLocation());
            }
        };
    }
}
