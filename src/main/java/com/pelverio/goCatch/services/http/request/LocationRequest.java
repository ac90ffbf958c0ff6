/*
 * Builds an HTTP request whose headers carry the app name and version, the session credential and
 * a JSON snapshot of the device state. Each constructor lets BaseRequest set up the call, then
 * replaces its header map with one from buildHeaders. The state header is therefore captured when
 * the request is constructed, not when it is sent. buildHeaders calls buildStateJson, which reads
 * the tracker's current location, keeps it in the location field and, in driver mode, adds
 * availability. addLocationProperties is public and static, so any JSON object can get the same
 * location keys.
 */
package com.pelverio.goCatch.services.http.request;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.model.ElapsedLocation;
import com.pelverio.goCatch.services.LocationTracker;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class LocationRequest extends BaseRequest {

    /**
     * Set to whatever the tracker returned while the state header was built, so it may be null.
     */
    private ElapsedLocation location;

    public LocationRequest(final String url, final String method) {
        super(url, method);
        setHeaders(buildHeaders());
    }

    public LocationRequest(final String url,
                            final String method,
                            final JsonObject json) {
        super(url, method, json);
        setHeaders(buildHeaders());
    }

    public ElapsedLocation getLocation() {
        return location;
    }

    private Map<String, String> buildHeaders() {
        final Map<String, String> headers = new HashMap<>();

        headers.put("User-Agent", "goCatch/"
                + AppUtils.getVersionName()
                + " (Android)");
        headers.put("Authorization", "goCatch " + Settings.getInstance().sessionId());
        headers.put("X-Gocatch-State", buildStateJson());

        return headers;
    }

    /**
     * The state (location and driver availability) that will be submitted in Json format.
     */
    private String buildStateJson() {
        JsonObject state = new JsonObject();
        // Stored as a side effect, so getLocation reports the same fix that went into the header.
        location = LocationTracker.getInstance().getLocation();
        LocationRequest.addLocationProperties(state, location);

        // Availability is added only in driver mode. In other modes the state holds just the
        // location keys, or is an empty object when there is no location.
        if (Settings.Mode.driverMode.equals(Settings.getInstance().getMode())) {
            state.addProperty("available", Settings.getInstance().driverAvailable());
        }

        return state.toString();
    }

    /**
     * Build the location Json object.
     *
     * @param jsonObject the object to add the properties to.
     * @param location   the location object containing the data.
     * @return the location object json.
     */
    public static JsonObject addLocationProperties(final JsonObject jsonObject,
                                                   final ElapsedLocation location) {
        // A null location leaves the object unchanged instead of writing placeholder values.
        if (location != null) {
            jsonObject.addProperty("lng", location.getLongitude());
            jsonObject.addProperty("lat", location.getLatitude());
            // The bearing is reduced modulo 360, so 370.0 becomes 10.0. -1 marks a missing
            // bearing, speed or accuracy.
            jsonObject.addProperty("direction", location.hasBearing()
                    ? (double) location.getBearing() % 360.0 : -1.0);
            jsonObject.addProperty("speed", location.hasSpeed()
                    ? location.getSpeed() : -1.0f);
            jsonObject.addProperty("error", location.hasAccuracy()
                    ? location.getAccuracy() : -1.0f);
            jsonObject.addProperty("timestamp", location.getTime());
        }

        return jsonObject;
    }

}
