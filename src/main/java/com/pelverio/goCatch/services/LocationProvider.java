package com.pelverio.goCatch.services;

import android.app.Activity;
import android.location.Location;

/**
 * Base class for location providers
 */
public abstract class LocationProvider {

    /**
     * Holds only one listener; setListener replaces any earlier one.
     */
    private LocationListener listener;

    public abstract void start(int interval);
    public abstract void stop();
    public abstract void requestLastLocation();
    public abstract void checkSettings(Activity activity);

    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    /** Let the listener know of the location */
    protected void notifyLocation(Location location) {
        // Calls made while no listener is set are dropped, for example after clearListener. A null
        // location is forwarded unchanged.
        if (listener != null) listener.onLocation(location);
    }

    /** Let the listener know of the failure */
    protected void notifyFailure() {
        // Same rule as notifyLocation: no listener means the failure is lost.
        if (listener != null) listener.onFailure();
    }

    public void clearListener() {
        listener = null;
    }

    public interface LocationListener {
        void onLocation(Location currentBestLocation);
        void onFailure();
    }
}
