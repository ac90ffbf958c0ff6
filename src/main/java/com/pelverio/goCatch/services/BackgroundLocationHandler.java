/*
 * Receives the location broadcasts that BackgroundLocationService registers through its
 * PendingIntent. It acts only in driver mode. If there is no session, or the driver is unavailable
 * with no job in progress, it logs the error and stops the location service. Otherwise it passes
 * the last location in the result to LocationTracker and sends a background location update
 * through ApiRequester, buffering the location when the server answers unsuccessfully.
 */
package com.pelverio.goCatch.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.model.ElapsedLocation;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.services.http.ApiRequester;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;
import com.google.android.gms.location.LocationResult;

public class BackgroundLocationHandler extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Outside driver mode the broadcast is ignored without stopping the service.
        if (!Settings.Mode.driverMode.equals(Settings.getInstance().getMode())) {
            return;
        }

        // A driver who is unavailable but has a job in progress still reports location.
        if (Settings.getInstance().sessionId() == null || (!Settings.getInstance().driverAvailable() && !JobStatus.isInProgress(StateNotifier.currentState))) {
            AppLogger.getInstance().logError("Background location handler somehow fired while driver unavailable!");
            // Stopping the service makes its onDestroy remove the location updates, which ends
            // these broadcasts.
            context.stopService(new Intent(context, BackgroundLocationService.class));
            return;
        }

        if (LocationResult.hasResult(intent)) {
            LocationResult locationResult = LocationResult.extractResult(intent);
            // Only the newest fix in a batched result is handled; earlier locations in the same
            // result are dropped.
            final Location location = locationResult.getLastLocation();
            if (location != null) {
                AppLogger.getInstance().logInfo("Background location handler :: received location with latitude: " + location.getLatitude() + " and longitude: " + location.getLongitude());

                LocationTracker.getInstance().onLocation(location);
                ApiRequester.getInstance().execute(GoCatchApi.sendBackgroundLocationUpdate(), new ApiRequester.ResponseCallback() {
                    @Override
                    public void onResponse(BaseRequest request, HttpResponse response) {
                        // Keep the location for a later upload when the server rejected it
                        if (response != null && !response.success) {
                            LocationBuffer.getInstance().saveIfNeeded(ElapsedLocation.wrap(location));
                            AppLogger.getInstance().logError("Background location handler :: backgroundLocationUpdate() result unsuccessful! [HTTP " + response.statusCode + "] [Exception: " + (response.error == null ? "null" : response.error.getMessage()) + "]");
                        }
                    }
                });
            }
        }
    }
}
