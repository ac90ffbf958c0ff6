/*
 * Builds and sends the app's web-service calls and turns their replies into typed success or error
 * callbacks. Each public request method fills a JSONObject, usually with the stored session id and
 * account id from Settings. It then wraps that as a form (a function name plus the JSON text) or
 * as a raw JSON body and passes it to startRequest. startRequest creates an HttpApiClient aimed at
 * the base URL and keeps it in the in-flight list until onResponse removes it. onResponse parses
 * the reply in handleResponse, maps numeric server error codes onto ErrorCode, and passes the
 * outcome, tagged with its RequestType, to every registered ResponseListener. In soak environments
 * it also logs full payloads and per-type round-trip times kept in a shared map.
 */
package com.pelverio.goCatch.data;

import android.location.Location;
import android.text.TextUtils;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.AppEnvironment;
import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.services.AppLogger;

import java.sql.Time;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener of every HttpApiClient it starts, so all transport results
 * return through onResponse on this one object.
 */
public class ApiClient implements HttpApiClient.ResponseListener {

    /**
     * Receives the outcome of each call; the RequestType says which call finished, because one
     * listener hears about all of them.
     */
    public interface ResponseListener {
        void onSuccess(RequestType fn, JSONObject data);
        void onError(ErrorCode errorCode, String errorMessage, RequestType requestType);
    }

    /**
     * Sign-in method with a numeric code; socialSignIn only fills token fields for FACEBOOK.
     */
    public enum LoginType {
        GOCATCH(0),
        FACEBOOK(1);

        private int code;

        LoginType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Ride kind with a numeric code exposed through getCode.
     */
    public enum RideType {
        TAXI(0),
        HIRE_CAR(1);

        private int code;

        RideType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Client-side error categories; mapErrorCode folds many numeric server codes into one of
     * these, and parse failures become errorGenericFailure.
     */
    public enum ErrorCode {
        errorGenericFailure,
        errorGenericFailureWithMessage,
        errorFailedToAcceptJob,
        errorFailedToReserveBooking,
        errorFailedToAddBooking,
        errorFailedtoAddJob,
        errorFacebook,
        errorAccount,
        errorLogout,
        errorAutoLogin,
        errorVoucher,
        errorMobileVerification,
        errorSMSGatewayDown,
        errorCannotFindFacebookUser,
    }

    public enum ThumbsDownReason {
        ThumbsDownSkip,
        ThumbsDownFailToCollect,
        ThumbsDownOvercharged,
        ThumbsDownUnprofessional,
        ThumbsDownRefusePayment,
        ThumbsDownTooFar,
        ThumbsDownUnableToContact,
        ThumbsDownCollected,
        ThumbsDownOther,
        ThumbsDownDriverRating,
    }

    /**
     * Each constant carries a capacity, a wire name (returned by toString and matched by
     * fromWireName), a display label and a priority; PREMIUM_GOCAR and PREMIUM_TAXI share capacity
     * 4 and priority 3 with different labels.
     */
    public enum VehicleClass {
        NOT_SPECIFIED(0,"Not_Specified", "", -1),
        STANDARD(1, "Standard", "Taxi", 1),
        MAXI(2, "Maxi", "Maxi", 2),
        WAGON(3, "Wagon", "Wagon", -4),
        GOCAR(4, "GoCar", "Economy", 0),
        PREMIUM_GOCAR(4, "Premium_GoCar", "Premium", 3),
        PREMIUM_TAXI(4, "Premium_Taxi", "Premium Taxi", 3);

        /**
         * Set once from the constructor argument; GOCAR and both premium classes use 4,
         * NOT_SPECIFIED uses 0.
         */
        private int capacity;
        private String displayName;
        private String wireName;
        /**
         * Signed value taken as given: NOT_SPECIFIED is -1 and WAGON is -4, so callers comparing
         * priorities must allow negatives.
         */
        private int priority;

        VehicleClass(int capacity, String wireName, String displayName, int priority) {
            this.capacity = capacity;
            this.wireName = wireName;
            this.displayName = displayName;
            this.priority = priority;
        }

        public int getCapacity() {
            return capacity;
        }

        public int getPriority() {
            return priority;
        }

