// Stand-in for the HERE SDK (not served): the map is a renderer, so nothing is drawn; it keeps its
// centre, zoom, padding, objects and transform listeners in fields. Moves tell the transform
// listeners (start now, end with the next frame on the main looper), and pixels map to
// coordinates by the Web Mercator projection around the centre of the padded view.
package com.here.android.mpa.mapping;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.ViewRect;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Map {

    public enum Animation {
        NONE,
        LINEAR
    }

    public interface OnTransformListener {
        void onMapTransformStart();

        void onMapTransformEnd(MapState mapState);
    }

    private static final double TILE_SIZE = 256.0;
    private static final double MAX_ZOOM = 20.0;
    private static final long FRAME_MS = 16;

    private final SupportMapFragment owner;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MapObject> mapObjects = new ArrayList<>();
    private final List<OnTransformListener> transformListeners = new CopyOnWriteArrayList<>();

    private GeoCoordinate center = new GeoCoordinate(0, 0);
    private double zoomLevel = 10.0;
    private final int[] padding = new int[4];
    private String mapScheme;
    private boolean extrudedBuildingsVisible = true;
    private boolean landmarksVisible = true;
    private boolean safetySpotsVisible = true;

    Map(SupportMapFragment owner) {
        this.owner = owner;
    }

    public void setMapScheme(String scheme) {
        this.mapScheme = scheme;
    }

    public void setExtrudedBuildingsVisible(boolean visible) {
        extrudedBuildingsVisible = visible;
    }

    public void setLandmarksVisible(boolean visible) {
        landmarksVisible = visible;
    }

    public void setSafetySpotsVisible(boolean visible) {
        safetySpotsVisible = visible;
    }

    /** A negative zoom keeps the current one; orientation and tilt are not kept (flat map). */
    public void setCenter(GeoCoordinate point, Animation animation, double level, float orientation, float tilt) {
        // The animation argument is ignored as well: centre and zoom change at once, and listeners
        // hear the end one frame later.
        center = point;
        if (level >= 0) {
            zoomLevel = level;
        }
        moved();
    }

    /** Centres the box and takes the largest zoom at which it fits in the view rectangle. */
    public void zoomTo(GeoBoundingBox box, ViewRect rect, Animation animation, float orientation) {
        // Animation and orientation are ignored here. The zoom is capped at 20 and floored at 0,
        // so a box with no width and no height gets zoom 20.
        if (box == null) {
            return;
        }
        center = box.getCenter();
        double dx = Math.abs(worldX(box.getBottomRight().getLongitude()) - worldX(box.getTopLeft().getLongitude()));
        double dy = Math.abs(worldY(box.getBottomRight().getLatitude()) - worldY(box.getTopLeft().getLatitude()));
        double zoom = MAX_ZOOM;
        if (dx > 0 && rect.getWidth() > 0) {
            zoom = Math.min(zoom, log2(rect.getWidth() / (TILE_SIZE * dx)));
        }
        if (dy > 0 && rect.getHeight() > 0) {
            zoom = Math.min(zoom, log2(rect.getHeight() / (TILE_SIZE * dy)));
        }
        zoomLevel = Math.max(0, zoom);
        moved();
    }

    public void zoomTo(GeoBoundingBox box, Animation animation, float orientation) {
        zoomTo(box, new ViewRect(padding[0], padding[1],
                getWidth() - padding[0] - padding[2], getHeight() - padding[1] - padding[3]), animation, orientation);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public int getWidth() {
        View view = owner.getView();
        return view != null ? view.getWidth() : 0;
    }

    public int getHeight() {
        View view = owner.getView();
        return view != null ? view.getHeight() : 0;
    }

    public void addTransformListener(OnTransformListener listener) {
        if (!transformListeners.contains(listener)) {
            transformListeners.add(listener);
        }
    }

    public void removeTransformListener(OnTransformListener listener) {
        transformListeners.remove(listener);
    }

    /** The coordinate under a pixel of the map view. */
    public GeoCoordinate pixelToGeo(PointF point) {
        // Only the current zoom, the centre and the padded view's middle enter the conversion,
        // with no tilt or rotation; a view of size zero still gives a coordinate.
        double scale = TILE_SIZE * Math.pow(2, zoomLevel);
        double centerX = (padding[0] + getWidth() - padding[2]) / 2.0;
        double centerY = (padding[1] + getHeight() - padding[3]) / 2.0;
        double x = worldX(center.getLongitude()) + (point.x - centerX) / scale;
        double y = worldY(center.getLatitude()) + (point.y - centerY) / scale;
        double lng = x * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new GeoCoordinate(lat, lng);
    }

    public boolean addMapObject(MapObject object) {
        if (object == null || mapObjects.contains(object)) {
            return false;
        }
        return mapObjects.add(object);
    }

    public boolean removeMapObject(MapObject object) {
        return mapObjects.remove(object);
    }

    private void moved() {
        for (OnTransformListener listener : transformListeners) {
            listener.onMapTransformStart();
        }
        // Each move posts its own end callback FRAME_MS later, so quick successive moves give
        // several starts before their ends.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (OnTransformListener listener : transformListeners) {
                    listener.onMapTransformEnd(new MapState());
                }
            }
        }, FRAME_MS);
    }

    // Web Mercator, as fractions of the world's width and height.
    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
