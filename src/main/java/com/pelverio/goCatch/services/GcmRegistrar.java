/*
 * Registers the device for push messages and reports the token to the server. register reuses the
 * token stored in Settings while it is still valid. Otherwise it runs GcmRegisterTask to get a new
 * token from Google Cloud Messaging off the main thread. Either path ends in sendRegistration,
 * which posts device settings through the registrar's own ApiClient. A failed post is retried
 * every 5 seconds.
 */
package com.pelverio.goCatch.services;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.Settings;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONObject;

public class GcmRegistrar implements ApiClient.ResponseListener {

    private static GcmRegistrar instance;

    private ApiClient requestClient;

    private Handler handler;
    private String gcmToken;

    public static GcmRegistrar getInstance() {
        if (instance == null) {
            instance = new GcmRegistrar();
        }

        return instance;
    }

    private GcmRegistrar() {
        handler = new Handler();
        requestClient = new ApiClient();
        requestClient.addListener(this);
    }

    public void register(Context context) {
        String cachedToken = getValidToken();

        if (TextUtils.isEmpty(cachedToken)) {
            new GcmRegisterTask(context).execute();
        } else {
            gcmToken = cachedToken;
            sendRegistration(cachedToken);
        }
    }

    private String getValidToken() {
        // This local variable shadows the gcmToken field, so checking the cache does not change
        // what a retry sends.
        String gcmToken = Settings.getInstance().getDeviceToken();

        if (TextUtils.isEmpty(gcmToken)) {
            AppLogger.getInstance().logInfo("No GCM registration token found.");
            return "";
        }

        // A stored token is reused only if it is non-empty, was registered under the current
        // version code and is under 24 hours (86,400,000 ms) old. Failing any check forces a fresh
        // registration.
        if (Settings.getInstance().getDeviceTokenRegisteredVersion() != AppUtils.getVersionCode()) {
            AppLogger.getInstance().logInfo("App version changed since last GCM registration");
            return "";
        }

        long lastRegistrationTime = Settings.getInstance().getDeviceTokenRegisteredTime();

        if (System.currentTimeMillis() - lastRegistrationTime > 24 * 60 * 60 * 1000) {
            AppLogger.getInstance().logInfo("GCM token cache expired");
            return "";
        }

        return gcmToken;
    }

    @Override
    public void onSuccess(ApiClient.RequestType requestType, JSONObject response) {
    }

    @Override
    public void onError(ApiClient.ErrorCode error, String message, ApiClient.RequestType requestType) {
        // The retry resends gcmToken: the cached token or the one the last registration task got.
        handler.postDelayed(retryRunnable, 5000);
    }

    private class GcmRegisterTask extends AsyncTask<Void, Void, String> {

        private Context context;
        private Exception error;

        public GcmRegisterTask(Context context) {
            this.context = context;
            this.error = null;
        }

        @Override
        protected String doInBackground(Void... args) {
            GoogleCloudMessaging gcm;
            String regid = null;

            try {
                gcm = GoogleCloudMessaging.getInstance(context);
                // Runs on a background thread. An IOException is kept in error and leaves regid
                // null for onPostExecute, which runs on the main thread.
                regid = gcm.register(AppUtils.getSenderId());
            } catch (IOException ex) {
                error = ex;
            }

            return regid;
        }

        @Override
        protected void onPostExecute(String regid) {
            onRegistrationDone(regid);
        }

        protected void onRegistrationDone(String deviceToken) {
            gcmToken = deviceToken;
            if (error == null) {
                AppLogger.getInstance().logInfo("Device registered");

                // Token, version code and time are stored together, because getValidToken checks
                // all three on the next register call.
                Settings.getInstance().setDeviceToken(deviceToken);
                Settings.getInstance().setDeviceTokenRegisteredVersion(AppUtils.getVersionCode());
                Settings.getInstance().setDeviceTokenRegisteredTime(System.currentTimeMillis());
            } else {
                AppLogger.getInstance().logErrorFormatted("Error - Failed to register for GCM %s", error.getLocalizedMessage());
                // The stored token is cleared, yet the registration below is still sent, carrying
                // the null token from the failed attempt.
                Settings.getInstance().clearGcmToken();
            }

            sendRegistration(deviceToken);
        }
    }

    public void sendRegistration(String gcmDeviceToken) {
        requestClient.addDeviceSettings(
            AppUtils.getVersionName(),
            Settings.Mode.driverMode == Settings.getInstance().getMode() ? "DRIVER" : "PASSENGER",
            "Android",
            android.os.Build.VERSION.RELEASE,
            gcmDeviceToken);
    }

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            sendRegistration(gcmToken);
        }
    };
}