        /**
         * Returns the wire name rather than the constant name, so string concatenation and
         * formatting yield values such as "Premium_GoCar"; fromWireName reverses this.
         */
        @Override
        public String toString() {
            return wireName;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Case-insensitive match against wire names, e.g. "premium_gocar" returns PREMIUM_GOCAR;
         * no match gives null, and a null argument also gives null because equalsIgnoreCase
         * returns false for null.
         */
        public static VehicleClass fromWireName(String vehicleClassWireName) {
            for (VehicleClass vc : VehicleClass.values()) {
                if (vc.wireName.equalsIgnoreCase(vehicleClassWireName)) {
                    return vc;
                }
            }

            return null;
        }

        /**
         * Unlike fromWireName this matches constant names, not wire names, after upper-casing and
         * trimming "vehicle-type": "taxi" becomes STANDARD, "rideshare" becomes GOCAR,
         * "premium_taxi" becomes PREMIUM_TAXI.
         */
        public static VehicleClass fromJson(JSONObject object) {

            // Map alternative vehicle type names onto the enum constants
            String wire = object.optString("vehicle-type").toUpperCase().trim();
            // Both aliases are checked after upper-casing, so any casing of "taxi" or "rideshare"
            // is accepted.
            if ("TAXI".equalsIgnoreCase(wire))
                wire = "STANDARD";
            else if ("RIDESHARE".equalsIgnoreCase(wire)) {
                wire = "GOCAR";
            }

            // valueOf throws IllegalArgumentException for unknown names, including the empty
            // string optString returns when the key is missing.
            try {
                return VehicleClass.valueOf(wire);
            } catch (Exception e) {
                AppLogger.getInstance().logErrorFormatted("Vehicle Class we don't understand BLOW UP!");
            }

            // Reached only after a failed lookup was logged; callers get an AssertionError, not
            // null, so an unrecognised type stops the caller unless it catches Error.
            throw new AssertionError("Vehicle Class we don't understand BLOW UP!");
        }

        /**
         * Every constant falls into the false branch, so this returns false for all non-null
         * classes; a null argument throws NullPointerException from the enum switch.
         */
        public static boolean isFixedFare(VehicleClass vc) {
            switch (vc) {
                case NOT_SPECIFIED:
                case STANDARD:
                case MAXI:
                case WAGON:
                case GOCAR:
                case PREMIUM_GOCAR:
                case PREMIUM_TAXI:
                    return false;
            }

            return false;
        }

        /**
         * Every listed constant returns true, so all current classes count as metered; a null
         * argument throws NullPointerException.
         */
        public static boolean isMetered(VehicleClass vc) {
            switch (vc) {
                case NOT_SPECIFIED:
                case STANDARD:
                case MAXI:
                case WAGON:
                case GOCAR:
                case PREMIUM_TAXI:
                case PREMIUM_GOCAR:
                    return true;
            }

            return false;
        }


        /**
         * True only for GOCAR and PREMIUM_GOCAR; PREMIUM_TAXI is false.
         */
        public static boolean isGoCar(VehicleClass vc ) {
            switch (vc) {
                case GOCAR:
                case PREMIUM_GOCAR:
                    return true;
            }

            return false;
        }

        /**
         * Exact inverse of isGoCar for every non-null value, e.g. PREMIUM_TAXI gives true.
         */
        public static boolean isNotGoCar(VehicleClass vc ) {
            switch (vc) {
                case PREMIUM_GOCAR:
                case GOCAR:
                    return false;
            }

            return true;
        }
        /**
         * Checks the same two constants as isGoCar and returns the same result for every value.
         */
        public static boolean isGoCarFamily(VehicleClass vc ) {
            switch (vc) {
                case PREMIUM_GOCAR:
                case GOCAR:
                    return true;
            }

            return false;
        }


    }


    /**
     * Tags each outgoing call; it is stored on the HttpApiClient, used to count in-flight calls,
     * key soak timings, choose what to log and tell listeners which call finished.
     */
    public enum RequestType {
        uploadProfilePhoto,
        paymentSuccessRequest,
        paymentOtherRequest,
        getTaxiNetworksRequest,
        setTaxiNumberRequest,
        rejectJobRequest,
        driverPaymentCancelRequest,
        updateLocationRequest,
        setDriverPointsRequest,
        getDriverStatusRequest,
        getDriverLeaderboardRequest,
        getLedgerRequest,
        getLedgerDetailRequest,
        getLedgerBalanceRequest,
        applyForAccessRequest,
        setDriverVehicleClassRequest,
        getVersionRequest,
        resetEmailRequest,
        updateAccountRequest,
        addDeviceSettingsRequest,
        sendVerificationCodeRequest,
        verifyMobileNumberRequest,
        accountSyncRequest,
        setDriverLicenseImageRequest,
        setDriverIdImageRequest,
        setDriverTaxiNetworkIdRequest,
        setDriverTypeRequest,
        setBankAccountDetailsRequest,
        redeemVoucherRequest,
        signUpRequest,
        signInRequest,
        socialSignInRequest,
        socialSignUpRequest,
        signOutRequest,
        passwordResetRequest,
        facebookUserRequest,
        updateSignupStatusRequest,
        getDriverAccessStatus,
        getDriverPhotosStatus,
        expireUserRequest,
        deleteUserRequest,
        putNoteField,
        addPaypal,
        addAndroidPay,
        stripeCreateTokenRequest,
        addEwayCard,
        addStripeCard,
        updatePaymentMethodToken,
        getUserPaymentMethods,
        setPrimaryPaymentMethod,
        removePaymentMethod,
        processPayment,
        voucherVerify,
        retreiveFeedList,
        markReadRequest,
        getThemeSettings,
    }

    /**
     * Notified in registration order; a listener added twice is called twice, and removeListener
     * drops only one occurrence.
     */
    private List<ResponseListener> listeners = new ArrayList<ResponseListener>();
    /**
     * Calls that have started but not yet reported back; onResponse and cancelAll remove entries,
     * and countRequests reads this list.
     */
    private ArrayList<HttpApiClient> requests = new ArrayList<HttpApiClient>();
    /**
     * Soak-only: at most one start time per RequestType, so overlapping calls of one type share a
     * single timing slot.
     */
    private Map<RequestType, Time> timingMap = new HashMap<>();
    /**
     * Loaded from Settings in the constructor; when non-empty it replaces the built-in base URL
     * for every later call.
     */
    private String endpointOverride;

    /**
     * Soak builds log every payload; elsewhere the bodies of sign-in, sign-up, account sync, bank
     * details and card or PayPal calls are replaced with "details removed" in request and response
     * logs.
     */
    public boolean shouldLogDetails(RequestType rt) {
        if (AppEnvironment.isSoak()) {
            return true;
        } else {
            switch (rt) {
                case socialSignUpRequest:
                case socialSignInRequest:
                case signInRequest:
                case signUpRequest:
                case accountSyncRequest:
                case setBankAccountDetailsRequest:
                case addEwayCard:
                case addStripeCard:
                case addPaypal:
                    return false;
                default:
                    return true;
            }
        }
    }

