/*
 * Turns job lifecycle events into GoCatchApi requests and reports the outcome of job creation to
 * analytics. A handler is created with the delegate that receives API responses, and the
 * constructor stores it in a static field. The static handleEvent therefore uses the most recently
 * created handler's delegate until reset clears it. Each event first stores its error message in
 * TripContext, then reads its arguments from the JSONObject and issues the matching request.
 * trackEventResponse takes raw request and response strings and logs a ConfirmJob event, for
 * createJob only.
 */
package com.pelverio.goCatch.services;

import android.text.TextUtils;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.model.ElapsedLocation;
import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.services.CommonlyUsedLocations;
import com.pelverio.goCatch.services.http.GoCatchApi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JobEventHandler {

    /**
     * Each constant carries the message shown if its request fails; setUnavailable and
     * setAvailable carry empty messages and issue no request.
     */
    public enum JobEvent {
        createJob("We had a problem dispatching your job to drivers. Please try again"),
        cancelJob("Our connection was interrupted while cancelling this trip. Please try again"),
        convertJob("There was an error converting this trip. Your original trip request is still active."),
        abandonJob("Our connection was interrupted while abandoning this trip. Please try again"),
        cancelPayment("We had a problem updating this job. Please try again"),

        acceptJob("We had a problem updating this job. Please try again"),
        collectJob("We had a problem updating this job. Please try again"),
        deliverJob("We had a problem updating this job. Please try again"),
        noShowJob("We had a problem updating this job. Please try again"),
        setFare("We had a problem recording the fare. Please try again"),
        sendFeedback("We had a problem recording your feedback. Please try again"),

        updateDestination("We had a problem updating the destination. Please try again"),
        confirmBooking("We had a problem confirming this booking. Please try again"),
        failConfirmBooking("We had a problem contacting the server. Please try again"),

        setUnavailable(""),
        setAvailable("");

        private String message;

        JobEvent(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

    }

    private static JobEventHandler instance;

    private GoCatchApi.Delegate callback;

    /**
     * Each call replaces the static instance, so events dispatched afterwards report to the new
     * handler's delegate only.
     */
    public static JobEventHandler create(GoCatchApi.Delegate callback) {
        return new JobEventHandler(callback);
    }

    private JobEventHandler(GoCatchApi.Delegate callback) {
        instance = this;
        this.callback = callback;
    }

    /**
     * Passes no data, so it suits only events that read nothing from eventData: cancelJob,
     * collectJob, deliverJob, cancelPayment, setUnavailable and setAvailable. A JSONException is
     * swallowed here.
     */
    public static void handleEvent(JobEvent eventName) {
        try {
            handleEvent(eventName, (JSONObject) null);
        } catch (JSONException e) { }
    }

    public static void handleEvent(JobEvent eventName, JSONObject eventData) throws JSONException {
        // Checked only when assertions are enabled; a handler must have been created before any
        // event is dispatched.
        assert(instance != null);

        AppLogger.getInstance().logInfo("Handling event " + eventName.name()
            + " with data: " + eventData);

        // Set for every event before its arguments are read, so a JSONException for missing data
        // still leaves this message in place.
        TripContext.getInstance().setPendingMessage(eventName.getMessage());

        Integer rateCardId;
        GoCatchPlace origin;
        GoCatchPlace pickup;
        GoCatchPlace destination;
        String tip;
        JSONObject paymentData;
        ApiClient.VehicleClass vehicleClass;

        Integer bookingId;

        switch (eventName) {
        case createJob:
            // origin, pickup and vehicleClass are Java objects placed in the JSONObject and cast
            // back; get throws JSONException when a key is absent.
            origin = (GoCatchPlace) eventData.get("origin");
            pickup = (GoCatchPlace) eventData.get("pickup");
            vehicleClass = (ApiClient.VehicleClass) eventData.get("vehicleClass");
            // Destination is required unless the class is fixed fare, in which case opt yields
            // null for a missing key.
            destination = (GoCatchPlace) (!ApiClient.VehicleClass.isFixedFare(vehicleClass)
                                          ? eventData.get("destination")
                                          : eventData.opt("destination"));
            // Only metered classes take the caller's tip, which defaults to $0; every other class
            // sends $0.
            tip = ApiClient.VehicleClass.isMetered(vehicleClass)
                  ? eventData.optString("tip", "$0") : "$0";

            Settings.getInstance().setDefaultVehicleType(vehicleClass);

            CommonlyUsedLocations.getInstance().addOrigin(pickup);
            // Pickup is always recorded as a commonly used origin, but destination only when it is
            // present and valid.
            if (destination != null && GoCatchPlace.isValid(destination)) {
                CommonlyUsedLocations.getInstance().addDestination(destination);
            }

            TripContext.getInstance().setRatingRequired(false);
            TripContext.getInstance().setOverrideVehicleType(vehicleClass);

            rateCardId = null;
            // rateCardId stays null when the key is absent; optInt gives 0 for a value that is
            // present but not a number.
            if (eventData.has("rateCardId")) {
                rateCardId = eventData.optInt("rateCardId");
            }

            // Null when payment-method is absent or is not a JSON object.
            paymentData = eventData.optJSONObject("payment-method");

            GoCatchApi.getInstance().createJob(
                instance.callback,
                origin,
                pickup,
                destination,
                tip,
                eventData.optString("instructions"),
                vehicleClass,
                rateCardId,
                paymentData);
            break;

        case cancelJob:
            GoCatchApi.getInstance().cancelJob(instance.callback);
            break;

        case convertJob:
            rateCardId = null;
            if (eventData.has("rateCardId")) {
                rateCardId = eventData.optInt("rateCardId");
            }

            GoCatchApi.getInstance().convertJob(instance.callback, rateCardId);
            break;

        case abandonJob:
            GoCatchApi.getInstance().abandonJob(instance.callback, eventData.getString("reason"));
            break;

        case acceptJob:
            GoCatchApi.getInstance().acceptJob(instance.callback, eventData.getString("jobId"));
            break;

        case collectJob:
            GoCatchApi.getInstance().collectJob(instance.callback);
            break;

        case deliverJob:
            // Throws AssertionError rather than JSONException, so the one-argument handleEvent
            // does not swallow it.
            String jobId = TripContext.getInstance().getTripId();

            if (TextUtils.isEmpty(jobId)) {
                throw new AssertionError("trying to deliver without a jobId");
            }

            // The first delivery location captured for a job is stored and reused, so a repeated
            // deliverJob sends that same location rather than a newer one.
            ElapsedLocation elapsedLocation = Settings.getInstance().getDeliveredData(jobId);

            if (elapsedLocation == null) {
                elapsedLocation = LocationTracker.getInstance().getLocation();
                Settings.getInstance().setDeliveredData(jobId, elapsedLocation);
            }

            GoCatchApi.getInstance().deliverJob(instance.callback, elapsedLocation);
            break;

        case noShowJob:
            GoCatchApi.getInstance().noShowJob(instance.callback, eventData.optString("reason"));
            break;

        case setFare:
            GoCatchApi.getInstance().requestPayment(instance.callback, eventData.getLong("fare"));
            break;

        case sendFeedback:
            GoCatchApi.getInstance().sendFeedback(
                instance.callback,
                eventData.getBoolean("vote"),
                eventData.has("reason") ? eventData.getInt("reason") : null,
                eventData.optString("comment", null));
            break;

        case cancelPayment:
            // Uses a fresh ApiClient with no listener attached, so the handler's delegate is not
            // involved.
            new ApiClient().cancelDriverPayment(TripContext.getInstance().getTripId());
            break;

        case updateDestination:
            destination = (GoCatchPlace) eventData.get("destination");

            GoCatchApi.getInstance().updateDestination(
                instance.callback,
                TripContext.getInstance().getTripId(),
                destination);
            break;

        case confirmBooking:
            // booking-id must have been stored as an Integer object, or the cast throws
            // ClassCastException.
            bookingId = (Integer) eventData.get("booking-id");

            GoCatchApi.getInstance().confirmBooking(instance.callback, bookingId);
            break;

        case failConfirmBooking:
            bookingId = (Integer) eventData.get("booking-id");

            GoCatchApi.getInstance().failConfirmBooking(instance.callback, bookingId);
            break;

        // setUnavailable and setAvailable reach here, so they only update the pending message.
        default:
            break;
        }
    }

    public static void trackEventResponse(JobEvent eventName, Map<String, String> eventData) {

        Map<String, String> eventParams = new HashMap<>();

        AppUtils.parseJsonSafe(eventData.get("request"));
        JSONObject response = AppUtils.parseJsonSafe(eventData.get("response"));

        AnalyticsEvent eventType = null;

        // Any event other than createJob leaves eventType null, so nothing is logged for it.
        switch (eventName) {
        case createJob:
            eventType = AnalyticsEvent.ConfirmJob;

            if (!response.isNull("payment-method-type")) {
                eventParams.put("payment", response.optString("payment-method-type"));
            }

            if (!response.isNull("vehicle-type")) {
                // The vehicle type is lower-cased and then capitalized, so STANDARD becomes
                // Standard.
                eventParams.put("vehicle", StringUtils.capitalize(
                        response.optString("vehicle-type").toLowerCase()));
            }

            if (!response.isNull("fare-estimate")) {
                JSONObject fareEstimateJson = response.optJSONObject("fare-estimate");

                if (!fareEstimateJson.isNull("range")) {
                    JSONObject range = fareEstimateJson.optJSONObject("range");
                    // The range is in cents, and integer division truncates it: min 2550 and max
                    // 3499 become $25 - $34.
                    eventParams.put("fare", String.format(
                            Locale.ENGLISH,
                            "$%d - $%d",
                            range.optLong("min") / 100,
                            range.optLong("max") / 100));
                }
            }
            break;
        }

        if (eventType != null && EventLogger.getInstance().isEnabled()) {
            EventLogger.logEvent(eventType, eventParams);
        }
    }

    /**
     * Clears the static instance no matter which handler calls it, so create must run again before
     * the next handleEvent.
     */
    public void reset() {
        callback = null;
        instance = null;
    }

}
