/*
 * Loads PlaceOverrides.json once into a map from place id to replacement place JSON. applyOverride
 * rewrites a matching place's fields from that JSON. Entries lacking an "id" string or a "place"
 * object are logged and skipped, and getInstance builds the instance lazily.
 */
package com.pelverio.goCatch.services;

import com.pelverio.goCatch.AppUtils;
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

public class PlaceOverrides {
    public static PlaceOverrides instance;

    private Map<String, JSONObject> overrides;

    private PlaceOverrides() {
        instance = this;
        String localSettings = AppUtils.readAssetAsString(AppUtils.getContext(), "json/PlaceOverrides.json");
        try {
            JSONArray overridesJson = new JSONArray(localSettings);
            Map<String, JSONObject> overrides = new HashMap<>();
            for (int i = 0; i < overridesJson.length(); i++) {
                try {
                    JSONObject overrideJson = overridesJson.getJSONObject(i);
                    String placeId = overrideJson.getString("id");
                    JSONObject placeJson = overrideJson.getJSONObject("place");
                    // These assert statements check the expected keys only when Java assertions
                    // are enabled; otherwise an entry missing them is still stored.
                    assert(placeJson.has("name"));
                    assert(placeJson.has("suburb"));
                    assert(placeJson.has("latitude"));
                    assert(placeJson.has("longitude"));
                    assert(placeJson.has("street"));
                    // A repeated id replaces the earlier entry.
                    overrides.put(placeId, placeJson);
                } catch (JSONException ex) {
                    AppLogger.getInstance().logErrorFormatted("Could not parse place override json at position %d - %s", i, ex.getLocalizedMessage());
                }
            }
            this.overrides = new HashMap<>(overrides);
        } catch (JSONException ex) {
            AppLogger.getInstance().logErrorFormatted("Could not parse PlaceOverrides.json - %s", ex.getLocalizedMessage());
        }
    }

    /**
     * Returns false and leaves the place untouched when its id has no override. On a match it
     * overwrites name, location and canonical location, suburb, street name, street number,
     * country code and types. Keys missing from the JSON become empty strings, NaN coordinates,
     * "AU" for the country code, and an empty types list.
     */
    public boolean applyOverride(GoCatchPlace place) {
        JSONObject override = overrides.get(place.getPlaceId());
        if (override == null) {
            return false;
        }
        AppLogger.getInstance().logInfo("Found override for goCatchPlace id " + place.getPlaceId());
        place.setName(override.optString("name"));

        GoCatchLatLng overrideLatLng = new GoCatchLatLng(override.optDouble("latitude"), override.optDouble("longitude"));

        place.setLocation(overrideLatLng);
        place.setCanonicalLocation(overrideLatLng);

        place.setSuburb(override.optString("suburb"));
        place.setStreetName(override.optString("street"));
        place.setStreetNumber(override.optString("streetNumber"));
        place.setCountryCode(override.optString("countryCode", "AU"));
        // Types are replaced, not merged: the result holds only the override's single "type", or
        // nothing.
        List<String> types = new ArrayList<>();
        if (override.has("type")) {
            types.add(override.optString("type"));
        }
        place.setTypes(types);

        return true;
    }

    public static PlaceOverrides getInstance() {
        if (instance == null) {
            new PlaceOverrides();
        }
        return instance;
    }
}