    /**
     * Counts in-flight calls of one type by scanning the list, e.g. two pending
     * updateLocationRequest calls give 2; finished or cancelled calls no longer count.
     */
    public int countRequests(RequestType requestType) {
        int counter = 0;
       for(int i = 0; i< requests.size(); i++) {
           if (requests.get(i).getConfig() == requestType) {
               counter++;
           }
       }
        return counter;
    }

    /**
     * Cancels every tracked call, then clears both the list and the timing map so later calls of
     * any type start fresh timings.
     */
    public void cancelAll() {
        for (int i = 0; i < requests.size(); i++) {
            HttpApiClient req = requests.get(i);
            req.cancel();
        }

        // Cleared after the loop so the index walk sees every entry before removal.
        requests.clear();
        timingMap.clear();
    }

    /**
     * Picks up an override persisted by an earlier setEndpointOverride, so the chosen endpoint
     * survives restarts.
     */
    public ApiClient() {
        this.endpointOverride = Settings.getInstance().endpointOverride();
    }


    /**
     * Persists the value as well, so new ApiClient instances read the same endpoint; an empty or
     * null value brings back the default.
     */
    public void setEndpointOverride(String endpointOverride) {
        this.endpointOverride = endpointOverride;
        Settings.getInstance().setEndpointOverride(endpointOverride);
    }

    /**
     * A non-empty override wins; otherwise the host is chosen by whether the environment is soak,
     * and paths are appended to this without a separator.
     */
    public String getBaseUrl() {
        if (!TextUtils.isEmpty(endpointOverride)) {
            return endpointOverride;
        } else {
            return (AppEnvironment.isSoak() ?
                    "https://ws.soak.example" :
                    "https://ws.example");
        }
    }

    /**
     * Order matters: the listener is attached before execute so the result is delivered here, and
     * the call joins the list so cancelAll and countRequests can see it.
     */
    private void startRequest(RequestType requestType, String method, RequestBody requestContents, String url) {
        HttpApiClient req = new HttpApiClient(requestType, getBaseUrl() + url, method, requestContents);
        req.addListener(this);
        req.execute();
        requests.add(req);

        // A second call of the same type while one is timed keeps the first start time and only
        // logs that it is not timing.
        if (AppEnvironment.isSoak()) {
            if (timingMap.get(requestType) == null) {
                Time time = new Time(System.currentTimeMillis());
                timingMap.put(requestType, time);
            } else {
                AppLogger.getInstance().logErrorFormatted("createRequest - %s - not timing %s %s", requestType, timingMap.get(requestType).toString(), "API_REQUEST_NO_TIMING");
            }
        }


    }


    /**
     * Form posts to the base URL with ":443/" inserted before the path, e.g. redeemVoucher ends in
     * ":443/voucher/redeem".
     */
    private void sendForm(RequestType requestType, FormData formData, String url) {

            AppLogger.getInstance().logInfoFormatted("(%s) request %s -> %s", this.toString(), (requestType.toString()),
                    shouldLogDetails(requestType)
                            ? formData.toString()
                            : "details removed");

        RequestBody reqBody = formData.build();
        // Every form sent here uses POST.
        startRequest(requestType, "POST", reqBody, ":443/" + url);
    }

    /**
     * Shorthand for a POST of a JSON body; putNoteField uses sendJsonWithMethod to send PUT
     * instead.
     */
    private void sendJson(RequestType requestType, JSONObject request, String url) {
        this.sendJsonWithMethod(requestType, request, url, "POST");
    }

    /**
     * The body goes as application/json via toRequestBody, with the same ":443/" URL prefix as
     * sendForm.
     */
    private void sendJsonWithMethod(RequestType requestType, JSONObject request, String url, String method) {
        AppLogger.getInstance().logInfoFormatted("(%s) request %s -> %s", this.toString(), (requestType.toString()),
                shouldLogDetails(requestType)
                        ? request.toString()
                        : "details removed");

        RequestBody reqBody = toRequestBody(request);
        startRequest(requestType, method, reqBody, ":443/" + url);
    }

    /**
     * Targets scripts under "/gocatch/ws/" without the port suffix, e.g. setDriverPoints posts to
     * the base URL plus "/gocatch/ws/gopoints.php".
     */
    private void sendWsForm(RequestType requestType, FormData formData, String url) {

        AppLogger.getInstance().logInfoFormatted("(%s) request %s -> %s", this.toString(), (requestType.toString()),
                shouldLogDetails(requestType)
                        ? formData.toString()
                        : "details removed");

        RequestBody reqBody = formData.build();
        startRequest(requestType, "POST", reqBody, "/gocatch/ws/" + url);
    }

    /**
     * Always posts to the single index.php script; the form's "function" field names the
     * operation.
     */
    private void sendIndexForm(RequestType requestType, FormData formData) {

        AppLogger.getInstance().logInfoFormatted("(%s) request %s -> %s", this.toString(), (requestType.toString()),
                shouldLogDetails(requestType)
                        ? formData.toString()
                        : "details removed");

        RequestBody reqBody = formData.build();
        startRequest(requestType, "POST", reqBody, "/gocatch/ws/index.php");
    }

    /**
     * The payment GUID goes into the URL path, while the body carries the session id and the
     * account id under "guid".
     */
    public void cancelDriverPayment(String paymentGuid) {

        JSONObject json = new JSONObject();
        try {
            // A JSONException here is only logged; the form is still built and sent with whatever
            // fields were added.
            this.addSessionFields(json, "guid");
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("driverPaymentCancel - %s", e.getLocalizedMessage());
        }

        FormData form = buildForm("driverPaymentCancel", json);
        sendForm(RequestType.driverPaymentCancelRequest, form, String.format("job/%s/driver/paymentCancelled", paymentGuid));
    }


