// Stand-in for the HERE SDK (not served): a marker the map keeps (coordinate, icon, anchor, title);
// nothing is drawn.
package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;

public class MapMarker extends MapObject {

    private GeoCoordinate coordinate = new GeoCoordinate(0, 0);
    private PointF anchorPoint;
    private String title;
    private Image icon;

    public MapMarker setCoordinate(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
        return this;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    /**
     * Anchor and title are only stored; this stub offers no getter for them.
     */
    public MapMarker setAnchorPoint(PointF anchorPoint) {
        this.anchorPoint = anchorPoint;
        return this;
    }

    public MapMarker setTitle(String title) {
        this.title = title;
        return this;
    }

    public MapMarker setIcon(Image icon) {
        this.icon = icon;
        return this;
    }

    public Image getIcon() {
        return icon;
    }
}
