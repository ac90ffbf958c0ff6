/*
 * Holds the latest ride message and status pair. Each update from a JSON object is pushed to every
 * listener in the public list. The singleton is created lazily, and callers add listeners straight
 * to that list.
 */
package com.pelverio.goCatch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RideStatusNotifier {

    public static RideStatusNotifier instance;
    public interface StatusListener {
        public void onStatusChanged(String message, int oldRideStatus, int currentRideStatus);
    }

    public static RideStatusNotifier getInstance() {
        if (instance == null) {
            instance = new RideStatusNotifier();
        }
        return instance;
    }

    private String message;
    private int oldStatus;
    private int status;

    public List<StatusListener> listeners = new ArrayList<StatusListener>();

    /**
     * A key that is missing or null keeps its previous value. For example, {"status":"3"} leaves
     * the message and oldStatus as they were and sets status to 3. A non-numeric status makes
     * Integer.parseInt throw NumberFormatException. Listeners are called even when nothing
     * changed.
     */
    public void updateFromJson(JSONObject jsonObject) {
        if(!jsonObject.isNull("message")) {
            message = jsonObject.optString("message");
        }
        if(!jsonObject.isNull("old-status")) {
            oldStatus = Integer.parseInt(jsonObject.optString("old-status"));
        }

        if (!jsonObject.isNull("status")) {
            status = Integer.parseInt(jsonObject.optString("status"));
        }
        for (StatusListener listener : listeners) {
            listener.onStatusChanged(message, oldStatus, status);
        }
    }
}
