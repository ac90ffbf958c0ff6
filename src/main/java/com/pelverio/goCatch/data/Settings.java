/*
 * Wraps one SharedPreferences object in typed getters and setters, grouped as user data, server
 * configuration, push registration, per-job and per-trip entries, and device choices. Server JSON
 * comes in through onSignIn, which splits it between updateUserData and updateConfiguration; these
 * copy only the keys that are present, so a partial update keeps older values. Most string setters
 * go through putString, where null removes the key, and every write is committed with apply().
 * logOut, logoutAndDelete and clearGcmToken each remove a whole group of keys at once.
 */
package com.pelverio.goCatch.data;

import android.content.SharedPreferences;
import android.location.Location;

import com.pelverio.goCatch.model.ElapsedLocation;
import com.pelverio.goCatch.model.GoCatchLatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's stored state: the signed-in user, the server's configuration and the device's own
 * choices, kept in the "PelveRio" shared preferences. The application creates one instance at start;
 * the constructor makes it the one that getInstance() returns.
 */
public class Settings {

    /**
     * Stored by name(); updateUserData files the mobile number as the passenger's for every mode
     * except driverMode.
     */
    public enum Mode {
        passengerMode,
        driverMode,
        choiceMode
    }

    /**
     * getMode turns a missing or unknown stored name into passengerMode.
     */
    private static final String KEY_MODE = "choice";
    private static final String KEY_ENDPOINT_OVERRIDE = "endpoint-override";

    private static final String KEY_SESSION_ID = "session-id";
    private static final String KEY_ACCOUNT_ID = "account-id";
    private static final String KEY_FIRST_NAME = "first-name";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSENGER_MOBILE = "passenger-mobile";
    private static final String KEY_DRIVER_MOBILE = "driver-mobile";
    private static final String KEY_SMS_VERIFIED = "sms-verified";
    private static final String KEY_BLOCKED = "blocked";
    private static final String KEY_VALIDATED = "validated";
    private static final String KEY_VEHICLE_CLASS = "vehicle-class";
    private static final String KEY_AVAILABLE = "available";
    private static final String KEY_VIRAL_REFERRAL = "viral-referral";

    private static final String KEY_FAST_POLLING = "fast-polling-interval";
    private static final String KEY_DRIVER_LOCATION_INTERVAL = "driver-location-interval";
    private static final String KEY_DRIVER_LOCATION_INTERVAL_IN_JOB = "driver-location-interval-in-job";
    private static final String KEY_BACKGROUND_LOCATION_INTERVAL = "background-driver-location-interval";
    private static final String KEY_SHORT_FLAG_ALL_WAIT = "short-flag-all-wait";
    private static final String KEY_COMMONLY_USED_COUNT = "commonly-used-location-count";
    private static final String KEY_VIRAL_REFERRAL_ENABLED = "viral-referral-enabled";
    private static final String KEY_VIRAL_CREDIT = "viral-credit";
    private static final String KEY_VIRAL_REWARD = "viral-reward";
    private static final String KEY_SMS_ENABLED = "sms-enabled";

    private static final String KEY_DEVICE_TOKEN = "device-token";
    private static final String KEY_DEVICE_TOKEN_VERSION = "device-token-version";
    private static final String KEY_DEVICE_TOKEN_TIME = "device-token-time";
    private static final String KEY_DEFAULT_VEHICLE = "default-vehicle-type";
    /**
     * Prefix keys: the job or trip id is appended, so trip "42" is stored under "trip-notes-42",
     * and clearAllTripNotes finds these entries by the prefix.
     */
    private static final String KEY_DELIVERED_PREFIX = "delivered-";
    private static final String KEY_TRIP_NOTES_PREFIX = "trip-notes-";
    private static final String KEY_VOUCHER_CODE = "voucher-code";
    private static final String KEY_PENDING_FB = "pending-fb";
    private static final String KEY_START_LOCATION = "start-location";
    private static final String KEY_END_LOCATION = "end-location";
    private static final String KEY_LOCATION_OVERRIDE = "location-override";
    private static final String KEY_AUDIO_OUTPUT = "audio-output";
    private static final String KEY_DRIVER_CALL_OPT_OUT = "driver-call-opt-out";
    private static final String KEY_DRIVER_WANTS_BOOKINGS = "driver-wants-bookings";
    private static final String KEY_APP_VERSION = "app-version";
    private static final String KEY_UPGRADE_WHILE_LOGGED_IN = "upgrade-while-logged-in";

