/*
 * Singleton that owns a FusedLocationProvider, acts as its listener, caches the latest fix as an
 * ElapsedLocation and hands fixes to one delegate. onLocation stores the fix and posts
 * updateRunnable to a Handler. The runnable either falls back to the provider's last known
 * location when there is no usable fix, or buffers the fix through LocationBuffer. In both cases
 * the delegate then receives lastLocation. Provider failures go to the delegate's
 * onLocationFailed, and LocationManager answers whether the network and GPS providers are enabled.
 */
package com.pelverio.goCatch.services;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.pelverio.goCatch.AppEnvironment;
import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.model.ElapsedLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks location updates
 */
public class LocationTracker implements LocationProvider.LocationListener {

	private LocationProvider provider;
	private static LocationTracker instance;
	private LocationManager locationManager;
	private ElapsedLocation lastLocation;
	private List<TrackerDelegate> listeners;
	private TrackerDelegate delegate;
	private boolean updating;
	
	private LocationTracker(Context context) {
        // getInstance does not keep the object it creates, so it relies on this assignment.
        instance = this;

        // use play services fusedLocationProvider for best location
        provider = new FusedLocationProvider(context);

		// used to check which location providers are enabled
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		listeners = new ArrayList<>();
	}

    public void setDelegate(TrackerDelegate delegate) {
        AppLogger.getInstance().logInfo("LOCATION: Setting delegate");
        this.delegate = delegate;
    }

    public void removeDelegate(LocationTracker.TrackerDelegate delegate) {
        AppLogger.getInstance().logInfo("LOCATION: removeDelegate");
        // Clears whichever delegate is set, whatever argument is passed.
        this.delegate = null;
    }

	public ElapsedLocation getLocation() {
		// In debug builds an override location from AppUtils takes precedence; if wrapping yields
		// null, the cached fix is returned.
		if (AppEnvironment.isDebug()) {
		    ElapsedLocation testLocation = ElapsedLocation.wrap(AppUtils.getOverrideLocation());
		    if (testLocation != null) return testLocation;
		}
		
		return lastLocation;
	}

	public static LocationTracker getInstance() {
		/* If the singleton instance still hasn't been created (i.e. if it's still null), we should create it.  
		If it already exists, we should do nothing so that we don't overwrite or destroy the existing instance. */
		if (instance == null) {
			new LocationTracker(AppUtils.getContext());
		}
		
		return instance;
	}

	public boolean isBothDisabled() {
		// True only when both are off. With GPS on and network off, this and isBothEnabled both
		// return false.
		return !isNetworkEnabled() && !isGpsEnabled();
	}
	
	public boolean isBothEnabled() {
		boolean networkEnabled = isNetworkEnabled();
		boolean gpsEnabled = isGpsEnabled();
		
		AppLogger.getInstance().logInfo("Location Providers enabled :: network: " + networkEnabled + " gps: " + gpsEnabled);
		
		return networkEnabled && gpsEnabled;
	}
	
	public boolean isNetworkEnabled() {
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	public boolean isGpsEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

    public void checkSettings(Activity activity) {
        this.provider.checkSettings(activity);
    }

	/** Start sending location updates at intervals of intervalMillis */
	public void startUpdates(int intervalMillis) {
        if (!updating) {
            AppLogger.getInstance().logInfo("LOCATION: starting location update");
            // The listener is set before start so the first fix is not lost.
            provider.setListener(this);
            provider.start(intervalMillis);
        }
	}

	/** Stop receiving location updates */
	public void stopUpdates() {
        AppLogger.getInstance().logInfo("LOCATION: stopping location updates");

        // The listener is cleared before stopping so any callback that arrives late is dropped.
        provider.clearListener();
        updating = false;
        provider.stop();
	}

    public void requestLastLocation() {
        provider.requestLastLocation();
    }

	@Override
	public void onLocation(final Location currentBestLocation) {
        if (currentBestLocation == null) {
            return;
        }

        AppLogger.getInstance().logInfo("LOCATION: updated " + currentBestLocation.getProvider() + ":  lat=" + currentBestLocation.getLatitude()
			+ " lon=" + currentBestLocation.getLongitude() + " acc=" + currentBestLocation.getAccuracy());

        // Replaces the cached fix that getLocation and updateRunnable read.
        lastLocation = ElapsedLocation.wrap(currentBestLocation);

        // The Handler binds to the looper of the thread delivering the fix, so updateRunnable runs
        // there after this callback returns.
        Handler handler = new Handler();
        handler.post(updateRunnable);
	}

    @Override
    public void onFailure() {
		if (delegate != null) {
        	delegate.onLocationFailed();
		} else {
			AppLogger.getInstance().logError("LOCATION: Delegate hasn't been set");
		}
    }

	private Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			// A fix at exactly 0,0 counts as no fix. requestLastLocation feeds the cached fix back
			// through onLocation, which posts this runnable again.
			if (lastLocation == null || (lastLocation.getLatitude() == 0.0 && lastLocation.getLongitude() == 0.0)) {
				requestLastLocation();
				AppLogger.getInstance().logErrorFormatted("LOCATION: Failed to get location after %d seconds, falling back to locationClient lastLocation %s", 30, lastLocation);
			} else {
                // Only usable fixes are offered to the buffer.
                LocationBuffer.getInstance().saveIfNeeded(lastLocation);
            }
            // The delegate is called even on the fallback path, so it may receive null or a 0,0
            // fix.
            if (delegate != null) {
                delegate.onLocation(lastLocation);
            }
		}
    };

	public interface TrackerDelegate {
		void onLocation(Location location);
        void onLocationFailed();
	}
}
