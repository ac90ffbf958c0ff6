/*
 * Fetches the minimum supported passenger and driver versions and the current version from the
 * server, at most once per 24 hours, and then tells waiting listeners. checkVersion queues a
 * listener and starts one shared request, and later callers join the queue. onSuccess parses the
 * response, stamps lastCheckTime, then notifies and clears the queue. On error the same request is
 * retried every 5 seconds, so queued listeners wait until a success arrives.
 */
package com.pelverio.goCatch.services;

import android.os.Handler;
import android.text.TextUtils;

import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.JsonUtils;
import com.pelverio.goCatch.data.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppVersionChecker implements ApiClient.ResponseListener {

    private static AppVersionChecker instance;

    private ApiClient requestClient;

    private String passengerMinVersion;
    private String driverMinVersion;
    private String currentVersion;
    private String updateUrl;

    private Handler handler;
    private List<VersionListener> pendingListeners;

    private boolean checkInProgress;
    private long lastCheckTime;

    public static AppVersionChecker getInstance() {
        if (instance == null) {
            instance = new AppVersionChecker();
        }

        return instance;
    }

    private AppVersionChecker() {
        handler = new Handler();
        requestClient = new ApiClient();
        requestClient.addListener(this);

        pendingListeners = new ArrayList<>();
    }

    public void checkVersion(VersionListener listener) {
        // The limit is 86,400,000 ms. lastCheckTime starts at 0, so the first call always fetches.
        // Within a day of a success, the listener is called at once and reads the stored values.
        if (System.currentTimeMillis() - lastCheckTime > 24 * 60 * 60 * 1000) {
            pendingListeners.add(listener);

            if (!checkInProgress) {
                checkInProgress = true;
                requestClient.getVersion();
            }
        } else {
            listener.onVersionChecked();
        }
    }

    @Override
    public void onSuccess(ApiClient.RequestType requestType, JSONObject response) {
        parseVersions(response);

        checkInProgress = false;
        lastCheckTime = System.currentTimeMillis();

        for (VersionListener listener : pendingListeners) {
            listener.onVersionChecked();
        }

        pendingListeners.clear();
    }

    @Override
    public void onError(ApiClient.ErrorCode error, String message, ApiClient.RequestType requestType) {
        // checkInProgress stays true across retries, so new callers only join the queue and no
        // second request starts.
        handler.postDelayed(retryRunnable, 5000);
    }

    public void parseVersions(JSONObject json) {
        // org.json isNull is true for a missing key as well as for JSON null, so either case
        // yields "0".
        currentVersion = json.isNull("version") ? "0" : json.optString("version", "0");
        updateUrl = JsonUtils.optString(json, "url");

        String passengerMin = json.isNull("passengerMinVersion")
                              ? "0" : json.optString("passengerMinVersion", "0");
        String driverMin = json.isNull("driverMinVersion")
                           ? "0" : json.optString("driverMinVersion", "0");

        // An empty string from the server keeps the previously stored minimum instead of
        // overwriting it.
        if (!TextUtils.isEmpty(passengerMin)) {
            passengerMinVersion = passengerMin;
        }

        if (!TextUtils.isEmpty(driverMin)) {
            driverMinVersion = driverMin;
        }
    }

    /**
     * Returns null until a response has been parsed.
     */
    public String getMinVersion() {
        if (Settings.Mode.driverMode.equals(Settings.getInstance().getMode())) {
            return driverMinVersion;
        } else {
            return passengerMinVersion;
        }
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            requestClient.getVersion();
        }
    };

    public interface VersionListener {
        void onVersionChecked();
    }
}
