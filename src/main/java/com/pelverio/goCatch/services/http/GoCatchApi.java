/*
 * Builds HTTPS requests for the app's web service and routes each response back to a per-request
 * callback. Static builders only create a LocationRequest from a path, an HTTP method and a JSON
 * body, and leave sending to the caller. Instance methods (polling and the job and booking
 * actions) tag the request with a job event and pass it to send. send stores the request and its
 * delegate in the in-flight map, then hands the request to ApiRequester with this object as the
 * callback. onResponse looks up and removes the delegate. On success it processes message headers,
 * follows a 201 Location with a GET, tracks job events and drops the request's buffered location
 * before calling the delegate. The in-flight map and the skip counter are shared by send,
 * onResponse and cancelRequests on the one object returned by getInstance.
 */
package com.pelverio.goCatch.services.http;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.pelverio.goCatch.AppEnvironment;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.model.ElapsedLocation;
import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.services.JobEventHandler;
import com.pelverio.goCatch.services.LegacyMessageNotifier;
import com.pelverio.goCatch.services.LocationBuffer;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;
import com.pelverio.goCatch.services.http.request.LocationRequest;
import com.pelverio.goCatch.types.MembershipLevel;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All the api endpoints for goCatch in one place.
 */
public class GoCatchApi implements ApiRequester.ResponseCallback {
    /**
     * Callback pair that onResponse calls for a request still found in the in-flight map:
     * onFailure when the response is null or not successful, otherwise onSuccess. After a 201, the
     * same delegate is also handed to the follow-up GET, so it can be called again.
     */
    public interface Delegate {
        void onSuccess(BaseRequest request, HttpResponse response);
        void onFailure(BaseRequest request, HttpResponse response);
    }

    /*
     * While we can cancel requests, there is an inherent race condition
     * whereas the request could be processed, but we cancel before we
     * receive the response
     */
    public class RequestCancelledException extends Exception {}


    // singleton instance
    private static GoCatchApi instance;

    // our endpoint we're hitting
    // can be overridden
    private static HttpUrl endpoint = HttpUrl.parse(Settings.getInstance().endpointOverride());

    // requests that are in flight
    // will be used to reference delegates if we require a success / failure callback for our request
    private Map<BaseRequest, Delegate> inFlightRequests = new HashMap<>();

    // number of GET requests skipped in a row while other requests were in flight
    private int consecutiveSkips = 0;



    /*
     * Basic public instance accessor
     */
    public static GoCatchApi getInstance() {
        // Created on first access; later calls return the same object, whose in-flight map lives
        // as long as the static field.
        if (instance == null)
            instance = new GoCatchApi();

        return instance;
    }

    /**
     * Private, so getInstance is the only way to reach the object that owns the in-flight map.
     */
    private GoCatchApi() {}


    /**
     * Find a given request based on event type
     *
     * @param event The event to find
     * @return Found {@link BaseRequest} or null
     */
    public BaseRequest findRequest(Object event) {
        // Linear scan of the in-flight keys, comparing each request's tag set through setData.
        // deliverJob uses it to detect a delivered request still waiting for its answer. With
        // several matches, whichever the HashMap iteration reaches first is returned.
        for (BaseRequest request : inFlightRequests.keySet()) {
            if (event.equals(request.getData())) {
                return request;
            }
        }

        // Null means no in-flight request carries this tag, which is also the case once
        // cancelRequests or a newer non-GET has dropped the entries.
        return null;
    }

    /**
     * Host used by every URL built here. An endpoint parsed from the settings override or from
     * setEndpoint wins. If that string did not parse, HttpUrl.parse left endpoint null and the
     * build type picks the default host.
     */
    public static String getHost() {
        if (endpoint != null) {
            return endpoint.host();
        }

        if (AppEnvironment.isSoakBuild()) {
            return "ws.soak.pelverio.com";
        } else {
            return "ws.pelverio.com";
        }
    }

    /*
     * Set the endpoint
     */
    public static void setEndpoint(String url) {
        // Only the host of this URL is used, since buildUrlWithParams always sets https and no
        // port. An unparseable url leaves endpoint null, so getHost falls back to the default.
        // Requests built earlier keep their old URL string.
        endpoint = HttpUrl.parse(url);
    }

    // build an api uri
    private static String buildUrl(String path) {
        return buildUrlWithParams(path, null);
    }

