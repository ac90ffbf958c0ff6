/*
 * Stand-in for Google Play services' fused location client. The Play services app is not here,
 * so the client hands on to android.location.LocationManager: a request listens at its interval
 * to the GPS and network providers (high accuracy) or to the network provider alone (any other
 * priority), and each fix is handed to the
 * LocationCallback on its Looper, or sent to the PendingIntent as a LocationResult. Registrations
 * are kept per callback or PendingIntent for the whole process, so a new request with the same
 * one replaces the old, as with the real client.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

    private static final Map<Object, LocationListener> registrations = new HashMap<>();

    private final Context context;
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of the enabled providers; null when none has one. */
    public Task<Location> getLastLocation() {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (looper == null) looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        register(callback, request, looper, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        });
        return Tasks.forResult(null);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final PendingIntent pendingIntent) {
        register(pendingIntent, request, Looper.getMainLooper(), new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Intent fillIn = new Intent();
                LocationResult.create(Collections.singletonList(location)).putInto(fillIn);
                try {
                    pendingIntent.send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    unregister(pendingIntent);
                }
            }
        });
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        unregister(callback);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
        unregister(pendingIntent);
        return Tasks.forResult(null);
    }

    private void register(Object key, LocationRequest request, Looper looper, LocationListener listener) {
        unregister(key);
        List<String> providers = new ArrayList<>();
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) providers.add(LocationManager.GPS_PROVIDER);
        providers.add(LocationManager.NETWORK_PROVIDER);
        providers.retainAll(locationManager.getAllProviders());
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, looper);
        }
        synchronized (registrations) {
            registrations.put(key, listener);
        }
    }

    private void unregister(Object key) {
        LocationListener listener;
        synchronized (registrations) {
            listener = registrations.remove(key);
        }
        if (listener != null) locationManager.removeUpdates(listener);
    }
}
