// Stand-in for the HERE SDK (not served): a latitude/longitude box, built around a centre with a
// width and height in metres or from two corners, and merged into the box holding both.
package com.here.android.mpa.common;

public class GeoBoundingBox {

    private static final double METERS_PER_DEGREE = 111320.0;

    private final GeoCoordinate topLeft;
    private final GeoCoordinate bottomRight;

    public GeoBoundingBox(GeoCoordinate center, float width, float height) {
        double halfLat = height / 2.0 / METERS_PER_DEGREE;
        double halfLng = width / 2.0 / (METERS_PER_DEGREE * Math.max(Math.cos(Math.toRadians(center.getLatitude())), 1e-6));
        this.topLeft = new GeoCoordinate(center.getLatitude() + halfLat, center.getLongitude() - halfLng);
        this.bottomRight = new GeoCoordinate(center.getLatitude() - halfLat, center.getLongitude() + halfLng);
    }

    public GeoBoundingBox(GeoCoordinate topLeft, GeoCoordinate bottomRight) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }

    /** The smallest box holding this one and the other; the other may be null. */
    public GeoBoundingBox merge(GeoBoundingBox other) {
        if (other == null) {
            return this;
        }
        return new GeoBoundingBox(
                new GeoCoordinate(Math.max(topLeft.getLatitude(), other.topLeft.getLatitude()),
                        Math.min(topLeft.getLongitude(), other.topLeft.getLongitude())),
                new GeoCoordinate(Math.min(bottomRight.getLatitude(), other.bottomRight.getLatitude()),
                        Math.max(bottomRight.getLongitude(), other.bottomRight.getLongitude())));
    }

    public GeoCoordinate getTopLeft() {
        return topLeft;
    }

    public GeoCoordinate getBottomRight() {
        return bottomRight;
    }

    public GeoCoordinate getCenter() {
        return new GeoCoordinate((topLeft.getLatitude() + bottomRight.getLatitude()) / 2,
                (topLeft.getLongitude() + bottomRight.getLongitude()) / 2);
    }
}