    private static String buildUrlWithParams(String path, Map<String, String> params) {
        HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme("https")
                .host(getHost())
                .encodedPath(path);

        // Null and empty maps both give a URL with no query string.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return builder.build().toString();
    }

    // process and send a request
    private void send(BaseRequest request, Delegate delegate) {
        // The assert only runs when assertions are enabled; otherwise a null request goes on into
        // the map and ApiRequester.
        assert request != null;

        // cancel any in flight data / update requests
        if (inFlightRequests.size() > 0) {

            // GET requests are skipped instead of cancelling what is in flight
            if ("GET".equalsIgnoreCase(request.method)) {
                // A GET arriving while anything is in flight, including an earlier poll, is
                // dropped outright. Its delegate is never called and nothing is queued, so a
                // poller has to call again later.
                AppLogger.getInstance().logInfoFormatted("Ignoring request with %d requests in flight", inFlightRequests.size());

                consecutiveSkips++;

                // The counter holds the GETs skipped since the last request that was actually
                // sent. The 61st skip in a row (counter 61 > 60) cancels every in-flight request
                // with delegate notification, and this GET is still dropped.
                if (consecutiveSkips > 60) {
                    AppLogger.getInstance().logError("Hit max number of consecutive skips, cancelling all");

                    cancelRequests(true); // cancel ALL
                }

                // ignore
                return;
            }

            // Any non-GET replaces whatever is in flight. The old entries are dropped without
            // telling their delegates, and when their responses arrive, onResponse finds no
            // delegate and only logs a warning.
            AppLogger.getInstance().logInfo("Cancelling requests for new in flight");
            cancelRequests(false);
        }

        // Reached only when the request is really sent, so the skip count restarts from zero here.
        consecutiveSkips = 0;
        // Registered before execute so that onResponse can find the delegate even if the answer
        // comes back at once. The request object is the key, so lookups use BaseRequest's equals
        // and hashCode.
        inFlightRequests.put(request, delegate);
        // Passing this as the callback routes every response back through onResponse below.
        ApiRequester.getInstance().execute(request, this);
    }

    // poll for a given state
    public void pollState(JobStatus state, Delegate delegate) {
        // Polls with a GET, so send skips it while any other request is in flight. The URL path
        // comes from the state as passed, even for ERROR, while the query comes from the scan
        // state that ERROR maps to.
        AppLogger.getInstance().logInfo("Polling for state: " + state.getValue());

        Map<String, String> params = buildPollParams(state);
        String uri = buildUrlWithParams(state.getPath(), params);

        send(new LocationRequest(uri, "GET"), delegate);
    }

    // build url params for poll requests
    private Map<String, String> buildPollParams(JobStatus state) {
        // Stays empty, giving a URL with no query, for any state other than the two scan states.
        Map<String,String> params = new ArrayMap<>();

        // ERROR is the only state remapped. Because state is a local copy and pollState already
        // took the path from the original value, the remap only changes which parameters are
        // built.
        if (JobStatus.ERROR.equals(state)) {
            // fall back to the scan state for the current mode
            if (Settings.Mode.driverMode.equals(Settings.getInstance().getMode())) {
                state = JobStatus.SCAN_JOBS;
            } else {
                state = JobStatus.SCAN_TAXIS;
            }
        }

        // States with no case here leave params empty.
        switch (state) {
            case SCAN_JOBS: {
                // send the jobs we already know about
                for (Integer i : TripContext.getInstance().getNonExclusiveJobIds()) {
                    // Joins the ids into one comma-separated value. For ids 12, 15 and 20 the
                    // first pass stores "12", the next "12,15", then "12,15,20". With no known ids
                    // the key is absent rather than empty.
                    params.put("known-jobs", params.containsKey("known-jobs") ? params.get("known-jobs") + "," + i : "" + i);
                }

                break;
            }

            case SCAN_TAXIS: {
                // include the latest known location if we have one

                GoCatchLatLng location = TripContext.getInstance().getLocation();
                // Without a known location the scan is sent with no lat or lng at all.
                if (location != null) {
                    // Coordinates become text by string concatenation, so their form follows the
                    // value's toString rather than the %f format used in fetchFareEstimate.
                    params.put("lat", "" + location.getLat());
                    params.put("lng", "" + location.getLng());
                }

                break;
            }
        }

        return params;
    }

