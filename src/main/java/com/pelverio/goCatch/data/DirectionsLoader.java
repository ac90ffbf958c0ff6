/*
 * Requests directions from an origin to a destination address from the Google Directions web API
 * and reports the outcome to the DirectionsListeners in its list. requestDirections cancels any
 * request it still holds and starts a new HttpApiClient with this loader as its listener.
 * onResponse then either forwards the error or parses the JSON body, and afterwards cancels and
 * drops the request. Parsing reads the first leg of every route and reports the distance and
 * duration of the fastest one, or an error when nothing usable was found.
 */
package com.pelverio.goCatch.data;

import com.pelverio.goCatch.services.AppLogger;
import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectionsLoader implements HttpApiClient.ResponseListener {

    /**
     * The first %s takes the origin exactly as given, and the second takes the URL-encoded
     * destination.
     */
    private String urlFormat = "https://maps.googleapis.com/maps/api/directions/json?origin=%s&destination=%s&sensor=false";
    private List<DirectionsListener> listeners = new ArrayList<>();
    HttpApiClient request;

    public void requestDirections(String originString, String destinationAddress) {
        String targetLocEncoded = null;
        try {
            targetLocEncoded = URLEncoder.encode(destinationAddress, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If UTF-8 encoding were unavailable, spaces and commas become %20 and all other
            // characters pass through unchanged.
            targetLocEncoded = destinationAddress.replace(" ", "%20").replace(",","%20");
        }

        // Only one request is held at a time, so the previous one is cancelled before it is
        // replaced.
        if (request != null) {
            request.cancel();
        }

        request = new HttpApiClient(null, String.format(this.urlFormat, originString, targetLocEncoded), "GET");
        request.addListener(this);
        request.execute();
    }

    private void notifySuccess(String totalDistance, int totalDistanceValue, String totalDuration, int totalDurationValue, List<LatLng> routePoints) {
        for (DirectionsListener listener : listeners) {
            listener.onDirectionsReceived(totalDistance, totalDistanceValue, totalDuration, totalDurationValue, routePoints);
        }
    }

    private void notifyError(String errMsg) {
        for (DirectionsListener listener : listeners) {
            listener.onError(errMsg);
        }
    }

    public void parseResponse(byte[] data) {
        List<LatLng> directionDetails = new ArrayList<>();

        // parseJson returns null on bad input, so the getJSONArray call below then throws, and the
        // catch reports an error with an empty message.
        JSONObject json = JsonUtils.parseJson(data);

        // initialize our variables for each leg we find
        Integer totalDistance = null;
        Integer totalDuration = null;
        String totalDistanceString = "";
        String totalDurationString = "";

        try {
            // routes is an array
            JSONArray routes = json.getJSONArray("routes");

            // loop through routes
            for(int i=0;i<routes.length();i++) {
                JSONObject route = routes.getJSONObject(i);
                // route.legs : start and end points
                JSONArray legs = route.getJSONArray("legs");
                // getJSONObject throws when overview_polyline is missing, which sends the whole
                // response to the error path.
                route.getJSONObject("overview_polyline");

                if (legs.length() > 0) {

                    // Only the first leg of each route is read.
                    JSONObject legsJSON = legs.getJSONObject(0);

                    // end location coords
                    JSONObject endLocation = legsJSON.optJSONObject("end_location");
                    double lat,lng;
                    lat = endLocation.optDouble("lat"); lng = endLocation.optDouble("lng");
                    LatLng loc = new LatLng(lat,lng);

                    // distance details
                    JSONObject distance = legsJSON.getJSONObject("distance");
                    String distanceText = distance.getString("text");
                    int distanceValue = distance.getInt("value");

                    // duration details
                    JSONObject duration = legsJSON.getJSONObject("duration");
                    String durationText = duration.getString("text");
                    int durationValue = duration.getInt("value");

                    // keep the leg with the shortest duration
                    if (totalDistance == null || durationValue < totalDuration) {
                        totalDistance = distanceValue;
                        totalDuration = durationValue;
                        totalDistanceString = distanceText;
                        totalDurationString = durationText;
                    }
                }
            }

            // ensure it actually parsed
            if (routes.length() > 0 && totalDistance != null) {
                // notify
                notifySuccess(totalDistanceString, totalDistance, totalDurationString, totalDuration, directionDetails);
                return;
            }

        }
        catch (Exception ex) {
            // Any parse exception, including a null json or a missing key, is logged and reported
            // with an empty message. The return skips the Empty response error.
            AppLogger.getInstance().logError("Caught Exception trying to parse directions response :: "+ex.getLocalizedMessage());
            handleError("");
            return;
        }

        handleError("Empty response");
    }

    private void handleError(String errMsg) {
        notifyError(errMsg);
    }

    @Override
    public void onResponse(HttpApiClient request, byte[] response, String err) {
        // test for error
        if (err != null) {
            AppLogger.getInstance().logInfoFormatted("onHttpRequestFinished error - %s", err);

            // callback with error
            handleError(err);
        }
        else {
            parseResponse(response);
        }

        // clean up the request
        this.request.cancel();
        this.request = null;
    }

    /**
     * Receives the outcome. onDirectionsReceived gets the API's text and numeric forms of distance
     * and duration, with the numbers in metres and seconds.
     */
    public interface DirectionsListener {
        void onError(String errMsg);
        void onDirectionsReceived(String totalDistance, int totalDistanceValue, String totalDuration, int totalDurationValue, List<LatLng> routePoints);
    }
}
