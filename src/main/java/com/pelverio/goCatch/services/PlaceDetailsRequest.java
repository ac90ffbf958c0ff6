/*
 * Fetches one place's details from the Google Places details endpoint and hands the parsed name,
 * address parts and coordinates to every registered callback. requestDetails builds the URL and
 * starts an HttpApiClient, whose reply comes back through onResponse; only the most recent
 * request's reply is acted on. parseResponse prefers a driving access point over the place's own
 * geometry location. It reports a non-OK status or any missing field through onError with an "HTTP
 * error - " prefix.
 */
package com.pelverio.goCatch.services;

import android.location.Location;

import com.pelverio.goCatch.data.HttpApiClient;
import com.pelverio.goCatch.data.JsonUtils;
import com.pelverio.goCatch.services.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceDetailsRequest implements HttpApiClient.ResponseListener {
    /**
     * The %s receives the URL-encoded place id from requestDetails.
     */
    private String detailsUrlTemplate = "https://maps.googleapis.com/maps/api/place/details/json?placeid=%s&key=YOUR_GOOGLE_PLACES_API_KEY&sensor=false";
    /**
     * Callbacks accumulate across requests, and each result is delivered to all of them in the
     * order they were added.
     */
    private List<DetailsCallback> listeners = new ArrayList<>();

    /**
     * Holds the in-flight request. onResponse compares against it to drop stale replies and clears
     * it once the current reply arrives.
     */
    HttpApiClient request;

    public interface DetailsCallback {
        void onSuccess(String name, String streetNumber, String streetName, String suburb, String postcode, String state, String countryCode, Location location);
        void onError(String description);
    }

    /**
     * Holds the "status" of the last parsed response, such as "ZERO_RESULTS", which is also put
     * into the error text.
     */
    public String status;

    public void requestDetails(String id) {
        String encodedId;
        try {
            encodedId = URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If UTF-8 encoding is unavailable, the fallback turns spaces and commas into %20.
            encodedId = id.replace(" ", "%20").replace(",", "%20");
        }
        // Cancelling and replacing the previous request means any reply from it no longer matches
        // this.request and is ignored in onResponse.
        if (request != null) {
            request.cancel();
        }
        request = new HttpApiClient(null, String.format(detailsUrlTemplate, encodedId), "GET");
        request.addListener(this);
        request.execute();
    }

    public void addCallback(DetailsCallback callback) {
        listeners.add(callback);
    }

    private void notifySuccess(String name, String streetNumber, String streetName, String suburb, String postcode, String state, String countryCode, Location location) {
        for (DetailsCallback callback : listeners) {
            callback.onSuccess(name, streetNumber, streetName, suburb, postcode, state, countryCode, location);
        }
    }

    private void notifyError(String error) {
        for (DetailsCallback callback : listeners) {
            callback.onError(error);
        }
    }

    public void parseResponse (byte[] data, String ex) {
        // Decodes the body with the platform default charset.
        String dataString = new String(data);
        try {
            JSONObject apiResponseJson = new JSONObject(dataString);
            status = apiResponseJson.optString("status");

            if ("OK".equalsIgnoreCase(status)) {
                JSONObject resultJson = apiResponseJson.getJSONObject("result");
                JSONObject geometryJson = resultJson.getJSONObject("geometry");
                JSONObject locationJson = geometryJson.getJSONObject("location");

                // Scans access points in order and takes the first one that lists DRIVING among
                // its travel modes and has both lat and lng. If none qualifies, the geometry
                // location is kept.
                if (geometryJson.has("access_points")) {
                    JSONArray accessPointsJson = geometryJson.getJSONArray("access_points");
                    for (int i=0; i<accessPointsJson.length(); i++) {
                        JSONObject accessPointJson = accessPointsJson.getJSONObject(i);
                        boolean usableList = false;
                        if (accessPointJson.has("travel_modes")) {
                            JSONArray travelModes = accessPointJson.getJSONArray("travel_modes");
                            for (int j=0; j<travelModes.length(); j++) {
                                String mode = travelModes.getString(j);
                                if ("DRIVING".equals(mode)) {
                                    usableList = true;
                                    break;
                                }
                            }
                        }
                        if (usableList && accessPointJson.has("location")) {
                            JSONObject location = accessPointJson.getJSONObject("location");
                            if (location.has("lat") && location.has("lng")) {
                                double lat = location.getDouble("lat");
                                double lng = location.getDouble("lng");

                                // An access point at exactly 0.0, 0.0 is skipped and the scan
                                // moves on to the next one.
                                if (lat != 0.0 || lng != 0.0) {// if this is not the placeholder location
                                    locationJson = location;
                                    break;
                                }
                            }
                        }
                    }
                }

                // A missing address_components, result name or geometry location throws
                // JSONException, which ends in the "failed to process json" error instead of a
                // success.
                JSONArray addressComponents = resultJson.getJSONArray("address_components");

                Location location = new Location("GoogleLocation");
                location.setLatitude(locationJson.getDouble("lat"));
                location.setLongitude(locationJson.getDouble("lng"));

                // Each part stays null unless some component carries its type.
                String streetNumber = null;
                String streetName = null;
                String suburb = null;
                String postcode = null;
                String state = null;
                String countryCode = null;

                // Every part uses short_name. A component listing several types fills several
                // parts, and when two components share a type the later one wins.
                for (int i = 0; i < addressComponents.length(); i++) {
                    JSONObject addressComponent = addressComponents.getJSONObject(i);
                    String value = addressComponent.getString("short_name");
                    List<String> types = JsonUtils.toStringList(addressComponent.getJSONArray("types"));

                    if (types.contains("street_number")) {
                        streetNumber = value;
                    }
                    if (types.contains("route")) {
                        streetName = value;
                    }
                    if (types.contains("locality")) {
                        suburb = value;
                    }
                    if (types.contains("postal_code")) {
                        postcode = value;
                    }
                    if (types.contains("country")) {
                        countryCode = value;
                    }
                    if (types.contains("administrative_area_level_1")) {
                        state = value;
                    }
                }
                notifySuccess(resultJson.getString("name"), streetNumber, streetName, suburb, postcode, state, countryCode, location);
            } else {
                // A non-OK status such as "ZERO_RESULTS" reaches callbacks as "HTTP error - status
                // ZERO_RESULTS".
                reportHttpError("status " + status);
            }
        } catch (JSONException e) {
            AppLogger.getInstance().logError(e.getLocalizedMessage());
            reportHttpError("failed to process json");
        }
    }

    private void reportHttpError(String detail) {
        notifyError(String.format("HTTP error - %s", detail));
    }

    @Override
    public void onResponse(HttpApiClient requestor, byte[] data, String ex) {
        if (requestor != this.request) {
            return;
        }
        this.request.cancel();
        this.request = null;
        if (ex != null) {
            AppLogger.getInstance().logInfoFormatted("onHttpRequestFinished error - %s", ex);
            reportHttpError(ex);
        } else {
            parseResponse(data, ex);
        }
    }
}