    /**
     * Fetch a given message
     *
     * @param messageId The id of the message to fetch
     * @return The request ready to be made
     */
    public static BaseRequest fetchMessage(String messageId) {
        // Static builders like this one return the request unsent and untagged. They cannot reach
        // send, which is private, so they are not tracked in the in-flight map. messageId goes
        // into the path as given.
        return new LocationRequest(buildUrl("/api/v2/message/" + messageId), "GET");
    }

    public static BaseRequest fetchPreference(String key) {
        // The account id from Settings and the key go into the path unescaped. The fetch uses the
        // key as the last segment, while updatePreference PUTs its JSON to the account path
        // without one.
        return new LocationRequest(buildUrl("/api/v2/preference/" + Settings.getInstance().accountId() + "/" + key), "GET");
    }

    public static BaseRequest updatePreference(JsonObject json) {
        return new LocationRequest(buildUrl("/api/v2/preference/" + Settings.getInstance().accountId()), "PUT", json);
    }

    public static BaseRequest sendBackgroundLocationUpdate() {
        // The PUT carries an empty JSON object; only the account id in the path varies.
        return new LocationRequest(
                buildUrl("/api/v2/drivers/" + Settings.getInstance().accountId() + "/background-location-update"),
                "PUT",
                new JsonObject());
    }

    /**
     * POSTs the new job to the SCAN_JOBS path, tagged createJob. Because it is not a GET, send
     * drops any requests already in flight, including a pending poll. paymentMethodData must be
     * non-null, and so must vehicleClass, since anything other than STANDARD is turned into text
     * by calling toString on it.
     */
    public void createJob(
            Delegate callback,
            GoCatchPlace origin,
            GoCatchPlace pickup,
            GoCatchPlace destination,
            String tip,
            String instructions,
            ApiClient.VehicleClass vehicleClass,
            Integer rateCardId,
            JSONObject paymentMethodData) throws JSONException {

        JsonObject json = new JsonObject();
        JsonObject paymentMethod = new JsonObject();

        // optString yields "" for a missing key, so a payment method without type or token is
        // still sent, with empty strings. A saved method is sent by its id.
        paymentMethod.addProperty("type", paymentMethodData.optString("type"));
        paymentMethod.addProperty("token", paymentMethodData.optString("token"));
        // optInt sends 0 if the id is present but not numeric.
        if (paymentMethodData.has("id"))
            paymentMethod.addProperty("id", paymentMethodData.optInt("id"));

        // Gson's addProperty stores JSON null for a null String or Integer, so a missing tip,
        // instructions or rate card id goes out as an explicit null.
        json.addProperty("tip", tip);
        // STANDARD is sent as "TAXI"; any other class is sent as its toString upper-cased. The
        // fare-estimate builders use the same mapping.
        json.addProperty("vehicle-class", ApiClient.VehicleClass.STANDARD.equals(vehicleClass) ? "TAXI" : vehicleClass.toString().toUpperCase());
        json.addProperty("instructions", instructions);
        json.add("destination", destination != null ?
                GoCatchPlace.buildJsonPlace(destination) :
                // if destination is not set, add it a null property
                JsonNull.INSTANCE
        );

        // the pickup is sent as both origin and pickup; the origin place is not used
        json.add("origin", GoCatchPlace.buildJsonPlace(pickup));
        json.add("pickup", GoCatchPlace.buildJsonPlace(pickup));
        json.addProperty("rate-card-id", rateCardId);

        json.add("payment-method", paymentMethod);

        // A 201 answer carrying a Location header makes onResponse follow up with a GET to that
        // path, using this same callback.
        BaseRequest req = new LocationRequest(buildUrl(JobStatus.SCAN_JOBS.getPath()), "POST", json);
        // The tag makes onResponse report the request and response bodies to JobEventHandler.
        req.setData(JobEventHandler.JobEvent.createJob);
        send(req, callback);
    }

    public static BaseRequest sendSos(String tripId) {
        // tripId goes into the path unescaped, and the POST body is an empty JSON object.
        String path = String.format(Locale.ENGLISH, "/api/v2/jobs/%s/sos", tripId);
        JsonObject json = new JsonObject();
        return new LocationRequest(buildUrl(path), "POST", json);
    }