    /**
     * Sends name and mobile with the session fields, the account id going under "deviceId"; the
     * driver or passenger path segment follows the current mode.
     */
    public void updateAccount(String mobileNumber, String name) {

        JSONObject json = new JSONObject();
        try {
            this.addSessionFields(json, null);
            json.put("name", name);
            json.put("mobile", mobileNumber);
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("updateAccount - %s", e.getLocalizedMessage());
        }

        FormData form = buildForm("updateAccount", json);
        // Any mode other than driverMode is treated as passenger.
        String appType = Settings.getInstance().getMode() == Settings.Mode.driverMode ? "driver" : "passenger";
        sendForm(RequestType.updateAccountRequest, form, String.format("account/%s/update/profile", appType));
    }

    /**
     * Registers this install with the account: device id, app and OS versions, optional push token
     * and the mobile number for the current mode.
     */
    public void addDeviceSettings(String versionName, String appType, String deviceOs, String deviceOsVersion, String fcmKey) {
        JSONObject json = new JSONObject();
        try {
            this.addSessionFields(json, "deviceId");
            json.put("installationId", AppUtils.getDeviceInfo());
            json.put("app_version", versionName);
            json.put("app_type", appType);
            json.put("device_os", deviceOs);
            json.put("os_version", deviceOsVersion);

            // With no FCM key the "pushToken" field is left out rather than sent empty; otherwise
            // it carries an "android:" prefix before the key.
            if (!TextUtils.isEmpty(fcmKey)) {
                json.put("pushToken", String.format("android:%s", fcmKey));
            }

            // Reads the driver or passenger number depending on mode, so the value sent matches
            // the role this install is signed in as.
            String mobileNumber = Settings.Mode.driverMode == Settings.getInstance().getMode()
                                ? Settings.getInstance().driverMobileNumber()
                                : Settings.getInstance().passengerMobileNumber();
            json.put("mobile_number", mobileNumber);
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("addDeviceSettings - %s", e.getLocalizedMessage());
        }

        FormData form = buildForm("addDeviceSettings", json);
        String prefix = Settings.getInstance().getMode() == Settings.Mode.driverMode ? "driver" : "passenger";
        sendForm(RequestType.addDeviceSettingsRequest, form, String.format("account/%s/update/settings", prefix));
    }

    /**
     * Carries no session fields, so it can be called before sign-in; it goes through the index.php
     * route.
     */
    public void getVersion() {
        JSONObject json = new JSONObject();

        try {
            String version = "passenger".equals("passenger") ? "android" : "driver_android";
            json.put("device", version);
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("getVersion - %s", e.getLocalizedMessage());
        }

        FormData form = buildForm("getVersion", json);
        sendIndexForm(RequestType.getVersionRequest, form);
    }

