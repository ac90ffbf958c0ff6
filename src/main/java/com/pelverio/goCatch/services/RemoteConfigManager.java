/*
 * Wraps the FirebaseRemoteConfig singleton for the app. The constructor loads XML defaults and, in
 * debug builds, turns on developer mode. fetch requests fresh values using a cache expiry and, on
 * success, activates them and notifies the listener if one is set.
 */
package com.pelverio.goCatch.services;

import com.pelverio.goCatch.AppEnvironment;
import com.pelverio.goCatch.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigManager {

    private FirebaseRemoteConfig remoteConfig;
    private static RemoteConfigManager instance;
    private RemoteConfigListener listener;

    /**
     * Zero in debug means every fetch goes to the server; otherwise values fetched less than 7200
     * seconds (two hours) ago are reused.
     */
    private static final long cacheExpirationSeconds = (AppEnvironment.isDebug()) ? 0 : 7200;

    public static RemoteConfigManager getInstance() {
        if (instance == null) instance = new RemoteConfigManager();
        return instance;
    }

    public RemoteConfigManager() {
        this.remoteConfig = FirebaseRemoteConfig.getInstance();

        if (AppEnvironment.isDebug()) {
            // Developer mode lifts the fetch throttling so the zero expiry above can be used
            // during debugging.
            final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(AppEnvironment.isDebug()).build();
            this.remoteConfig.setConfigSettings(configSettings);
        }

        // get the xml defaults
        this.remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return this.remoteConfig;
    }

    /**
     * Fetch and activate the remote values
     */
    public void fetch() {
        if (getRemoteConfig() != null) {
            getRemoteConfig().fetch(cacheExpirationSeconds)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                // Fetched values stay pending until activated; only after this do
                                // getters return them.
                                getRemoteConfig().activateFetched();

                                if (listener != null) {
                                    listener.onFetchSuccess();
                                }
                            } else {
                                // On failure the previously active or default values stay in
                                // effect.
                                if (listener != null) {
                                    listener.onFetchFailure();
                                }
                            }
                        }
                    });
        }
    }

    public interface RemoteConfigListener {
        void onFetchSuccess();
        void onFetchFailure();
    }
}