    public void cancelJob(Delegate callback) {
        // Path comes from the CANCELLED state, with an empty body. Like every tagged action, this
        // replaces anything in flight.
        BaseRequest req = new LocationRequest(
                buildUrl(JobStatus.CANCELLED.getPath()),
                "PUT",
                new JsonObject());

        req.setData(JobEventHandler.JobEvent.cancelJob);
        send(req, callback);
    }

    public void convertJob(Delegate callback, int rateCardId) {
        JsonObject json = new JsonObject();

        // Conversion always targets GOCAR, sent as its upper-cased name together with the chosen
        // rate card.
        json.addProperty("vehicle-class", ApiClient.VehicleClass.GOCAR.toString().toUpperCase());
        json.addProperty("rate-card-id", rateCardId);

        // The trip id is read from TripContext when the request is built, not passed in.
        BaseRequest req = new LocationRequest(
                buildUrl("/api/v2/jobs/" + TripContext.getInstance().getTripId() + "/convert"),
                "PUT",
                json);

        req.setData(JobEventHandler.JobEvent.convertJob);
        send(req, callback);
    }

    public void abandonJob(Delegate callback, String reason) throws JSONException {
        JsonObject json = new JsonObject();

        // A null reason is sent as JSON null.
        json.addProperty("reason", reason);

        BaseRequest req = new LocationRequest(
                buildUrl(JobStatus.ABANDONED.getPath()),
                "PUT",
                json);

        req.setData(JobEventHandler.JobEvent.abandonJob);
        send(req, callback);
    }

    public void acceptJob(Delegate callback, String jobId) {
        // Unlike the other job actions, the path is built from the given jobId plus the ACCEPTED
        // state's value, rather than from the state's own path.
        BaseRequest req = new LocationRequest(
                buildUrl("/api/v2/jobs/" + jobId + "/" + JobStatus.ACCEPTED.getValue()),
                "PUT",
                new JsonObject());

        req.setData(JobEventHandler.JobEvent.acceptJob);
        send(req, callback);
    }

    public void collectJob(Delegate callback) {
        // clear the buffered locations before collecting
        LocationBuffer.getInstance().clearAll();

        // Because the buffer is cleared first, missing-locations later sent by deliverJob or
        // requestPayment only hold locations added after this call.
        BaseRequest req = new LocationRequest(
                buildUrl(JobStatus.COLLECTED.getPath()),
                "PUT",
                new JsonObject());

        req.setData(JobEventHandler.JobEvent.collectJob);
        send(req, callback);
    }


    public void deliverJob(Delegate callback, ElapsedLocation location) throws JSONException {
        // don't allow multiple delivered requests at the same time

        if (findRequest(JobEventHandler.JobEvent.deliverJob) != null) {
            // A second delivery while one is pending is logged and dropped without calling its
            // callback. Once the first entry leaves the map, through a response, cancelRequests or
            // a newer non-GET, a new delivery can go out.
            AppLogger.getInstance().logError("Already have a delivered request in flight :: IGNORING");
            return;
        }

        JsonObject json = new JsonObject();
        // The location at delivery is sent as its own object, filled by LocationRequest's helper.
        json.add("location-at-delivery", LocationRequest.addLocationProperties(new JsonObject(), location));

        // Backfills buffered locations thinned by filterByInterval with an interval of 3000.
        // Entries leave the buffer only when a LocationRequest succeeds in onResponse, one
        // location per request.
        json.add("missing-locations", LocationBuffer.toJsonArray(
                LocationBuffer.filterByInterval(LocationBuffer.getInstance().loadAll(), 3000L)
        ));

        BaseRequest req = new LocationRequest(
                buildUrl(JobStatus.DELIVERED.getPath()),
                "PUT",
                json);

        req.setData(JobEventHandler.JobEvent.deliverJob);
        send(req, callback);
    }


    public void noShowJob(Delegate callback, String reason) {
        JsonObject json = new JsonObject();

        json.addProperty("reason", reason);

        BaseRequest req = new LocationRequest(
                buildUrl(JobStatus.NO_SHOW.getPath()),
                "PUT",
                json);

        req.setData(JobEventHandler.JobEvent.noShowJob);
        send(req, callback);
    }