    /**
     * Listeners stay registered until removed; every later call on this client reports to them.
     */
    public void addListener(ResponseListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ResponseListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs on the caller's thread, and a listener that throws stops the later ones from being
     * notified.
     */
    private void notifySuccess(RequestType requestType, JSONObject data) {
        for (ResponseListener listener : listeners) {
            listener.onSuccess(requestType, data);
        }
    }

    private void notifyError(ErrorCode errorCode, String errorMessage, RequestType requestType) {
        for (ResponseListener listener : listeners) {
            listener.onError(errorCode, errorMessage, requestType);
        }
    }

    /**
     * Logs the reply, parses it, records soak timing, then reports exactly one success or error
     * per parsed reply to all listeners.
     */
    public void handleResponse(RequestType requestType, byte[] response) throws JSONException {

        String responseStr = new String(response);
        AppLogger.getInstance().logInfoFormatted("onResponse (%s) %s - %s", this.toString(), requestType.toString(),
                shouldLogDetails(requestType)
                        ? responseStr
                        : "details removed");

        // An empty 'data' array ('"data":[]') is rewritten as an empty object so it can be read as a JSONObject
        responseStr = responseStr.replaceAll("\\\"data\\\":\\[\\]", "data:{}");

        // A parse result of null is treated as an invalid reply below rather than as an exception.
        JSONObject responseJson = JsonUtils.parseJson(responseStr.getBytes());

		// A reply that is not valid JSON becomes errorGenericFailure with the text "Invalid
		// response".
		if (responseJson == null) {
			notifyError(ErrorCode.errorGenericFailure, "Invalid response",requestType);
            return;
		}

        // A missing or non-boolean "result" counts as failure, so the error branch runs.
        boolean success = responseJson.optBoolean("result", false);

	    // Soak only: when a start time exists the elapsed milliseconds are logged and the slot
	    // freed for the next call of this type; when none exists the reply time is stored in its
	    // place.
	    if (AppEnvironment.isSoak()) {
		    if (timingMap.get(requestType) == null) {
			    Time time = new Time(System.currentTimeMillis());
			    timingMap.put(requestType, time);
		    } else {
			    Time time = new Time(System.currentTimeMillis());
			    long diff = time.getTime() - timingMap.get(requestType).getTime();
		    		AppLogger.getInstance().logInfoFormatted("TIMING %s(%s MS response) -> %s", requestType, diff, "API_RESPONSE_TIMING");
			    timingMap.remove(requestType);
		    }
	    }

        // On failure errorCode must be a non-empty string of digits and errorMessage must be
        // present, e.g. "7088" reaches mapErrorCode while "E12" or a missing code gives
        // errorGenericFailure.
        if (!success) {
            String errorCode = JsonUtils.optString(responseJson, "errorCode");
            String errorMessage = JsonUtils.optString(responseJson, "errorMessage");

            // isDigitsOnly rejects signs, so negative codes fall through to the generic error; a
            // digit string too long for an int makes parseInt throw NumberFormatException, which
            // is not caught here.
            if (!(TextUtils.isEmpty(errorCode)) && TextUtils.isDigitsOnly(errorCode) && errorMessage != null) {
                int code = Integer.parseInt(errorCode);
                mapErrorCode(code, errorMessage, requestType);
            } else {
                notifyError(ErrorCode.errorGenericFailure, "Invalid response", requestType);
            }
		} else {
            // A missing or non-object "data" becomes an empty JSONObject, so listeners never get
            // null on success.
            JSONObject data = responseJson.optJSONObject("data");
			if (data == null) {
				data = new JSONObject();
			}

		    notifySuccess(requestType, data);
		}
    }

    /**
     * The transport error text is not passed on; listeners always see the localized generic
     * failure message.
     */
    private void handleGenericError(String error, RequestType requestType) {
        notifyError(ErrorCode.errorGenericFailure, AppUtils.getContext().getString(R.string.generic_fail_error_message), requestType);
    }

    /**
     * Maps numeric server codes onto ErrorCode and passes the server's message through, e.g. 8006
     * gives errorVoucher and 13009 gives errorFailedToAddBooking.
     */
    private void mapErrorCode(int errorCode, String errorMessage, RequestType requestType) {
        switch (errorCode) {
            case 1:
                notifyError(ErrorCode.errorGenericFailureWithMessage, errorMessage, requestType);
                return;
            case 1007:
                notifyError(ErrorCode.errorFailedtoAddJob, errorMessage, requestType);
                return;
            case 2001:
                notifyError(ErrorCode.errorFailedToAcceptJob, errorMessage, requestType);
                return;
            case 7011:
                notifyError(ErrorCode.errorAccount, errorMessage, requestType);
                return;
            case 7061:
                notifyError(ErrorCode.errorCannotFindFacebookUser, errorMessage, requestType);
                return;
            // All these mobile-verification codes share one category; 7087 is kept separate as
            // errorSMSGatewayDown so callers can tell a gateway outage from a bad code.
            case 7081:
            case 7082:
            case 7083:
            case 7084:
            case 7086:
            case 7089:
            case 7090:
            case 7091:
            case 7088:
                notifyError(ErrorCode.errorMobileVerification, errorMessage, requestType);
                return;
            case 7087:
                notifyError(ErrorCode.errorSMSGatewayDown, errorMessage, requestType);
                return;
            case 7001:
            case 7002:
            case 7021:
            case 7022:
            case 7023:
            case 7024:
            case 7025:
            case 7062:
            case 7072:
            case 7073:
            case 7074:
            case 7075:
                notifyError(ErrorCode.errorAccount, errorMessage, requestType);
                return;
            case 7033:
            case 7034:
                notifyError(ErrorCode.errorLogout, errorMessage, requestType);
                return;
            case 7031:
            case 7032:
                notifyError(ErrorCode.errorAutoLogin, errorMessage, requestType);
                return;
            case 8006:
            case 8007:
                notifyError(ErrorCode.errorVoucher, errorMessage, requestType);
                return;
            case 13004:
                notifyError(ErrorCode.errorFailedToReserveBooking, errorMessage, requestType);
                return;
            case 13009:
                notifyError(ErrorCode.errorFailedToAddBooking, errorMessage, requestType);
                return;
            // Unknown codes are logged, and listeners get errorGenericFailure with a fixed
            // "Request Failed" text instead of the server message.
            default:
                AppLogger.getInstance().logErrorFormatted("onErrorCode unrecognized code %d", errorCode);
                notifyError(ErrorCode.errorGenericFailure, "Request Failed", requestType);
        }
    }

    /**
     * Called by HttpApiClient when a call ends; getConfig supplies the RequestType routed to
     * listeners.
     */
    @Override
    public void onResponse(HttpApiClient source, byte[] response, String error) {
        RequestType requestType = source.getConfig();

        // A transport error skips parsing entirely and always becomes a generic failure callback.
        if (error != null) {
            AppLogger.getInstance().logInfoFormatted("onHttpRequestFinished error (%s) - %s", this.toString(), error);
            handleGenericError(error, requestType);
        } else {
            // A JSONException from handleResponse is only logged, so listeners get no callback for
            // that call.
            try {
                handleResponse(requestType, response);
            } catch (JSONException e) {
                AppLogger.getInstance().logErrorFormatted("JSON exception error (%s) - %s", this.toString(), e.getLocalizedMessage());
            }
        }

        // Cleanup runs after both branches: the call is cancelled, detached and dropped from the
        // list, so countRequests no longer sees it.
        source.cancel();
        source.removeListener(this);
        requests.remove(source);
    }

    /**
     * Every form has two fields: "function" with the operation name and "data" with the JSON
     * object as text.
     */
    private FormData buildForm(String functionName, JSONObject data) {
        FormData formData = new FormData();
        formData.add("function", functionName);
        formData.add("data", data.toString());
        return formData;
    }

    /**
     * Serializes the object as UTF-8 JSON text for the request body.
     */
    private RequestBody toRequestBody(JSONObject data) {
        return RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), data.toString());
    }


