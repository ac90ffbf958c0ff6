/*
 * Wraps a HERE SupportMapFragment and its Map for the app. init points the SDK disk cache at a
 * folder under the app's external files directory, then starts asynchronous engine initialisation.
 * When the engine reports success, the map is stored, styled and given restricted gestures, and
 * then the ready listener is notified. Until then, and again after release, the methods that need
 * the map return early or return null, so callers should check isMapReady or wait for onMapReady.
 * Positioning goes through the shared PositioningManager singleton, separately from the map.
 */
package com.pelverio.goCatch.maps;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.app.Fragment;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.services.AppLogger;
import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.CopyrightLogoPosition;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.MapSettings;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.ViewRect;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.SupportMapFragment;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class MapManager {

    /**
     * Set in init before engine initialisation starts, and cleared by release.
     */
    private SupportMapFragment fragment;
    /**
     * Non-null only from successful engine initialisation until release; isMapReady and the
     * early-return guards all rely on it.
     */
    private Map map;
    /**
     * Created lazily by attachTransformListener and reused when it is attached again.
     */
    private MapTransformListener transformListener;
    /**
     * Called only if it is set at the moment the asynchronous initialisation succeeds.
     */
    private MapReadyListener readyListener;

    public void init(final Context context, Fragment mapFragment) {
        // With a null context, init does nothing and the map never becomes ready.
        if (context == null) { return; }

        // instanceof is false for null, so a null fragment also ends in this ClassCastException.
        if (!(mapFragment instanceof SupportMapFragment)) {
            throw new ClassCastException("Here Maps expects support fragment class! Please pass in a correct instance.");
        }

        // The cache folder is a .here-maps directory under the app's external files directory. If
        // the SDK rejects the path, init stops before the fragment is initialised and the map
        // never becomes ready.
        String path = context.getApplicationContext().getExternalFilesDir(null)
            + File.separator + ".here-maps";
        if (!MapSettings.setIsolatedDiskCacheRootPath(path, "Map Service intent")) {
           return;
        }

        ApplicationContext ctx = new ApplicationContext(context);
        fragment = (SupportMapFragment) mapFragment;
        // Initialisation is asynchronous, so map stays null until this callback runs.
        fragment.init(ctx, new OnEngineInitListener() {
            @Override
            public void onEngineInitializationCompleted(final OnEngineInitListener.Error error) {
                if (OnEngineInitListener.Error.NONE == error) {
                    // release may have cleared fragment before the callback arrives; in that case
                    // the result is dropped and no listener is called.
                    if (fragment == null) {
                        return;
                    }
                    map = fragment.getMap();
                    if (map != null) {
                        // Scheme, layers, gestures and logo position are all applied before the
                        // ready listener runs, so the listener sees the final setup.
                        setMapScheme(map);
                        applyMapDefaults(map);
                        applyGestureDefaults(fragment);

                        fragment.setCopyrightLogoPosition(CopyrightLogoPosition.TOP_RIGHT);

                        if (readyListener != null) {
                            readyListener.onMapReady();
                        }
                    }
                } else {
                    // A failure is only logged: map stays null and the ready listener is never
                    // called.
                    AppLogger
                        .getInstance()
                        .logError(String.format(Locale.ENGLISH,
                            "Here Maps failed to initialised with error: %s",
                            error.getDetails())
                            );
                }
            }
        });
    }

    private void applyMapDefaults(Map map) {
        map.setExtrudedBuildingsVisible(false);
        map.setLandmarksVisible(false);
        map.setSafetySpotsVisible(false);
    }

    private void applyGestureDefaults(SupportMapFragment fragment) {
        // Rotation and tilt are turned off and panning is turned on; enableGestures applies these
        // settings again after it enables all gestures.
        fragment.getMapGesture().setRotateEnabled(false);
        fragment.getMapGesture().setTiltEnabled(false);
        fragment.getMapGesture().setPanningEnabled(true);
    }

    /**
     * Sets the visual scheme for map.
     */
    private void setMapScheme(Map map) {
        map.setMapScheme("carnav.day.grey");
    }

    /**
     * Sets the custom icon for current location indicator.
     */
    public void setPositionIcon() {
        if (fragment != null) {

            // The marker is only replaced while the indicator is hidden, so call this before
            // showPositionIndicator.
            if (!fragment.getPositionIndicator().isVisible()) {
                try {
                    Image img = new Image();
                    img.setImageResource(R.drawable.geolocation);
                    fragment.getPositionIndicator().setMarker(img);
                } catch (IOException e) {
                    // The default indicator icon is kept
                }
            }
        }
    }

    public void startPositioning(PositioningManager.OnPositionChangedListener listener) {
        // If positioning is already running, the listener passed in is not registered and will get
        // no updates.
        if (PositioningManager.getInstance().isActive()) { return; }
        // The listener is held through a WeakReference, so the caller must keep its own reference
        // to it or it can be collected and stop receiving updates.
        PositioningManager.getInstance().
                addListener(new WeakReference<PositioningManager.OnPositionChangedListener>(listener));
        PositioningManager.getInstance().
                start(PositioningManager.LocationMethod.GPS_NETWORK);
    }

    public void stopPositioning(PositioningManager.OnPositionChangedListener listener) {
        // This stops the shared positioning service for the whole app, not just for this listener.
        PositioningManager.getInstance().removeListener(listener);
        PositioningManager.getInstance().stop();
    }

    public void setCenter(double latitude, double longitude) {
        if (map == null) {
            return;
        }
        // Jumps to zoom level 16.0 with no animation; setCenterAnimated differs only in using
        // LINEAR animation.
        map.setCenter(new GeoCoordinate(latitude, longitude), Map.Animation.NONE, 16.0d, -1.0f, -1.0f);
    }

    public void setCenterAnimated(double latitude, double longitude) {
        if (map == null) {
            return;
        }
        map.setCenter(new GeoCoordinate(latitude, longitude), Map.Animation.LINEAR, 16.0d, -1.0f, -1.0f);
    }

    public void zoomToBounds(BoundingBoxBuilder boxBuilder, int ...padding) {
        // hasSize reads the map's width and height, so it is evaluated only after the null check
        // has passed.
        if (map == null || !hasSize()) {
            // The map is not ready
            return;
        }

        // Padding is read as left, top, right, bottom and turned into a rect based on the screen
        // size. For example, 10,20,30,40 on a 1080x1920 screen gives a rect at (10,20) sized
        // 1040x1860. With fewer than four values, the box is fitted to the whole map view.
        if (padding != null && padding.length >= 4) {
            // Calculate padding extra
            ViewRect rect =
                    new ViewRect(padding[0], padding[1], AppUtils.getScreenWidth() - (padding[0]+padding[2]), AppUtils.getScreenHeight() - (padding[1]+padding[3]));
            map.zoomTo(boxBuilder.getBounds(), rect, Map.Animation.LINEAR, -1.f);
        } else {
            map.zoomTo(boxBuilder.getBounds(), Map.Animation.LINEAR, -1.f);
        }

    }

    public boolean isMapReady() {
        return map != null;
    }

    public void setPadding(int[] padding) {
        if (map != null) {
            // Passes the first four entries in order, so the array must hold at least four values.
            map.setPadding(padding[0], padding[1], padding[2], padding[3]);
        }
    }

    public boolean hasSize() {
        // zoomToBounds skips zooming when the map view's width or height is zero.
        return map.getWidth() != 0 && map.getHeight() != 0;
    }

    public void attachTransformListener() {
        if (fragment != null && map != null) {
            // Removing the listener before adding it again means repeated calls never register it
            // twice.
            if (transformListener == null) {
                transformListener = new MapTransformListener();
            } else {
                map.removeTransformListener(transformListener);
            }
            map.addTransformListener(transformListener);
        }
    }

    public void setTransformCallback(MapTransformListener.TransformCallback cb) {
        // A null callback is ignored, and release is what clears the owner. The callback only
        // takes effect if attachTransformListener has already created the listener.
        if (cb == null) { return; }
        if (transformListener != null) {
            transformListener.setOwner(cb);
        }
    }

    public GoCatchLatLng pixelToGeo(float x, float y) {
        if (map != null) {
            // Converts a screen pixel to a coordinate and returns null while the map is not ready.
            GeoCoordinate coordinate = map.pixelToGeo(new PointF(x, y));
            return new GoCatchLatLng(coordinate.getLatitude(), coordinate.getLongitude());
        }
        return null;
    }

    /**
     * Removes a supplied marker from the map.
     * @param marker non-null marker
     */
    public void removeMarker(MapMarkerWrapper marker) {
        if (map != null) {
            map.removeMapObject(marker.getMarker());
        }
    }

    public void addRoute(RouteOverlay route) {
        if (map != null) {
            map.addMapObject(route.getMapRoute());
        }
    }

    public void removeRoute(RouteOverlay route) {
        // A route without a MapRoute is skipped here, but addRoute does not check for this.
        if (map != null && route.getMapRoute() != null) {
            map.removeMapObject(route.getMapRoute());
        }
    }

    public MapMarkerWrapper addMarker(MarkerOptions options) {
        if (map != null) {
            MapMarkerWrapper markerWrapper = new MapMarkerWrapper();
            markerWrapper.setIconResource(options.iconResource)
                         .setId(options.id)
                         .setTitle(options.title)
                         .setCoordinate(options.latitude, options.longitude)
                         .setZIndex(options.zIndex);

            // The anchor is only applied when both values are non-zero, so for example (0.5, 0) is
            // ignored and the marker keeps its default anchor.
            if (options.anchorX != 0.0f && options.anchorY != 0.0f) {
                markerWrapper.setAnchor(options.anchorX, options.anchorY);
            }

            // Returns null both when the map rejects the object and when the map is not ready.
            if (map.addMapObject(markerWrapper.getMarker())) {
                return markerWrapper;
            }
        }
        return null;
    }

    public void hidePositionIndicator() {
        if (fragment != null &&
                fragment.getPositionIndicator() != null) {
            fragment.getPositionIndicator().setVisible(false);
        }
    }

    public void showPositionIndicator() {
        if (fragment != null &&
                fragment.getPositionIndicator() != null) {
            fragment.getPositionIndicator().setVisible(true);
        }
    }

    public void removeMarkers(List<MapMarkerWrapper> markers) {
        if (map != null) {
            for (MapMarkerWrapper markerWrapper: markers) {
                map.removeMapObject(markerWrapper.getMarker());
            }
        }
    }

    public void enableGestures() {
        if (fragment != null && fragment.getMapGesture() != null) {
            // Enabling all gestures would also turn on rotate and tilt, so the defaults are
            // applied again straight after.
            fragment.getMapGesture().setAllGesturesEnabled(true);
            applyGestureDefaults(fragment);
        }
    }

    public void disableGestures() {
        if (fragment != null && fragment.getMapGesture() != null) {
            fragment.getMapGesture().setAllGesturesEnabled(false);
        }
    }

    public MapManager setReadyListener(MapReadyListener listener) {
        // Returns this so the call can be chained, for example with init.
        this.readyListener = listener;
        return this;
    }

    public void clearReadyListener() {
        this.readyListener = null;
    }

    /**
     * Detaches the transform listener and clears its owner so transform callbacks stop. The ready
     * listener is kept (use clearReadyListener for that). After this, the map-dependent methods do
     * nothing until init runs again.
     */
    public void release() {
        if (transformListener != null && map != null) {
            map.removeTransformListener(transformListener);
        }
        if (transformListener != null) {
            transformListener.clearOwner();
        }
        this.map = null;
        this.fragment = null;
    }

    /**
     * Called once for each successful engine initialisation, after the map defaults have been
     * applied.
     */
    public interface MapReadyListener {
        void onMapReady();
    }
}