    public void requestPayment(Delegate callback, Long amount) {
        JsonObject json = new JsonObject();

        // The amount is sent as a string, so a null Long becomes the text "null" rather than JSON
        // null.
        json.addProperty("amount", "" + amount);

        // backfill missing locations
        json.add("missing-locations", LocationBuffer.toJsonArray(
                LocationBuffer.filterByInterval(LocationBuffer.getInstance().loadAll(), 3000L)
        ));

        BaseRequest request = new LocationRequest(buildUrl(
                JobStatus.REQUESTING_PAYMENT.getPath()),
                "PUT",
                json);

        // Tagged setFare, so tracking reports the payment request under that event.
        request.setData(JobEventHandler.JobEvent.setFare);
        send(request, callback);
    }

    public void sendFeedback(Delegate callback, boolean positive, Integer option, String otherText) throws JSONException {
        JsonObject json = new JsonObject();

        // positive maps to "thumbs-up" or "thumbs-down". A null option or otherText is sent as
        // JSON null.
        json.addProperty("vote", positive ? "thumbs-up" : "thumbs-down");
        json.addProperty("selection", option);
        json.addProperty("text", otherText);

        BaseRequest req = new LocationRequest(
                buildUrl(JobStatus.FEEDBACK.getPath()),
                "PUT",
                json);

        req.setData(JobEventHandler.JobEvent.sendFeedback);
        send(req, callback);
    }

    public static BaseRequest hailAndPay(GoCatchPlace pickup, GoCatchPlace destination, String driverMobile, JsonObject paymentMethod) {
        JsonObject json = new JsonObject();

        // payment-method is left out entirely when null, whereas createJob always sends one.
        if (paymentMethod != null)
            json.add("payment-method", paymentMethod);

        json.add("pickup", GoCatchPlace.buildJsonPlace(pickup));
        json.add("destination", GoCatchPlace.buildJsonPlace(destination));
        json.addProperty("driver-mobile", driverMobile);

        return new LocationRequest(buildUrl("/api/v2/jobs/hailnpay"), "POST", json);
    }

    public void updateDestination(Delegate callback, String jobId, GoCatchPlace destination) throws JSONException {
        // The place JSON itself is the body, not wrapped under a destination key.
        JsonObject json = GoCatchPlace.buildJsonPlace(destination);

        BaseRequest req = new LocationRequest(buildUrl("/api/v2/jobs/" + jobId + "/destination"), "PUT", json);

        req.setData(JobEventHandler.JobEvent.updateDestination);
        send(req, callback);
    }

    public static BaseRequest fetchTheme(String size) {
        Map<String, String> params = new ArrayMap<>();
        // size is escaped by addQueryParameter before it joins the URL.
        params.put("size", size);

        return new LocationRequest(buildUrlWithParams("/api/v2/setting/theme", params), "GET");
    }

    public static BaseRequest fetchBookings() {
        // The same path, trailing slash included, receives the POST built by createBooking.
        return new LocationRequest(buildUrl("/api/v2/bookings/"), "GET");
    }

    public static BaseRequest cancelBooking(int bookingId) {
        // Returned untracked, while confirm and fail-confirm go through send with a tag and
        // replace anything in flight.
        return new LocationRequest(buildUrl("/api/v2/bookings/" + bookingId + "/cancel"), "PUT", new JsonObject());
    }
    
    public void confirmBooking(Delegate callback, int bookingId) throws JSONException {
        BaseRequest request = new LocationRequest(buildUrl("/api/v2/bookings/" + bookingId + "/confirm"), "PUT", new JsonObject());
    
        request.setData(JobEventHandler.JobEvent.confirmBooking);
        send(request, callback);
    }
    
    public void failConfirmBooking(Delegate callback, int bookingId) throws JSONException {
        BaseRequest request = new LocationRequest(buildUrl("/api/v2/bookings/" + bookingId + "/fail-confirm"), "PUT", new JsonObject());
    
        request.setData(JobEventHandler.JobEvent.failConfirmBooking);
        send(request, callback);
    }

    public static BaseRequest createBooking(JsonObject json) {
        return new LocationRequest(buildUrl("/api/v2/bookings/"), "POST", json);
    }
    
    public static BaseRequest expressInterest() {
        return new LocationRequest(buildUrl("/api/v2/booking-express-interest/" + Settings.getInstance().accountId()), "PUT", new JsonObject());
    }

