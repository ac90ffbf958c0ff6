/*
 * Loads named circular regions from the json/LocalMarkets.json asset once and answers which of
 * them contain a given coordinate. getInstance creates the single instance on first use, and the
 * constructor parses each record into a Location centre with a radius, keeping both a list and a
 * by-name map. getMarketsFor measures the distance from the coordinate to each centre and always
 * appends "global" after any matches.
 */
package com.pelverio.goCatch.data;

import android.location.Location;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.services.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalMarkets {

    public class LocalMarket {
        private String name;
        private Location location;
        private double radius;
        public LocalMarket(String name, Location location, double radius) {
            this.name = name;
            this.location = location;
            this.radius = radius;
        }
    }

    public static LocalMarkets instance;
    private List<LocalMarket> markets;
    private Map<String, LocalMarket> marketsByName;

    private LocalMarkets() {
        // Assigned before parsing starts, so the instance is set even when the asset fails to
        // parse.
        instance = this;
        String content = AppUtils.readAssetAsString(AppUtils.getContext(), "json/LocalMarkets.json");
        try {
            JSONArray json = new JSONArray(content);
            Map<String, LocalMarket> newMarketsByName = new HashMap<String, LocalMarket>();
            List<LocalMarket> newMarkets = new ArrayList<LocalMarket>();
            // A record that fails to parse is logged and skipped while the rest still load; a
            // missing lat, lng or radius comes back from optDouble as NaN instead of throwing, and
            // a NaN radius never matches in getMarketsFor.
            for (int i = 0; i < json.length(); i++) {
                try {
                    JSONObject record = json.getJSONObject(i);
                    double lat = record.optDouble("lat");
                    double lng = record.optDouble("lng");
                    Location location = new Location("LocalMarketProvider");
                    location.setLongitude(lng);
                    location.setLatitude(lat);
                    LocalMarket market = new LocalMarket(record.optString("name"), location, record.optDouble("radius"));
                    newMarkets.add(market);
                    // When two records share a name, the map keeps the later one, while the list
                    // keeps both.
                    newMarketsByName.put(market.name, market);
                } catch (JSONException e) {
                    AppLogger.getInstance().logErrorFormatted("Could not parse localMarket json at position %d - %s", i, e.getLocalizedMessage());
                }
            }
            // The fields are assigned only after the whole array has been read.
            markets = new ArrayList<LocalMarket>(newMarkets);
            marketsByName = new HashMap<String, LocalMarket>(newMarketsByName);
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("Could not parse LocalMarkets.json - %s", e.getLocalizedMessage());
        }
    }

    public static LocalMarkets getInstance() {
        if (instance == null)
            new LocalMarkets();
        return instance;
    }

    /**
     * For each market, distanceBetween writes the distance in metres into distance[0], and the
     * market matches only when that is strictly below its radius: 4999 against a radius of 5000
     * matches, 5000 does not. A null coordinate gives just ["global"].
     */
    public List<String> getMarketsFor(GoCatchLatLng latLng) {
        List<String> namesList = new ArrayList<String>();
        if (latLng != null) {
            for (LocalMarket market : markets) {
                float[] distance = new float[1];
                Location.distanceBetween(latLng.getLat(), latLng.getLng(), market.location.getLatitude(), market.location.getLongitude(), distance);
                if (distance[0] < market.radius)
                    namesList.add(market.name);
            }
        }
        namesList.add("global");
        return namesList;
    }

}