    /** Server configuration defaults (milliseconds), used until the server sends its own. */
    private static final int DEFAULT_FAST_POLLING_INTERVAL = 3000;
    private static final int DEFAULT_DRIVER_LOCATION_INTERVAL = 10000;
    private static final int DEFAULT_DRIVER_LOCATION_INTERVAL_IN_JOB = 5000;
    private static final int DEFAULT_BACKGROUND_LOCATION_INTERVAL = 60000;
    private static final int DEFAULT_SHORT_FLAG_ALL_WAIT = 60000;
    private static final int DEFAULT_COMMONLY_USED_COUNT = 5;

    /**
     * Replaced by each Settings construction; getInstance() returns null until the first one is
     * built.
     */
    private static Settings instance;

    private final SharedPreferences preferences;
    private ApiClient api;

    public Settings(SharedPreferences preferences) {
        this.preferences = preferences;
        instance = this;
    }

    public static Settings getInstance() {
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * The raw stored text of a preference, or null when it is unset or not text.
     */
    public String getText(String key) {
        // Read from getAll(), so a value of any stored type comes back as text: an int 3000 gives
        // "3000".
        Object value = preferences.getAll().get(key);
        return value == null ? null : String.valueOf(value);
    }

    public ApiClient getApi() {
        // Created on the first call and then reused, so every caller shares one ApiClient.
        if (api == null) {
            api = new ApiClient();
        }
        return api;
    }

    // --- mode and endpoint

    public Mode getMode() {
        // Read with a null default, so a missing key and an unknown name both reach the
        // passengerMode fallback below.
        String mode = preferences.getString(KEY_MODE, null);
        if (mode != null) {
            try {
                return Mode.valueOf(mode);
            } catch (IllegalArgumentException e) {
                // an unknown stored name falls back to the default below
            }
        }
        return Mode.passengerMode;
    }

    public void setMode(Mode mode) {
        // A null mode removes the key, which getMode then reads as passengerMode.
        putString(KEY_MODE, mode == null ? null : mode.name());
    }

    public String endpointOverride() {
        // Empty text, not null, means no override; the setter stores "" for null to keep it that
        // way.
        return preferences.getString(KEY_ENDPOINT_OVERRIDE, "");
    }

    public void setEndpointOverride(String endpointOverride) {
        putString(KEY_ENDPOINT_OVERRIDE, endpointOverride == null ? "" : endpointOverride);
    }

    // --- user

    /**
     * Applies the server's "user" object. Only the keys present are changed; null does nothing.
     * The mobile number goes to the passenger or driver number according to the current mode.
     */
    public void updateUserData(JSONObject user) {
        if (user == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        copyString(user, "sessionId", editor, KEY_SESSION_ID);
        copyString(user, "accountId", editor, KEY_ACCOUNT_ID);
        copyString(user, "firstName", editor, KEY_FIRST_NAME);
        copyString(user, "name", editor, KEY_NAME);
        copyString(user, "email", editor, KEY_EMAIL);
        // The mode is read when the update runs, so the current mode decides which of the two
        // numbers is written; the other number is left as it was.
        copyString(user, "mobile", editor, getMode() == Mode.driverMode ? KEY_DRIVER_MOBILE : KEY_PASSENGER_MOBILE);
        copyBoolean(user, "smsVerified", editor, KEY_SMS_VERIFIED);
        copyBoolean(user, "blocked", editor, KEY_BLOCKED);
        copyBoolean(user, "validated", editor, KEY_VALIDATED);
        copyString(user, "vehicleClass", editor, KEY_VEHICLE_CLASS);
        copyBoolean(user, "available", editor, KEY_AVAILABLE);
        copyString(user, "viralReferral", editor, KEY_VIRAL_REFERRAL);
        // All the copies share one editor and one apply(), so the changes take effect together.
        editor.apply();
    }

    /**
     * Applies the server's "config" object. Only the keys present are changed; null does nothing.
     */
    public void updateConfiguration(JSONObject config) {
        if (config == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        copyInt(config, "fastPollingInterval", editor, KEY_FAST_POLLING);
        copyInt(config, "driverLocationInterval", editor, KEY_DRIVER_LOCATION_INTERVAL);
        copyInt(config, "driverLocationIntervalInJob", editor, KEY_DRIVER_LOCATION_INTERVAL_IN_JOB);
        copyInt(config, "backgroundDriverLocationInterval", editor, KEY_BACKGROUND_LOCATION_INTERVAL);
        copyInt(config, "shortFlagAllWait", editor, KEY_SHORT_FLAG_ALL_WAIT);
        copyInt(config, "commonlyUsedLocationCount", editor, KEY_COMMONLY_USED_COUNT);
        copyBoolean(config, "viralReferralEnabled", editor, KEY_VIRAL_REFERRAL_ENABLED);
        copyInt(config, "viralCredit", editor, KEY_VIRAL_CREDIT);
        copyString(config, "viralReward", editor, KEY_VIRAL_REWARD);
        copyBoolean(config, "smsEnabled", editor, KEY_SMS_ENABLED);
        editor.apply();
    }

    /**
     * The sign-in data (or a server CONFIG message's data): its "user" and "config" objects.
     */
    public void onSignIn(JSONObject data) {
        if (data == null) {
            return;
        }
        // optJSONObject gives null for a missing or non-object entry, and both update methods then
        // return without changes.
        updateUserData(data.optJSONObject("user"));
        updateConfiguration(data.optJSONObject("config"));
    }

    public String sessionId() {
        return preferences.getString(KEY_SESSION_ID, null);
    }

    public String accountId() {
        return preferences.getString(KEY_ACCOUNT_ID, null);
    }

    public String firstName() {
        return preferences.getString(KEY_FIRST_NAME, null);
    }

    public String driverName() {
        return preferences.getString(KEY_NAME, null);
    }

    public String passengerMobileNumber() {
        return preferences.getString(KEY_PASSENGER_MOBILE, null);
    }

    public void setPassengerMobileNumber(String mobileNumber) {
        putString(KEY_PASSENGER_MOBILE, mobileNumber);
    }

    public String driverMobileNumber() {
        return preferences.getString(KEY_DRIVER_MOBILE, null);
    }

    public void setDriverMobileNumber(String mobileNumber) {
        putString(KEY_DRIVER_MOBILE, mobileNumber);
    }

    public boolean isSMSVerified() {
        return preferences.getBoolean(KEY_SMS_VERIFIED, false);
    }

    public void setSmsVerified(boolean verified) {
        preferences.edit().putBoolean(KEY_SMS_VERIFIED, verified).apply();
    }

    public void setSmsEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_SMS_ENABLED, enabled).apply();
    }

    /**
     * False when never set; logOut removes the key, so a signed-out device reads as not blocked.
     */
    public boolean isBlocked() {
        return preferences.getBoolean(KEY_BLOCKED, false);
    }

    public boolean isValidated() {
        return preferences.getBoolean(KEY_VALIDATED, false);
    }

    /**
     * The driver's vehicle class from the user data; NOT_SPECIFIED when none or unknown.
     */
    public ApiClient.VehicleClass driverVehicleClass() {
        // vehicleClassOf returns null both for no stored value and for an unknown name; both
        // become NOT_SPECIFIED.
        ApiClient.VehicleClass vehicleClass = vehicleClassOf(preferences.getString(KEY_VEHICLE_CLASS, null));
        return vehicleClass == null ? ApiClient.VehicleClass.NOT_SPECIFIED : vehicleClass;
    }

    public boolean driverAvailable() {
        return preferences.getBoolean(KEY_AVAILABLE, false);
    }

    public String viralReferral() {
        return preferences.getString(KEY_VIRAL_REFERRAL, null);
    }

    /**
     * Ends the session: the user's own fields go, the device's choices stay.
     */
    public void logOut() {
        // Only user-bound keys are removed. The mode, endpoint override, server configuration,
        // device token, default vehicle, delivered entries, start and end locations, location
        // override and device choices are not listed, so they stay.
        preferences.edit()
                .remove(KEY_SESSION_ID)
                .remove(KEY_ACCOUNT_ID)
                .remove(KEY_FIRST_NAME)
                .remove(KEY_NAME)
                .remove(KEY_EMAIL)
                .remove(KEY_PASSENGER_MOBILE)
                .remove(KEY_DRIVER_MOBILE)
                .remove(KEY_SMS_VERIFIED)
                .remove(KEY_BLOCKED)
                .remove(KEY_VALIDATED)
                .remove(KEY_VEHICLE_CLASS)
                .remove(KEY_AVAILABLE)
                .remove(KEY_VIRAL_REFERRAL)
                .remove(KEY_VOUCHER_CODE)
                .remove(KEY_PENDING_FB)
                .remove(KEY_UPGRADE_WHILE_LOGGED_IN)
                .apply();
        // Trip notes are stored under per-trip keys, so they are found by prefix in a separate
        // pass with their own apply().
        clearAllTripNotes();
    }

    /**
     * Logs out and forgets everything stored on this device except the endpoint override.
     */
    public void logoutAndDelete() {
        // Read before clear() so that it can be written back afterwards; an unset override is
        // written back as "".
        String endpoint = endpointOverride();
        // clear() removes every key, including the server configuration and device token; the
        // endpoint write below is applied after it.
        preferences.edit().clear().apply();
        setEndpointOverride(endpoint);
    }

    /**
     * Keeps the session id but makes it one the server no longer knows, so the next call is refused.
     */
    public void expire() {
        String sessionId = sessionId();
        if (sessionId != null) {
            // For example, "abc" becomes "expired-abc"; a second call adds the prefix again, and
            // with no session nothing is written.
            putString(KEY_SESSION_ID, "expired-" + sessionId);
        }
    }

    // --- server configuration

    public int getFastPollingInterval() {
        // A stored value wins over the default, so the defaults apply only until
        // updateConfiguration has stored a key, or after logoutAndDelete has cleared it; logOut
        // keeps these keys.
        return preferences.getInt(KEY_FAST_POLLING, DEFAULT_FAST_POLLING_INTERVAL);
    }

    public int getDriverLocationInterval() {
        return preferences.getInt(KEY_DRIVER_LOCATION_INTERVAL, DEFAULT_DRIVER_LOCATION_INTERVAL);
    }

    public int getDriverLocationIntervalInJob() {
        return preferences.getInt(KEY_DRIVER_LOCATION_INTERVAL_IN_JOB, DEFAULT_DRIVER_LOCATION_INTERVAL_IN_JOB);
    }

    public int getBackgroundDriverLocationInterval() {
        return preferences.getInt(KEY_BACKGROUND_LOCATION_INTERVAL, DEFAULT_BACKGROUND_LOCATION_INTERVAL);
    }

    public int getShortFlagAllWait() {
        return preferences.getInt(KEY_SHORT_FLAG_ALL_WAIT, DEFAULT_SHORT_FLAG_ALL_WAIT);
    }

    public int commonlyUsedLocationCount() {
        return preferences.getInt(KEY_COMMONLY_USED_COUNT, DEFAULT_COMMONLY_USED_COUNT);
    }

    public boolean viralReferralEnabled() {
        return preferences.getBoolean(KEY_VIRAL_REFERRAL_ENABLED, false);
    }

    /** In cents. */
    public int viralCredit() {
        return preferences.getInt(KEY_VIRAL_CREDIT, 0);
    }

    public String viralReward() {
        return preferences.getString(KEY_VIRAL_REWARD, null);
    }

    // --- push registration

    public String getDeviceToken() {
        return preferences.getString(KEY_DEVICE_TOKEN, null);
    }

    public void setDeviceToken(String token) {
        putString(KEY_DEVICE_TOKEN, token);
    }

    /**
     * 0 means no registration has been recorded; clearGcmToken puts it back to 0.
     */
    public int getDeviceTokenRegisteredVersion() {
        return preferences.getInt(KEY_DEVICE_TOKEN_VERSION, 0);
    }

    public void setDeviceTokenRegisteredVersion(int version) {
        preferences.edit().putInt(KEY_DEVICE_TOKEN_VERSION, version).apply();
    }

    public long getDeviceTokenRegisteredTime() {
        return preferences.getLong(KEY_DEVICE_TOKEN_TIME, 0L);
    }

    public void setDeviceTokenRegisteredTime(long time) {
        preferences.edit().putLong(KEY_DEVICE_TOKEN_TIME, time).apply();
    }

    /**
     * The token, its version and its time go together, so the getters fall back to null, 0 and 0.
     */
    public void clearGcmToken() {
        preferences.edit()
                .remove(KEY_DEVICE_TOKEN)
                .remove(KEY_DEVICE_TOKEN_VERSION)
                .remove(KEY_DEVICE_TOKEN_TIME)
                .apply();
    }

    // --- jobs and trips

    /** The class of the last ride requested; a taxi before the first. */
    public ApiClient.VehicleClass getDefaultVehicleType() {
        // The default is STANDARD's enum name, which vehicleClassOf resolves like any other stored
        // name; an unknown stored name gives null.
        return vehicleClassOf(preferences.getString(KEY_DEFAULT_VEHICLE, ApiClient.VehicleClass.STANDARD.name()));
    }

    public void setDefaultVehicleType(ApiClient.VehicleClass vehicleClass) {
        // Null removes the key, so the getter falls back to the default again.
        putString(KEY_DEFAULT_VEHICLE, vehicleClass == null ? null : vehicleClass.name());
    }

    /**
     * The location stored for a job's delivery, or null.
     */
    public ElapsedLocation getDeliveredData(String jobId) {
        String stored = preferences.getString(KEY_DELIVERED_PREFIX + jobId, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            // An entry saved without a provider gets "stored".
            Location location = new Location(json.optString("provider", "stored"));
            // lat and lng are required: if one is missing, getDouble throws JSONException and the
            // method returns null, while a missing time or elapsed value becomes 0.
            location.setLatitude(json.getDouble("lat"));
            location.setLongitude(json.getDouble("lng"));
            location.setTime(json.optLong("time"));
            // Accuracy is set only when it was saved, so hasAccuracy() stays false for a location
            // that had none.
            if (json.has("accuracy")) {
                location.setAccuracy((float) json.getDouble("accuracy"));
            }
            location.setElapsedRealtimeNanos(json.optLong("elapsed"));
            return ElapsedLocation.wrap(location);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setDeliveredData(String jobId, ElapsedLocation location) {
        if (location == null) {
            // A null location removes the entry for that job.
            putString(KEY_DELIVERED_PREFIX + jobId, null);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("provider", location.getProvider());
            json.put("lat", location.getLatitude());
            json.put("lng", location.getLongitude());
            json.put("time", location.getTime());
            if (location.hasAccuracy()) {
                json.put("accuracy", (double) location.getAccuracy());
            }
            json.put("elapsed", location.getElapsedRealtimeNanos());
            putString(KEY_DELIVERED_PREFIX + jobId, json.toString());
        } catch (JSONException e) {
            // On a JSON error the job's earlier entry is removed as well, so a later read gives
            // null.
            putString(KEY_DELIVERED_PREFIX + jobId, null);
        }
    }

    public String getTripNotes(String tripId) {
        return preferences.getString(KEY_TRIP_NOTES_PREFIX + tripId, null);
    }

    public void setTripNotes(String tripId, String notes) {
        putString(KEY_TRIP_NOTES_PREFIX + tripId, notes);
    }

    public void clearAllTripNotes() {
        SharedPreferences.Editor editor = preferences.edit();
        // Removals are gathered in one editor and take effect only at apply(), after the loop has
        // finished.
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(KEY_TRIP_NOTES_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public String getVoucherCode() {
        return preferences.getString(KEY_VOUCHER_CODE, null);
    }

    public void setVoucherCode(String voucherCode) {
        putString(KEY_VOUCHER_CODE, voucherCode);
    }

    public boolean getPendingFb() {
        return preferences.getBoolean(KEY_PENDING_FB, false);
    }

    public void setPendingFb(boolean pending) {
        preferences.edit().putBoolean(KEY_PENDING_FB, pending).apply();
    }

    public void setStartLocation(double lat, double lng) {
        putLatLng(KEY_START_LOCATION, lat, lng);
    }

    public void setEndLocation(double lat, double lng) {
        putLatLng(KEY_END_LOCATION, lat, lng);
    }

    /** The stored start, or null; reading it clears it. */
    public GoCatchLatLng consumeStartLocation() {
        return consumeLatLng(KEY_START_LOCATION);
    }

    /** The stored end, or null; reading it clears it. */
    public GoCatchLatLng consumeEndLocation() {
        return consumeLatLng(KEY_END_LOCATION);
    }

    /** JSON text {"lat":..,"lng":..}, or null for none. */
    public String getLocationOverride() {
        return preferences.getString(KEY_LOCATION_OVERRIDE, null);
    }

    public void setLocationOverride(String locationOverride) {
        putString(KEY_LOCATION_OVERRIDE, locationOverride);
    }

    // --- device choices

    public int getAudioOutput() {
        return preferences.getInt(KEY_AUDIO_OUTPUT, 0);
    }

    public void setAudioOutput(int audioOutput) {
        preferences.edit().putInt(KEY_AUDIO_OUTPUT, audioOutput).apply();
    }

    public boolean driverCallOptOut() {
        return preferences.getBoolean(KEY_DRIVER_CALL_OPT_OUT, false);
    }

    public void setDriverCallOptOut(boolean optOut) {
        preferences.edit().putBoolean(KEY_DRIVER_CALL_OPT_OUT, optOut).apply();
    }

    public void setDriverWantsBookings(boolean wantsBookings) {
        preferences.edit().putBoolean(KEY_DRIVER_WANTS_BOOKINGS, wantsBookings).apply();
    }

    /** The version that last ran; "0" before the first run records one. */
    public String appVersion() {
        // "0" rather than null is returned before any version is set, so callers always get text.
        return preferences.getString(KEY_APP_VERSION, "0");
    }

    public void setAppVersion(String version) {
        putString(KEY_APP_VERSION, version);
    }

    public void setUpgradeWhileLoggedIn(boolean upgraded) {
        preferences.edit().putBoolean(KEY_UPGRADE_WHILE_LOGGED_IN, upgraded).apply();
    }

    // --- helpers

    private void putString(String key, String value) {
        // Setters that call this treat null as removal, so a later getString returns its default.
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    private void putLatLng(String key, double lat, double lng) {
        try {
            // For example, lat -33.87 and lng 151.21 are stored as {"lat":-33.87,"lng":151.21};
            // put throws for NaN or infinite values, and the key is then removed.
            putString(key, new JSONObject().put("lat", lat).put("lng", lng).toString());
        } catch (JSONException e) {
            putString(key, null);
        }
    }

    private GoCatchLatLng consumeLatLng(String key) {
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return null;
        }
        // Cleared before parsing, so even text that fails to parse is returned at most once.
        putString(key, null);
        try {
            JSONObject json = new JSONObject(stored);
            return new GoCatchLatLng(json.getDouble("lat"), json.getDouble("lng"));
        } catch (JSONException e) {
            return null;
        }
    }

    private static ApiClient.VehicleClass vehicleClassOf(String name) {
        if (name == null) {
            return null;
        }
        // The server's wire name is tried first, then the enum constant name, upper-cased and then
        // trimmed, so " standard " gives STANDARD.
        ApiClient.VehicleClass vehicleClass = ApiClient.VehicleClass.fromWireName(name);
        if (vehicleClass == null) {
            try {
                vehicleClass = ApiClient.VehicleClass.valueOf(name.toUpperCase().trim());
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return vehicleClass;
    }

    private static void copyString(JSONObject from, String field, SharedPreferences.Editor editor, String key) {
        if (!from.has(field)) {
            return;
        }
        // A JSON null removes the stored string, while an absent field leaves it unchanged;
        // optString turns a number into its text.
        if (from.isNull(field)) {
            editor.remove(key);
        } else {
            editor.putString(key, from.optString(field));
        }
    }

    private static void copyBoolean(JSONObject from, String field, SharedPreferences.Editor editor, String key) {
        // Unlike copyString, a JSON null is skipped and the old value kept; optBoolean reads the
        // text "true" as true and any other non-boolean as false.
        if (from.has(field) && !from.isNull(field)) {
            editor.putBoolean(key, from.optBoolean(field));
        }
    }

    private static void copyInt(JSONObject from, String field, SharedPreferences.Editor editor, String key) {
        if (from.has(field) && !from.isNull(field)) {
            // optInt also takes numeric text and drops any fraction, so 2500.9 stores 2500;
            // non-numeric text stores 0.
            editor.putInt(key, from.optInt(field));
        }
    }
}