    public static BaseRequest fetchFareEstimate(ApiClient.VehicleClass vehicleClass, GoCatchPlace pickup, GoCatchPlace destination) {
        // Coordinates are formatted with %f under Locale.ENGLISH: six decimals with a dot whatever
        // the device locale. For example, lat -33.8688 and lng 151.2093 give
        // "-33.868800,151.209300". pickup, destination and their locations must be non-null.
        String vc = ApiClient.VehicleClass.STANDARD.equals(vehicleClass) ? "TAXI" : vehicleClass.toString().toUpperCase();
        String pickupLocation = String.format(Locale.ENGLISH, "%f,%f", pickup.getLocation().getLat(), pickup.getLocation().getLng());
        String destinationLocation = String.format(Locale.ENGLISH, "%f,%f", destination.getLocation().getLat(), destination.getLocation().getLng());

        Map<String, String> params = new ArrayMap<>();
        params.put("vehicle-class", vc);
        params.put("pickup", pickupLocation);
        params.put("destination", destinationLocation);

        return new LocationRequest(buildUrlWithParams("/api/v2/fare-estimation", params), "GET");
    }

    public static BaseRequest fetchBookingFareEstimate(ApiClient.VehicleClass vehicleClass) {
        // Only the vehicle class is sent, with the same STANDARD to TAXI mapping.
        String vc = ApiClient.VehicleClass.STANDARD.equals(vehicleClass) ? "TAXI" : vehicleClass.toString().toUpperCase();

        Map<String, String> params = new ArrayMap<>();
        params.put("vehicle-class", vc);

        return new LocationRequest(buildUrlWithParams("/api/v2/bookings/fare-estimation", params), "GET");
    }

    public static BaseRequest fetchMembershipDetails() {
        return new LocationRequest(buildUrl("/api/v2/membership/details"), "GET");
    }

    public static BaseRequest fetchMembership() {
        return new LocationRequest(buildUrl("/api/v2/membership"), "GET");
    }

    public static BaseRequest fetchGoPointsHistory() {
        return new LocationRequest(buildUrl("/api/v2/membership/gopoints/history"), "GET");
    }

    public static BaseRequest fetchGoCoinsHistory() {
        return new LocationRequest(buildUrl("/api/v2/membership/gocoins/history"), "GET");
    }

    public static BaseRequest joinMembership(MembershipLevel membershipLevel) {
        // Join, update and cancel share the /api/v2/membership path and the same level body; only
        // the method differs: POST, PUT or DELETE.
        JsonObject json = new JsonObject();

        json.addProperty("level", membershipLevel.getValue());

        return new LocationRequest(buildUrl("/api/v2/membership"), "POST", json);
    }

    public static BaseRequest updateMembership(MembershipLevel membershipLevel) {
        JsonObject json = new JsonObject();

        json.addProperty("level", membershipLevel.getValue());

        return new LocationRequest(buildUrl("/api/v2/membership"), "PUT", json);
    }

    public static BaseRequest cancelMembership(MembershipLevel membershipLevel) {
        JsonObject json = new JsonObject();

        json.addProperty("level", membershipLevel.getValue());

        return new LocationRequest(buildUrl("/api/v2/membership"), "DELETE", json);
    }

    public static BaseRequest fetchRetailMembership() {
        return new LocationRequest(buildUrl("/api/v2/membership/retail"), "GET");
    }

    public static BaseRequest fetchGoCoinsPurchase(long purchaseId) {
        // Despite the fetch name, this and fetchRetailPurchase send a POST with an empty body. %d
        // under Locale.ENGLISH writes the id as plain digits.
        String path = String.format(Locale.ENGLISH, "/api/v2/membership/gocoins/purchase/history/%d", purchaseId);
        JsonObject json = new JsonObject();
        return new LocationRequest(buildUrl(path), "POST", json);
    }

    public static BaseRequest fetchRetailPurchase(long itemId) {
        String path = String.format(Locale.ENGLISH, "/api/v2/membership/retail/%d", itemId);
        JsonObject json = new JsonObject();
        return new LocationRequest(buildUrl(path), "POST", json);
    }

    public static BaseRequest fetchGoCoinsPurchaseHistory() {
        return new LocationRequest(buildUrl("/api/v2/membership/gocoins/purchase/history"), "GET");
    }


