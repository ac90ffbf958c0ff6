package com.pelverio.goCatch.services;

import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.Map;

public class Analytics2 {

    public static Analytics2 getInstance() {
        if (instance == null) instance = new Analytics2();
        return instance;
    }

    private Analytics2() {
        this.backend = new FirebaseTracker();
    }

    private static Analytics2 instance;

    /**
     * This static is assigned only in the private constructor, so init obtains it through
     * getInstance.
     */
    private static ServiceTask backend;

    public static void init(Context context) {
        getInstance().getBackend().onStart(context);
    }

    public boolean isEnabled() {
        return backend.isEnabled();
    }

    private ServiceTask getBackend() {
        return backend;
    }

    public static void logEvent(AnalyticsEvent event, Map<String, String> params){
        Bundle bundle = new Bundle();
            // Keys and values are copied unchanged as strings. An empty map produces an empty
            // bundle.
            for(Map.Entry<String,String> entry : params.entrySet()){
                String key = entry.getKey();
                String value = entry.getValue();
                bundle.putString(key,value);
            }
        // The event name sent to the backend is event.toString().
        Analytics2.getInstance().getBackend().logEvent(event.toString(), bundle);
    }

    public static void logEvent(AnalyticsEvent event){
        logEvent(event, Collections.EMPTY_MAP);
    }
}
