/*
 * Persists a device Location as a Realm object by copying its provider, time, position, altitude,
 * speed, bearing and accuracy into plain fields. The Location constructor copies these fields in.
 * fromLocation rebuilds a Location from them and wraps it as an ElapsedLocation. Below API 17 the
 * rebuilt object's elapsed timestamp is the clock reading at rebuild time, not at storage time. On
 * API 17 and above it is whatever the new Location holds, since no elapsed time is set here.
 */
package com.pelverio.goCatch.model.location;

import android.location.Location;

import com.pelverio.goCatch.model.ElapsedLocation;

import io.realm.RealmObject;

public class StoredLocation extends RealmObject{

    private String provider;

    /**
     * Wall-clock fix time as Location.getTime returns it, in milliseconds since the epoch.
     */
    private long time;

    private double latitude;

    private double longitude;

    private double altitude;

    private float speed;

    private float bearing;

    private float accuracy;

    /**
     * No-argument constructor, with the getters and setters below, for Realm to create and fill
     * instances.
     */
    public StoredLocation(){}

    /**
     * deviceLocation must be non-null. Only the fields listed are kept; extras and any
     * elapsed-realtime value on the source are dropped.
     */
    public StoredLocation(Location deviceLocation){
        this.provider = deviceLocation.getProvider();
        this.time = deviceLocation.getTime();
        this.latitude = deviceLocation.getLatitude();
        this.longitude = deviceLocation.getLongitude();
        this.altitude = deviceLocation.getAltitude();
        this.speed = deviceLocation.getSpeed();
        this.bearing = deviceLocation.getBearing();
        this.accuracy = deviceLocation.getAccuracy();
    }

    /**
     * nativeLocation must be non-null, and its provider names the new Location. Because
     * deviceLocation is never null here, wrap always returns an ElapsedLocation rather than null.
     */
    public static ElapsedLocation fromLocation(StoredLocation nativeLocation){
        Location deviceLocation = new Location(nativeLocation.getProvider());
        deviceLocation.setTime(nativeLocation.getTime());
        deviceLocation.setAccuracy(nativeLocation.getAccuracy());
        deviceLocation.setAltitude(nativeLocation.getAltitude());
        deviceLocation.setBearing(nativeLocation.getBearing());
        deviceLocation.setLatitude(nativeLocation.getLatitude());
        deviceLocation.setLongitude(nativeLocation.getLongitude());
        deviceLocation.setSpeed(nativeLocation.getSpeed());
        return ElapsedLocation.wrap(deviceLocation);
    }


    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }
}
