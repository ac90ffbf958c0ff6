/*
 * Buffers ElapsedLocation fixes in a dedicated Realm file so they can be posted later. Every
 * operation opens its own Realm, runs at most one transaction and closes it in finally, so no
 * Realm instance outlives a call. saveIfNeeded gates writes on an active trip and on
 * StateNotifier.currentState. loadAll reads fixes back, filterByInterval thins them by time, and
 * toJsonArray builds the array to post.
 */
package com.pelverio.goCatch.services;

import android.text.TextUtils;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.model.ElapsedLocation;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.model.location.StoredLocation;
import com.pelverio.goCatch.services.http.request.LocationRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Saves locations in a local Realm database
 */
public class LocationBuffer {

    private static LocationBuffer instance;

    public static LocationBuffer getInstance() {
        if (instance == null) instance = new LocationBuffer();
        return instance;
    }

    private Realm openRealm() {
        // The fixed name keeps buffered fixes apart from the app's other Realm data; a new
        // configuration is built on each call.
        return Realm.getInstance(new RealmConfiguration.Builder(AppUtils.getContext()).name("bufferLocation.realm").build());
    }

    /** Save this location if there is an active trip and the current state is ERROR or COLLECTED */
    public void saveIfNeeded(ElapsedLocation location) {
        JobStatus currentState = StateNotifier.currentState;

        if (!TextUtils.isEmpty(TripContext.getInstance().getTripId())) {
            // Fixes are buffered only in ERROR or COLLECTED state, and only while TripContext
            // holds a non-empty trip id.
            if (JobStatus.ERROR.equals(currentState) || JobStatus.COLLECTED.equals(currentState)) {
                save(location);
            }
        }
    }

    /** Save a location to local storage */
    public void save(ElapsedLocation location) {
        if (location == null) return;

        Realm realm = null;
        try {
            realm = openRealm();
            realm.beginTransaction();
            // The fix is wrapped in a new StoredLocation and copied into Realm inside the
            // transaction.
            realm.copyToRealm(new StoredLocation(location));
            realm.commitTransaction();
        } finally {
            // Close runs even when a step throws; the commit is then skipped.
            if (realm != null) realm.close();
        }
    }

    /** Delete a buffered location */
    public void delete(ElapsedLocation location) {
        if (location == null) return;

        Realm realm = null;
        try {
            realm = openRealm();
            realm.beginTransaction();
            // Rows are matched by timestamp alone, so every stored fix with the same time is
            // deleted together.
            realm.where(StoredLocation.class)
                    .equalTo("time", Long.valueOf(location.getTime()))
                    .findAll()
                    .clear();
            realm.commitTransaction();
        } finally {
            if (realm != null) realm.close();
        }
    }

    /** Clear all buffered locations */
    public void clearAll() {
        Realm realm = null;
        try {
            realm = openRealm();
            realm.beginTransaction();
            // Removes every StoredLocation row in this Realm file in one transaction.
            realm.delete(StoredLocation.class);
            realm.commitTransaction();
        } finally {
            if (realm != null) realm.close();
        }
    }

    /** Load and return all of the locations */
    public List<ElapsedLocation> loadAll() {
        List<ElapsedLocation> locations = new ArrayList<>();

        Realm realm = null;
        try {
            realm = openRealm();

            RealmResults<StoredLocation> result = realm.where(StoredLocation.class).findAll();
            result.sort("time", Sort.ASCENDING);

            for (StoredLocation storedLocation : result) {
                // Each row is converted to a plain ElapsedLocation before the Realm is closed,
                // because managed Realm objects cannot be read after close.
                locations.add(StoredLocation.fromLocation(storedLocation));
            }
        } finally {
            if (realm != null) realm.close();
        }

        return locations;
    }

    public static List<ElapsedLocation> filterByInterval(List<ElapsedLocation> locations, long interval) {
        List<ElapsedLocation> result = new ArrayList<>();

        for (ElapsedLocation location : locations) {
            // the first location always gets added, otherwise we add locations that exceed the interval
            if (result.isEmpty() || (location.getTime() - result.get(result.size()-1).getTime()) > interval) {
                result.add(location);
            }
        }

        return result;
    }

    /** Convert the list to a json array for posting */
    public static JsonArray toJsonArray(List<ElapsedLocation> locations) {
        JsonArray array = new JsonArray();

        for (ElapsedLocation location : locations) {
            // Each fix gets a fresh JsonObject filled by LocationRequest.addLocationProperties.
            array.add(LocationRequest.addLocationProperties(new JsonObject(), location));
        }
        return array;
    }
}