    /**
     * The path has no "account/" segment, e.g. a driver calls "driver/ledger/balance"; the account
     * id goes under "guid".
     */
    public void getLedgerBalance() {

        JSONObject json = new JSONObject();
        try {
            this.addSessionFields(json, "guid");
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("getLedgerBalance - %s", e.getLocalizedMessage());
        }

        // Any mode other than driverMode selects the passenger ledger.
        String rolePrefix = Settings.getInstance().getMode() == Settings.Mode.driverMode ? "driver" : "passenger";
        sendForm(RequestType.getLedgerBalanceRequest, buildForm("getLedgerBalance", json), rolePrefix + "/ledger/balance");
    }


    /**
     * Goes to the gopoints.php script through sendWsForm; the account id is sent under "deviceId"
     * and a JSONException only prints its stack trace.
     */
    public void setDriverPoints(int points) {

        JSONObject json = new JSONObject();

        try {
            this.addSessionFields(json, "deviceId");
            json.put("points", points);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        FormData form = buildForm("setDriverPoints", json);
        sendWsForm(RequestType.setDriverPointsRequest, form, "gopoints.php");

    }

    /**
     * The voucher code travels as "name", and the account id goes under "targetAccountId".
     */
    public void redeemVoucher(String voucherCode) {

        JSONObject json = new JSONObject();
        try {
            this.addSessionFields(json, "targetAccountId");
            json.put("name", voucherCode);
            // Sends the stored SMS-verified flag with the code.
            json.put("useSMSVerified", Settings.getInstance().isSMSVerified());

        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("redeemVoucher - %s", e.getLocalizedMessage());
        }
        FormData form = buildForm("redeemVoucher", json);
        sendForm(RequestType.redeemVoucherRequest, form, "voucher/redeem");
    }

    /**
     * Adds the stored session id and the account id under the field name the caller passes, e.g.
     * "guid" or "targetAccountId"; null selects "deviceId".
     */
    private void addSessionFields(JSONObject json, String accountIdField) throws JSONException {
        json.put("sessionId", Settings.getInstance().sessionId());

        // Most JSON payment calls pass null here, so their account id is always sent as
        // "deviceId".
        if (null == accountIdField) {
            accountIdField = "deviceId";
        }

        json.put(accountIdField, Settings.getInstance().accountId());
    }

    /**
     * Sends the value from AppUtils.getDeviceInfo as "macAddress", the same value other calls send
     * as "installationId", plus the app version name.
     */
    public void addDeviceInfo(JSONObject json) throws JSONException {
        json.put("macAddress", AppUtils.getDeviceInfo());
        json.put("appVersion", AppUtils.getVersionName());
    }

    /**
     * Posts new-account details with device info to the signup path for the current mode.
     */
    public void signUp(String installationId, String email, String password, String name, String mobileNumber, Location coord, String voucherCode) {

        JSONObject json = new JSONObject();
        try {
            this.addDeviceInfo(json);
            json.put("installationId", installationId);
            json.put("email_address", email);
            json.put("password", password);
            json.put("name", name);
            json.put("mobile", mobileNumber);
            // coord must be non-null: a null Location throws NullPointerException, which the
            // JSONException handler does not catch.
            json.put("lat", coord.getLatitude());
            json.put("lng", coord.getLongitude());
            // Drivers send the code as "referral", passengers as "voucherName"; an empty code puts
            // null, which removes the key, so the field is omitted.
            json.put(Settings.getInstance().getMode() == Settings.Mode.driverMode ? "referral" : "voucherName", TextUtils.isEmpty(voucherCode) ? null : voucherCode);
            // Raw offset in seconds without daylight saving, e.g. UTC+10 gives 36000000 ms and
            // sends 36000.
            json.put("timezone",new GregorianCalendar().getTimeZone().getRawOffset()/1000);

        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("signUp - %s", e.getLocalizedMessage());
        }

        String rolePrefix = Settings.getInstance().getMode() == Settings.Mode.driverMode ? "driver" : "passenger";

        FormData form = buildForm("signUp", json);
        sendForm(RequestType.signUpRequest, form, String.format("account/%s/signup", rolePrefix));
    }

    /**
     * Sends credentials, location and timezone without session fields because no session exists
     * yet; the reply is logged without details outside soak.
     */
    public void signIn(String installationId, String email, String password, Location coord) {

        JSONObject json = new JSONObject();
        try {
            json.put("installationId", installationId);
            json.put("email_address", email);
            json.put("password", password);
            json.put("lat", coord.getLatitude());
            json.put("lng", coord.getLongitude());
            json.put("timezone",new GregorianCalendar().getTimeZone().getRawOffset()/1000);

        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("signIn - %s", e.getLocalizedMessage());
        }

        String rolePrefix = Settings.getInstance().getMode() == Settings.Mode.driverMode ? "driver" : "passenger";

        FormData form = buildForm("signIn", json);
        sendForm(RequestType.signInRequest, form, String.format("account/%s/login", rolePrefix));
    }


    /**
     * Always posts to the passenger Facebook login path, whatever the current mode.
     */
    public void socialSignIn(String installationId, LoginType loginType, String accessToken, Location coord) {

        JSONObject json = new JSONObject();
        try {
            json.put("installationId", installationId);
            json.put("lat", coord.getLatitude());
            json.put("lng", coord.getLongitude());

            // Only FACEBOOK adds "signinType" and "fbToken"; any other type sends installation,
            // location and timezone only.
            switch (loginType) {
                case FACEBOOK:
                    json.put("signinType", "FACEBOOK");
                    json.put("fbToken", accessToken);
                    break;

                // Java assertions are off unless enabled, so in normal runs this case falls
                // through and the call is still sent.
                default:
                    assert (false);
            }

            json.put("timezone",new GregorianCalendar().getTimeZone().getRawOffset()/1000);

        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("socialSignIn - %s", e.getLocalizedMessage());
        }

        FormData form = buildForm("socialSignIn", json);
        sendForm(RequestType.socialSignInRequest, form, "account/passenger/fb/login");
    }


    /**
     * Posts to the passenger Facebook signup path with the Facebook token, contact details, device
     * info and optional voucher; the assert is only checked when assertions are enabled.
     */
    public void socialSignUp(String installationId, LoginType loginType, String accessToken, String email, String name, String mobileNumber, Location coord, String voucherCode) {

        JSONObject json = new JSONObject();
        assert (LoginType.FACEBOOK.equals(loginType));

        try {
            this.addDeviceInfo(json);
            json.put("fbToken", accessToken);
            json.put("installationId", installationId);
            json.put("email_address", email);
            json.put("name", name);
            json.put("mobile", mobileNumber);
            json.put("lat", coord.getLatitude());
            json.put("lng", coord.getLongitude());
            // An empty voucher code removes the key instead of sending an empty string.
            json.put("voucherName", TextUtils.isEmpty(voucherCode) ? null : voucherCode);
            json.put("timezone",new GregorianCalendar().getTimeZone().getRawOffset()/1000);
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("socialSignUp - %s", e.getLocalizedMessage());
        }

        FormData form = buildForm("socialSignUp", json);
        sendForm(RequestType.socialSignUpRequest, form, "account/passenger/fb/signup");
    }

    /**
     * Ends the stored session; this does not clear the session locally, which is left to
     * listeners.
     */
    public void signOut() {

        String sessionId = Settings.getInstance().sessionId();
        // With no stored session nothing is sent and no listener is notified, so callers cannot
        // wait for a reply in that case.
        if (TextUtils.isEmpty(sessionId)) {
            AppLogger.getInstance().logInfo("Ignoring signout for already signed out account");
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("sessionId", Settings.getInstance().sessionId());
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("signOut - %s", e.getLocalizedMessage());
        }

        String rolePrefix = Settings.getInstance().getMode() == Settings.Mode.driverMode ? "driver" : "passenger";

        FormData form = buildForm("signOut", json);
        sendForm(RequestType.signOutRequest, form, String.format("account/%s/logout", rolePrefix));
    }

    /**
     * Needs only the email address, so it works while signed out; the path follows the current
     * mode.
     */
    public void requestPasswordReset(String email) {

        JSONObject json = new JSONObject();
        try {
            json.put("email_address", email);
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("passwordReset - %s", e.getLocalizedMessage());
        }

        String rolePrefix = Settings.getInstance().getMode() == Settings.Mode.driverMode ? "driver" : "passenger";

        FormData form = buildForm("passwordReset", json);
        sendForm(RequestType.passwordResetRequest, form, String.format("account/%s/update/password/request", rolePrefix));
    }

    /**
     * Uses the "updateSignupStatus" function name but the ".../expire" path for the current mode.
     */
    public void expireUser(String defaultEmailAddress) {

        JSONObject json = new JSONObject();
        try {
            json.put("email_address", defaultEmailAddress);
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("expireUser - %s", e.getLocalizedMessage());
        }

        String rolePrefix = Settings.getInstance().getMode() == Settings.Mode.driverMode ? "driver" : "passenger";

        // Shares the function name with deleteUser; the server tells the two apart only by the
        // path.
        FormData form = buildForm("updateSignupStatus", json);
        sendForm(RequestType.expireUserRequest, form, String.format("account/%s/expire", rolePrefix));
    }

    /**
     * Same body and function name as expireUser, sent to the ".../delete" path.
     */
    public void deleteUser(String email) {

        JSONObject json = new JSONObject();
        try {
            json.put("email_address", email);
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("deleteUser - %s", e.getLocalizedMessage());
        }

        String rolePrefix = Settings.getInstance().getMode() == Settings.Mode.driverMode ? "driver" : "passenger";

        FormData form = buildForm("updateSignupStatus", json);
        sendForm(RequestType.deleteUserRequest, form, String.format("account/%s/delete", rolePrefix));
    }

    /**
     * Sent as a JSON body, not a form, with the session id, installation id and the number to
     * verify.
     */
    public void sendVerificationCode(String mobileNumber) {
        JSONObject json = new JSONObject();
        try {
            json.put("sessionId", Settings.getInstance().sessionId());
            json.put("installationId", AppUtils.getDeviceInfo());
            json.put("mobileNumber", mobileNumber);
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("sendVerificationCode - %s", e.getLocalizedMessage());
        }

        sendJson(RequestType.sendVerificationCodeRequest, json, "account/mobile/verification/send");
    }

    /**
     * Pairs the number with the code received by SMS; failures arrive as errorMobileVerification
     * or errorSMSGatewayDown through mapErrorCode.
     */
    public void verifyMobileNumber(String mobileNumber, String verificationCode) {

        JSONObject json = new JSONObject();
        try {
            json.put("sessionId", Settings.getInstance().sessionId());
            json.put("mobileNumber", mobileNumber);
            json.put("verificationCode", verificationCode);
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("verifyMobileNumber - %s", e.getLocalizedMessage());
        }

        sendJson(RequestType.verifyMobileNumberRequest, json, "account/mobile/verify");
    }

    /**
     * Carries only the account id, no session id; outside soak its reply is logged without
     * details.
     */
    public void syncAccount() {

        JSONObject json = new JSONObject();

        try {
            json.put("accountId", Settings.getInstance().accountId());
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("accountSync - %s", e.getLocalizedMessage());
        }

        sendJson(RequestType.accountSyncRequest, json, "account/sync");
    }

    /**
     * Sends the new address with session fields under the versioned API path, and the role as
     * "appType".
     */
    public void resetEmail(String newEmailAddress) {

        JSONObject json = new JSONObject();
        try {
            this.addSessionFields(json, null);
            json.put("newEmailAddress", newEmailAddress);
            // Any mode other than driverMode is reported as "passenger".
            json.put("appType", Settings.getInstance().getMode() == Settings.Mode.driverMode ? "driver" : "passenger");

        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("emailReset - %s", e.getLocalizedMessage());
        }

        sendJson(RequestType.resetEmailRequest, json, "api/v1/email/reset");
    }


    /**
     * Sends a card token plus a display string, not card numbers.
     */
    public void addStripeCard(String token, String presentation, PaymentMethod.PrimaryUse primaryUse) {
        JSONObject json = new JSONObject();
         try {
             this.addSessionFields(json, null);
             json.put("stripe-token", token);
             json.put("presentation", presentation);
             // Locale.ENGLISH keeps upper-casing stable on devices whose default locale changes
             // letter case, such as Turkish.
             json.put("primaryUse", primaryUse.toString().toUpperCase(Locale.ENGLISH));
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("addStripeCard - %s", e.getLocalizedMessage());
        }

        sendJson(RequestType.addStripeCard, json, "api/v1/payments/add-stripe");
    }

    /**
     * Sends raw card fields including the CVN; outside soak its log body is hidden.
     */
    public void addEwayCard(String cardNumber,
                            String firstName,
                            String lastName,
                            String expiryMonth,
                            String expiryYear,
                            String cvn,
                            PaymentMethod.PrimaryUse primaryUse) {

        JSONObject json = new JSONObject();

        try {
            this.addSessionFields(json, null);
            json.put("first_name", firstName);
            json.put("last_name", lastName);
            json.put("number", cardNumber);
            json.put("expiry_month", expiryMonth);
            json.put("expiry_year", expiryYear);
            json.put("cvn", cvn);
            json.put("primary-use", primaryUse);

            // The send sits inside the try, so unlike the other methods a JSONException means no
            // request is sent and no listener is notified.
            sendJson(RequestType.addEwayCard, json, "api/v1/payments/add-eway");
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("Add Eway Card - %s", e.getLocalizedMessage());
        }
    }


    /**
     * Sends the PayPal authorization code as "authCode" with the correlation id; the account id
     * goes under "deviceId".
     */
    public void addPaypal(String token, String paymentCorrelationId) {

        JSONObject json = new JSONObject();

        try {
            this.addSessionFields(json, null);
            json.put("authCode", token);
            json.put("paymentCorrelationId", paymentCorrelationId);
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("addPaypal - %s", e.getLocalizedMessage());
        }
        sendJson(RequestType.addPaypal, json, "api/v1/payments/add-paypal");
    }


    /**
     * Sends only session fields; the reply data holds the list for the getUserPaymentMethods
     * request type.
     */
    public void getUserPaymentMethods() {
        JSONObject json = new JSONObject();

        try {
            this.addSessionFields(json, null);
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("getUserPaymentMethods - %s", e.getLocalizedMessage());
        }

        sendJson(RequestType.getUserPaymentMethods, json, "api/v1/payments");
    }


    //setPrimaryPaymentMethod
    public void setPrimaryPaymentMethod(String paymentId) {
        // The payment id is appended to the path as is, so it must already be safe to use in a
        // URL.
        JSONObject json = new JSONObject();

        try {
            this.addSessionFields(json, null);
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("setPrimaryPaymentMethod - %s", e.getLocalizedMessage());
        }

        sendJson(RequestType.setPrimaryPaymentMethod, json, "api/v1/payments/set-primary/" + paymentId);
    }

    /**
     * Same body as setPrimaryPaymentMethod, with the payment id in the remove path.
     */
    public void removePaymentMethod(String paymentId) {

        JSONObject json = new JSONObject();

        try {
            this.addSessionFields(json, null);
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("removePaymentMethod - %s", e.getLocalizedMessage());
        }

        // A null paymentId would produce a path ending in "null".
        sendJson(RequestType.removePaymentMethod, json, "api/v1/payments/remove/" + paymentId);
    }


    /**
     * Charges the given payment method for a job; the id is in the path and the job, metadata and
     * retry flag are in the body.
     */
    public void processPayment(String paymentId, String paymentMetadata, String jobId, boolean force) {
        JSONObject json = new JSONObject();

        try {
            this.addSessionFields(json, null);
            json.put("jobId", jobId);
            json.put("paymentMetadata", paymentMetadata);
            // The force argument is sent as "retry".
            json.put("retry", force);
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("processPayment - %s", e.getLocalizedMessage());
        }

        sendJson(RequestType.processPayment,json, "api/v1/payments/pay/" + paymentId);
    }

    /**
     * Sends no session fields; the account is identified only through the URL path.
     */
    public void putNoteField(String jobId, String note) {
        JSONObject json = new JSONObject();

        try {
              json.put("jobId", jobId);
              json.put("content", note);
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("putNoteField - %s", e.getLocalizedMessage());
        }
        // Uses PUT rather than the POST every other call uses, with the stored account id in the
        // path.
        sendJsonWithMethod(RequestType.putNoteField, json,"api/v1/accounts/" + Settings.getInstance().accountId() + "/job-notes", "PUT");
    }

}
