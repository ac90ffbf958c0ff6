/*
 * Keeps per-name visit counts for pickup origins and destinations, persisted as Gson JSON in the
 * app's shared preferences. Each add method bumps the count and timestamp, writes the whole map
 * back, then rebuilds a cached place list, so the getters return ready lists without touching
 * storage. addOrigin also drops stored origins lying near the new one. The constructor loads both
 * maps and both lists, and clearInstance makes the next getInstance reload them.
 */
package com.pelverio.goCatch.services;

import android.content.SharedPreferences;

import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.model.CountedLocation;
import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.services.AppLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommonlyUsedLocations {
    private static CommonlyUsedLocations instance;

    private HashMap<String, CountedLocation> destinations;
    private HashMap<String, CountedLocation> origins;

    private List<GoCatchPlace> destinationPlaces;
    private List<GoCatchPlace> originPlaces;

    private final String destinationsKey = "commonly_used_destinations";
    private final String originsKey = "commonly_used_origins";

    private CommonlyUsedLocations() {
        instance = this;

        this.destinations = this.loadDictionary(destinationsKey);
        this.origins = this.loadDictionary(originsKey);

        this.destinationPlaces = this.toPlaceList(destinations);
        this.originPlaces = this.toPlaceList(origins);
    }

    /**
     * When no instance exists, this logs a warning and builds one; the constructor stores itself
     * in instance, so later calls reuse it.
     */
    public static CommonlyUsedLocations getInstance() {
        if (instance == null) {
            AppLogger.getInstance().logWarning("Attempted to get null CommonlyUsedLocation, returning new CommonlyUsedLocation");
            return new CommonlyUsedLocations();
        }

        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * A missing key or any exception from Gson yields an empty map, and the raw stored value is
     * logged. The next save of that map then overwrites the unreadable entry.
     */
    private HashMap<String, CountedLocation> loadDictionary(String key) {
        String value = Settings.getInstance().getPreferences().getString(key, null);

        if (value != null) {
            Type type = new TypeToken<HashMap<String, CountedLocation>>(){}.getType();

            try {
                return new Gson().fromJson(value, type);
            } catch (Exception e){
                AppLogger.getInstance().logError("Commonly Used Locations - could not load dictionary.\n KEY - " + key + "\n VALUE - " + value + "\n EXCEPTION - " + e.getLocalizedMessage());
                return new HashMap<>();
            }
        } else {
            return new HashMap<>();
        }
    }

    private void saveDictionary(HashMap<String, CountedLocation> dictionary, String key) {
        SharedPreferences.Editor editor = Settings.getInstance().getPreferences().edit();

        Type type = new TypeToken<HashMap<String, CountedLocation>>(){}.getType();

        editor.putString(key, new Gson().toJson(dictionary, type));
        // commit writes synchronously, so the preferences are updated before the caller rebuilds
        // its cached list.
        editor.commit();
    }

    /**
     * Entries are keyed by place name, so two different places with the same name share one
     * counter and keep the first place's details. A first visit starts at count 1; each repeat
     * adds 1 and refreshes the timestamp that toPlaceList uses to pick the newest entries.
     */
    public void addVisit(GoCatchPlace place, HashMap<String, CountedLocation> locations) {
        CountedLocation location = locations.get(place.getName());

        if (location == null) {
            location = new CountedLocation(place, 1, System.currentTimeMillis());
            locations.put(place.getName(), location);
        } else {
            location.setCount(location.getCount() + 1);
            location.setTimestamp(System.currentTimeMillis());
        }
    }
    
    public void addOrigin(GoCatchPlace place) {
        // if there is a commonly used origin within 2 * searchRadius of this new place, delete it
        Iterator<Map.Entry<String, CountedLocation>> iter = origins.entrySet().iterator();
        while(iter.hasNext()) {
            String key = iter.next().getKey();
            GoCatchPlace oldPlace = origins.get(key).getLocation();
            
            // if this place is already in the list, don't delete, just add
            if (oldPlace.equals(place)) {
                continue;
            }

            // if the new place is near any of the old origins, then remove the old origin
            if (SuggestedPlaces.getInstance().isNear(place, oldPlace)) {
                iter.remove();
                continue;
            }
        }

        this.addVisit(place, origins);
        this.saveDictionary(origins, originsKey);
        originPlaces = this.toPlaceList(origins);
    }

    public void addDestination(GoCatchPlace place) {
        this.addVisit(place, destinations);
        this.saveDictionary(destinations, destinationsKey);
        this.destinationPlaces = this.toPlaceList(destinations);
    }

    /**
     * With a limit of 5 and 8 stored entries, the 5 most recently visited are kept and then
     * ordered. Invalid places are filtered only after that cut, so the result can be shorter than
     * the limit.
     */
    public List<GoCatchPlace> toPlaceList(HashMap<String, CountedLocation> locations) {
        // get only a certain number of the most recent locations
        List<CountedLocation> sortedList = new ArrayList<>(locations.values());

        int length = Settings.getInstance().commonlyUsedLocationCount();

        if (sortedList.size() > length) {
            // Sorting newest first lets subList(0, length) keep the latest visits. When the size
            // is at or below the limit, this step is skipped and every entry is kept.
            Collections.sort(sortedList, Collections.reverseOrder(new CountedLocation.CountedLocationTimestampComparator()));
            sortedList = sortedList.subList(0, length);
        }

        // sort the most recent locations by most used
        Collections.sort(sortedList, Collections.reverseOrder());

        // convert the sorted list of countedLocations to a List of GoCatchPlaces
        List<GoCatchPlace> places = new ArrayList<>();

        for (CountedLocation location : sortedList) {
            if (GoCatchPlace.isValid(location.getLocation())) {
                places.add(location.getLocation());
            }
        }

        return places;
    }

    public List<GoCatchPlace> getOriginPlaces() {
        return originPlaces;
    }

    public List<GoCatchPlace> getDestinationPlaces() {
        return destinationPlaces;
    }
}
