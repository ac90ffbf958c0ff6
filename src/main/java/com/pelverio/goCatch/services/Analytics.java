/*
 * Sends analytics to two services: Google Analytics hits through a single Tracker built on first
 * use, and Adjust events for those AnalyticsEvent values that map to an Adjust event token. The
 * static track methods go through getInstance, so the first of them builds the Tracker with the
 * current Settings account id. Each event carries the mode name as its GA category. For Adjust it
 * also carries the default trip parameters merged with the caller's. onResume and onPause forward
 * activity lifecycle to Adjust.
 */
package com.pelverio.goCatch.services;

import android.app.Activity;
import android.text.TextUtils;

import com.pelverio.goCatch.AppEnvironment;
import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.model.TripContext;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class Analytics {
    private static Analytics instance;

    private Tracker tracker;

    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }

        return instance;
    }

    private Analytics() {
        GoogleAnalytics ga = GoogleAnalytics.getInstance(AppUtils.getContext());
        String trackerId;

        if ("passenger".equalsIgnoreCase("passenger")) {
            if (!AppEnvironment.isDevelopment()) {
                trackerId = "YOUR_GA_TRACKING_ID_PASSENGER";
            } else {
                trackerId = "YOUR_GA_TRACKING_ID_PASSENGER_DEV";
            }
        } else {
            if (!AppEnvironment.isDevelopment()) {
                trackerId = "YOUR_GA_TRACKING_ID_DRIVER";
            } else {
                trackerId = "YOUR_GA_TRACKING_ID_DRIVER_DEV";
            }
        }

        tracker = ga.newTracker(trackerId);
        // The user id is captured once here; trackUserSignIn sets it again so that a later sign-in
        // is not reported under the id present at construction.
        tracker.set("&uid", Settings.getInstance().accountId());
    }

    private Tracker getTracker() {
        return tracker;
    }

    /**
     * Chosen by the Settings mode on each call: driverMode gives the driver token, and any other
     * mode gives the passenger token.
     */
    public static String getTrackingId() {
        if (Settings.Mode.driverMode.equals(Settings.getInstance().getMode())) {
            return "YOUR_ADJUST_APP_TOKEN_DRIVER";
        } else {
            return "YOUR_ADJUST_APP_TOKEN_PASSENGER";
        }
    }

    public static void trackUserSignUp() {
        trackEvent(AnalyticsEvent.UserSignUp);
    }

    public static void trackUserSignIn() {
        getInstance().getTracker().set("&uid", Settings.getInstance().accountId());
        trackEvent(AnalyticsEvent.UserSignIn);
    }

    public static void trackUserSignOut() {
        trackEvent(AnalyticsEvent.UserSignOut);
        // Cleared only after the sign-out event is sent, so that event still carries the
        // signed-out user's id.
        getInstance().getTracker().set("&uid", null);
    }

    public static void trackScreen(String title) {
        // A null title, as ActivityTracker passes when no Activity is current, is set as the
        // screen name before the app view hit is sent.
        getInstance().getTracker().setScreenName(title);
        getInstance().getTracker().send(new HitBuilders.AppViewBuilder().build());
    }

    public static void trackEvent(AnalyticsEvent action, Map<String, String> params) {
        getInstance().getTracker().send(new HitBuilders.EventBuilder()
                                      .setAction(action.getLabel())
                                      .setCategory(getModeName())
                                      .build());

        // An empty token means the event has no Adjust mapping, so only the GA hit is sent; for
        // example, UserSignIn has no case in getAdjustEventToken.
        String token = getAdjustEventToken(action);

        if (!TextUtils.isEmpty(token)) {
            com.adjust.sdk.AdjustEvent adjEvent = new com.adjust.sdk.AdjustEvent(token);

            Map<String, String> allParams = getDefaultParams();
            // Caller parameters are applied after the defaults, so a caller key such as user_id
            // overrides the default value.
            allParams.putAll(params);

            for (Map.Entry<String, String> param : allParams.entrySet()) {
                adjEvent.addCallbackParameter(param.getKey(), param.getValue());
            }

            com.adjust.sdk.Adjust.trackEvent(adjEvent);
        }
    }

    public static void trackEvent(AnalyticsEvent action) {
        // The empty map adds nothing, so Adjust receives just the default parameters.
        trackEvent(action, Collections.EMPTY_MAP);
    }

    /**
     * Builds the GA category: passengerMode gives Passenger, and driverMode is refined by the
     * driver's vehicle class, so STANDARD reports as Taxi Driver. Any other mode gives Choice.
     */
    private static String getModeName() {
        Settings.Mode mode = Settings.getInstance().getMode();

        switch (mode) {
        case passengerMode:
            return "Passenger";
        case driverMode:
            switch (Settings.getInstance().driverVehicleClass()) {
            case GOCAR:
                return "GoCar Driver";
            case STANDARD:
                return "Taxi Driver";
            case MAXI:
                return "Maxi Driver";
            default:
                return "Driver";
            }
        default:
            return "Choice";
        }
    }


    public static void onResume(Activity activity) {
        com.adjust.sdk.Adjust.onResume();
    }

    public static void onPause(Activity activity) {
        com.adjust.sdk.Adjust.onPause();
    }

    /**
     * The Adjust app token, the one Adjust is started with: see getTrackingId.
     */
    public static String getAdjustEventToken() {
        return getTrackingId();
    }

    /**
     * Values with no case here keep the initial empty string, which trackEvent treats as having no
     * Adjust event.
     */
    public static String getAdjustEventToken(AnalyticsEvent action) {
        String eventToken = "";
        switch (action) {
        case PostJob:
            eventToken = "l5scm3";
            break;
        case CancelJob:
            eventToken = "6x7syp";
            break;
        case AcceptJob:
            eventToken = "m6af2y";
            break;
        case JobCompleted:
            eventToken = "2uivmm";
            break;
        case PaymentInapp:
            eventToken = "x90hg4";
            break;
        case PaymentCash:
            eventToken = "q1of21";
            break;
        case ChangeDestination:
            eventToken = "ch66v7";
            break;
        case RecenterMap:
            eventToken = "i76z08";
            break;
        case ThumbsUp:
            eventToken = "ug9n9q";
            break;
        case ThumbsDown:
            eventToken = "jsanio";
            break;
        case UserSignUp:
            eventToken = "92drud";
            break;
        case UserSignOut:
            eventToken = "8rhnsx";
            break;
        case VoucherRedemption:
            eventToken = "ajhb9v";
            break;
        case ShareFacebook:
            eventToken = "ovx7jn";
            break;
        case ShareTwitter:
            eventToken = "gy7khb";
            break;
        case ShareEmail:
            eventToken = "22rpll";
            break;
        case ShareMessage:
            eventToken = "6l1ang";
            break;
        }

        return eventToken;
    }

    /**
     * Always includes user_id; job_id and vehicle_type are added only while TripContext has a
     * non-empty trip id.
     */
    public static Map<String, String> getDefaultParams() {
        TripContext tripContext = TripContext.getInstance();

        Map<String, String> params = new HashMap<>();
        params.put("user_id", Settings.getInstance().accountId());

        String jobId = tripContext.getTripId();

        if (!TextUtils.isEmpty(jobId)) {
            params.put("job_id", jobId);

            ApiClient.VehicleClass vehicleClass = tripContext.getSelectedVehicleType();
            // STANDARD is reported as TAXI; any other class is reported as its upper-cased
            // toString, so a class printing as Maxi becomes MAXI.
            params.put("vehicle_type",
                    ApiClient.VehicleClass.STANDARD.equals(vehicleClass)
                    ? "TAXI" : vehicleClass.toString().toUpperCase());
        }

        return params;
    }

    public static int getFacebookAppIdRes() {
        boolean isPassengerApp = "passenger".equalsIgnoreCase("passenger");

        return isPassengerApp ? R.string.fb_app_id_passenger : R.string.fb_app_id_driver;
    }

}
