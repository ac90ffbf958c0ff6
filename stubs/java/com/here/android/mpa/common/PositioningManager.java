// Stand-in for the HERE SDK (not served): positioning hands on to android.location.LocationManager
// (GPS and network providers) and passes each fix to the registered listeners.
package com.here.android.mpa.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PositioningManager {

    public enum LocationMethod {
        GPS_NETWORK
    }

    public enum LocationStatus {
        AVAILABLE,
        OUT_OF_SERVICE,
        TEMPORARILY_UNAVAILABLE
    }

    public interface OnPositionChangedListener {
        void onPositionUpdated(LocationMethod method, GeoPosition position, boolean isMapMatched);

        void onPositionFixChanged(LocationMethod method, LocationStatus status);
    }

    private static PositioningManager instance;

    private final List<WeakReference<OnPositionChangedListener>> listeners = new ArrayList<>();
    private LocationManager locationManager;
    private LocationMethod method;
    private boolean active;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            GeoPosition position = new GeoPosition(new GeoCoordinate(location.getLatitude(), location.getLongitude()));
            for (OnPositionChangedListener listener : liveListeners()) {
                // Every fix is passed on with isMapMatched false and with the method given to
                // start. Fixes from the GPS and network providers arrive alike, with no filtering
                // between them.
                listener.onPositionUpdated(method, position, false);
            }
        }
    };

    public static synchronized PositioningManager getInstance() {
        if (instance == null) {
            instance = new PositioningManager();
        }
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    public void addListener(WeakReference<OnPositionChangedListener> listener) {
        listeners.add(listener);
    }

    public void removeListener(OnPositionChangedListener listener) {
        Iterator<WeakReference<OnPositionChangedListener>> it = listeners.iterator();
        while (it.hasNext()) {
            OnPositionChangedListener l = it.next().get();
            // References whose listener has been cleared are dropped too, along with the given
            // listener.
            if (l == null || l == listener) {
                it.remove();
            }
        }
    }

    /** Needs the engine's context and the location permission; false when either is missing. */
    public boolean start(LocationMethod method) {
        Context context = ApplicationContext.current;
        if (context == null) {
            return false;
        }
        this.method = method;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only providers the device lists are asked, each for a fix every second with no
            // minimum distance, delivered on the main looper.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, 1000L, 0f, fixListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            return false;
        }
        active = true;
        // AVAILABLE is reported at once, before any fix has come, and this stub reports no other
        // status later.
        for (OnPositionChangedListener listener : liveListeners()) {
            listener.onPositionFixChanged(method, LocationStatus.AVAILABLE);
        }
        return true;
    }

    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(fixListener);
        }
        active = false;
    }

    private List<OnPositionChangedListener> liveListeners() {
        List<OnPositionChangedListener> live = new ArrayList<>();
        for (WeakReference<OnPositionChangedListener> ref : listeners) {
            if (ref.get() != null) {
                live.add(ref.get());
            }
        }
        return live;
    }
}
