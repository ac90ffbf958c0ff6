/*
 * Builds a pickup suggestion list from the canned pickups of the device's current market followed
 * by the commonly used origins. It also supplies the distance test that CommonlyUsedLocations uses
 * to drop nearby origins. The list is filled when the singleton is created and again on each
 * loadSuggestions call.
 */
package com.pelverio.goCatch.services;

import android.location.Location;

import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.services.LocationTracker;

import java.util.ArrayList;
import java.util.List;

public class SuggestedPlaces {
    private static SuggestedPlaces instance;
    private List<GoCatchPlace> suggestions;

    private SuggestedPlaces() {
        instance = this;

        this.suggestions = new ArrayList<>();
        this.loadSuggestions();
    }

    public static SuggestedPlaces getInstance() {
        if (instance == null) {
            new SuggestedPlaces();
        }

        return instance;
    }

    /**
     * A radius of 1 metre or less counts as unset and becomes 100, so isNear then uses 200 metres.
     */
    public float getSearchRadius(GoCatchPlace place) {
        if (place.getRadius() <= 1.0) {
            return 100;
        }

        return place.getRadius();
    }

    public boolean isWithinDistance(GoCatchLatLng firstLocation, GoCatchLatLng secondLocation, float distance) {
        float[] _meters = new float[1];
        Location.distanceBetween(
                firstLocation.getLat(),
                firstLocation.getLng(),
                secondLocation.getLat(),
                secondLocation.getLng(),
                _meters
        );

        // The comparison is strict, so a pair exactly at the limit is not within distance.
        return _meters[0] < distance;
    }

    /**
     * Only the second place's radius is used, so isNear(a, b) and isNear(b, a) can differ when the
     * two radii differ.
     */
    public boolean isNear(GoCatchPlace firstPlace, GoCatchPlace secondPlace) {
        return this.isWithinDistance(
                firstPlace.getLocation(),
                secondPlace.getLocation(),
                2 * this.getSearchRadius(secondPlace));
    }

    public void loadSuggestions() {
        this.suggestions = new ArrayList<>();

        List<GoCatchPlace> cannedPlaces = new ArrayList<>();

        // Without a known location, the canned places are skipped and only the commonly used
        // origins are suggested.
        Location currentLocation = LocationTracker.getInstance().getLocation();

        // if there is a current location load the canned places for that region
        if (currentLocation != null) {
            GoCatchLatLng currentLatLng = new GoCatchLatLng();
            currentLatLng.setLat(currentLocation.getLatitude()).setLng(currentLocation.getLongitude());
            cannedPlaces.addAll(CannedPlaces.getInstance().getPickupPlaces(currentLatLng));
        }

        // load last commonly used locations
        List<GoCatchPlace> commonlyUsedPlaces = CommonlyUsedLocations.getInstance().getOriginPlaces();

        // Canned places come first, and nothing removes duplicates, so a place present in both
        // sources appears twice.
        suggestions.addAll(cannedPlaces);
        suggestions.addAll(commonlyUsedPlaces);
    }
}