    @Override
    public void onResponse(BaseRequest request, HttpResponse response) {
        // The entry is looked up and removed before anything else. A request dropped by
        // cancelRequests or by a newer non-GET therefore lands in the no-delegate branch.
        Delegate delegate = inFlightRequests.get(request);
        inFlightRequests.remove(request);

        if (delegate != null) {
            // A null response and an unsuccessful one take the same path. Status, body and error
            // are added to the log only when a response exists.
            if (response == null || !response.success) {
                StringBuilder sb = new StringBuilder("Got error for request: " + request);

                if (response != null) {
                    sb.append(" response code: " + response.statusCode);
                    // new String(byte[]) decodes the body with the platform default charset.
                    sb.append(" data: " + (response.body != null ? new String(response.body) : "null"));
                    sb.append(" exception: " + (response.error != null ? response.error.getLocalizedMessage() : "n/a"));
                }

                AppLogger.getInstance().logError(sb.toString());
                delegate.onFailure(request, response);
            } else {
                // handle any special messages that we may need to respond to
                if (response.statusCode != 304) {
                    // A 304 skips the message header. Any other successful status passes the
                    // X-Gocatch-Messages values to handleMessages, which returns at once on null.
                    handleMessages(response.headers.get("X-Gocatch-Messages"));
                }

                // handle our "create" status codes
                if (response.statusCode == 201) {
                    // we might have a secondary response, so process it
                    List<String> locationHeaders = response.headers.get("Location");
                    // Only the first Location header is used. A missing header or an empty list
                    // leaves uri null, and no follow-up is sent.
                    String uri = (locationHeaders != null && locationHeaders.size() > 0 ?
                            locationHeaders.get(0) :
                            null
                    );

                    if (!TextUtils.isEmpty(uri)) {
                        // rebuild the location against the original request's scheme and host

                        HttpUrl original = HttpUrl.parse(request.url);
                        uri = new HttpUrl.Builder()
                                .scheme(original.scheme())
                                .host(original.host())
                                .encodedPath(uri)
                                .build()
                                .toString();

                        // now request the secondary uri
                        send(new LocationRequest(uri, "GET"), delegate);
                    }
                }

                // Runs only for requests tagged with a job event through setData, which only the
                // instance methods do. Request and response bodies are attached when present.
                if (request.getData() instanceof JobEventHandler.JobEvent) {
                    JobEventHandler.JobEvent event = (JobEventHandler.JobEvent)request.getData();
                    Map<String, String> properties = new HashMap<>();

                    if (request.json != null)
                        properties.put("request", request.json.toString());

                    if (response.body != null)
                        properties.put("response", new String(response.body));

                    JobEventHandler.trackEventResponse(event, properties);
                }

                // The location a successful LocationRequest carried leaves LocationBuffer, so it
                // is not backfilled again in a later missing-locations array.
                if (request instanceof LocationRequest) {
                    LocationBuffer.getInstance().delete(((LocationRequest) request).getLocation());
                }

                // notify the delegate of success
                delegate.onSuccess(request, response);
            }
        }
        else {
            // Reached after cancelRequests(false), after a newer non-GET replaced the request, or
            // when send was given a null delegate. The response is otherwise ignored, so its
            // buffered location is not deleted.
            AppLogger.getInstance().logWarning("*** No delegate for request " + request
                    + " Request was probably cancelled or was not called with a delegate?");
        }
    }

    /**
     * Cancel the requests that are currently in flight
     * <p>
     * <b>NOTE!</b>: When cancelling all, each delegate is given a
     * {@link RequestCancelledException} as its failure.
     * </p>
     *
     * @param all Notify the delegates of the cancellation, or just drop the requests
     */
    public void cancelRequests(boolean all) {
        if (all) {
            for (BaseRequest request : inFlightRequests.keySet()) {
                // Each request goes through onResponse as if it had been answered, so the same
                // error logging and delegate handling apply to the cancellation.
                onResponse(request, new HttpResponse(new RequestCancelledException()));
                inFlightRequests.remove(request);
            }
        } else {
            // Entries are forgotten silently: no delegate is called, and late responses for them
            // end in the no-delegate warning.
            inFlightRequests.clear();
        }
    }

    private void handleMessages(List<String> messageStrings) {
        if (messageStrings == null)
            return;

        // Each header value is parsed as JSON array text such as [12,15]. A value that fails to
        // parse is logged and skipped, while the remaining values are still processed.
        for (String s : messageStrings) {
            try {
                LegacyMessageNotifier.getInstance().processMessageIds(new JSONArray(s));
            } catch (JSONException e) {
                AppLogger.getInstance().logError("Could not parse X-GoCatch-Message header as JSONArray " + s + " exception - " + e.getLocalizedMessage());
            }
        }
    }
}
