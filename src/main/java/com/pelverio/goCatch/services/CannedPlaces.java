/*
 * Loads the bundled LocalSettings.json asset once and indexes, per market name, the canned pickup
 * places, canned destination places, airport pickups and available vehicle classes it lists. The
 * constructor parses the whole file into local maps and copies them into the fields only after the
 * loop. If the top-level array cannot be parsed, the fields are never assigned. Each getter asks
 * LocalMarkets which markets cover a location and returns the list of the first market found, or
 * an empty list. getInstance builds the object lazily on first use.
 */
package com.pelverio.goCatch.services;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.LocalMarkets;
import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.services.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CannedPlaces {
    /**
     * The constructor assigns this itself, so getInstance only has to invoke the constructor and
     * then read the field.
     */
    public static CannedPlaces instance;

    // canned lists of places & vehicles per market
    private Map<String, List<GoCatchPlace>> cannedPickups;
    private Map<String, List<GoCatchPlace>> cannedDestinations;
    private Map<String, List<ApiClient.VehicleClass>> availableVehicles;
    private Map<String, List<GoCatchPlace>> airportPickups;

    private CannedPlaces() {
        instance = this;
        String localSettings = AppUtils.readAssetAsString(AppUtils.getContext(), "json/LocalSettings.json");
        try {
            JSONArray localSettingsJson = new JSONArray(localSettings);
            Map<String, List<GoCatchPlace>> cannedPickups = new HashMap<>();
            Map<String, List<GoCatchPlace>> cannedDestinations = new HashMap<>();
            Map<String, List<ApiClient.VehicleClass>> availableVehicles = new HashMap<>();
            Map<String, List<GoCatchPlace>> airportPickups = new HashMap<>();

            // Each element is one market; a malformed element is logged and skipped while the
            // remaining markets still load.
            for (int i = 0; i < localSettingsJson.length(); i++) {
                try {
                    JSONObject localSettingJson = localSettingsJson.getJSONObject(i);
                    String localeName = localSettingJson.optString("name");

                    JSONArray cannedDestinationPlacesJson = localSettingJson.optJSONArray("cannedDestinationPlaces");
                    if (cannedDestinationPlacesJson != null) {
                        parsePlaces(cannedDestinations, cannedDestinationPlacesJson, localeName);
                    }

                    JSONArray cannedPickupPlacesJson = localSettingJson.optJSONArray("cannedPickupPlaces");
                    if (cannedPickupPlacesJson != null) {
                        parsePlaces(cannedPickups, cannedPickupPlacesJson, localeName);
                        // Airport pickups are a subset of the pickups. Each pickup whose "type" is
                        // "airport" is gathered here and parsed a second time into its own map, so
                        // it is returned by both getPickupPlaces and getAirportPlaces.
                        JSONArray cannedAirportPlacesJson = new JSONArray();
                        for (int j = 0; j < cannedPickupPlacesJson.length(); j++) {
                            JSONObject cannedPickupPlaceJson = cannedPickupPlacesJson.getJSONObject(j);
                            if (cannedPickupPlaceJson.has("type") && "airport".equals(cannedPickupPlaceJson.optString("type", ""))) {
                                cannedAirportPlacesJson.put(cannedPickupPlaceJson);
                            }
                        }

                        // A market with no airport entries gets no key in airportPickups, so
                        // lookupByRegion can fall through to a later market for airports.
                        if (cannedAirportPlacesJson.length() > 0) {
                            parsePlaces(airportPickups, cannedAirportPlacesJson, localeName);
                        }
                    }

                    JSONArray availableVehiclesJson = localSettingJson.optJSONArray("availableVehicles");
                    if (availableVehiclesJson != null) {
                        parseVehicles(availableVehicles, availableVehiclesJson, localeName);
                    }
                } catch (JSONException ex) {
                    AppLogger.getInstance().logErrorFormatted("Could not parse localSettings json at position %d - %s", i, ex.getLocalizedMessage());
                }
            }
            this.cannedDestinations = new HashMap<>(cannedDestinations);
            this.cannedPickups = new HashMap<>(cannedPickups);
            this.availableVehicles = new HashMap<>(availableVehicles);
            this.airportPickups = new HashMap<>(airportPickups);
        } catch (JSONException ex) {
            AppLogger.getInstance().logErrorFormatted("Could not parse LocalSettings.json - %s", ex.getLocalizedMessage());
        }
    }

    /**
     * Builds a fresh list per call and stores it under localeName. If a market name appears twice
     * in the file, the later market's list replaces the earlier one rather than merging with it.
     * An element that is not an object, or that GoCatchPlace rejects with a JSONException, is
     * dropped.
     */
    private void parsePlaces(Map<String, List<GoCatchPlace>> target, JSONArray placesJson, String localeName) {
        List<GoCatchPlace> places = new ArrayList<>();
        for (int i = 0; i < placesJson.length(); i++) {
            try {
                JSONObject placeJson = placesJson.getJSONObject(i);
                places.add(new GoCatchPlace(placeJson, GoCatchPlace.PlaceSource.Canned));
            } catch (JSONException e) {
                // skip places that cannot be parsed
            }
        }
        target.put(localeName, places);
    }

    /**
     * Converts each wire name through VehicleClass.fromWireName and drops any name it maps to
     * null. An empty or wholly unknown array still stores an empty list for the market.
     */
    private void parseVehicles(Map<String, List<ApiClient.VehicleClass>> target, JSONArray vehiclesJson, String localeName) {
        List<ApiClient.VehicleClass> vehicles = new ArrayList<>();
        for (int i = 0; i < vehiclesJson.length(); i++) {
            ApiClient.VehicleClass vehicle = ApiClient.VehicleClass.fromWireName(vehiclesJson.optString(i));
            if (vehicle != null) {
                vehicles.add(vehicle);
            }
        }
        target.put(localeName, vehicles);
    }

    /**
     * Walks the markets in the order LocalMarkets returns them and stops at the first one with a
     * key in the map. Because containsKey is used, a market stored with an empty list still beats
     * later markets. For example, with markets [A, B] and only B present, B's list is returned;
     * null means no market matched.
     */
    private <T> T lookupByRegion(GoCatchLatLng quoteLocation, Map<String, T> cannedLookup) {
        List<String> locales = LocalMarkets.getInstance().getMarketsFor(quoteLocation);
        for (String locale : locales) {
            if (cannedLookup.containsKey(locale)) {
                return cannedLookup.get(locale);
            }
        }
        return null;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes the cached data for
     * that market; only the no-match case gets a fresh empty list.
     */
    public List<GoCatchPlace> getPickupPlaces(GoCatchLatLng quoteLocation) {
        List<GoCatchPlace> foundPlaces = lookupByRegion(quoteLocation, cannedPickups);
        return (foundPlaces != null) ? foundPlaces : new ArrayList<GoCatchPlace>();
    }

    public List<GoCatchPlace> getDestinationPlaces(GoCatchLatLng quoteLocation) {
        List<GoCatchPlace> foundPlaces = lookupByRegion(quoteLocation, cannedDestinations);
        return (foundPlaces != null) ? foundPlaces : new ArrayList<GoCatchPlace>();
    }

    public List<GoCatchPlace> getAirportPlaces(GoCatchLatLng quoteLocation) {
        List<GoCatchPlace> foundPlaces = lookupByRegion(quoteLocation, airportPickups);
        return (foundPlaces != null) ? foundPlaces : new ArrayList<GoCatchPlace>();
    }

    public static CannedPlaces getInstance() {
        if (instance == null) {
            new CannedPlaces();
        }
        return instance;
    }
}
