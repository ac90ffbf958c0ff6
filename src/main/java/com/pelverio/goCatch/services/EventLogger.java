/*
 * Lazily created singleton that forwards analytics events to a ServiceTask backend, which is built
 * as a FirebaseTracker in the private constructor. init starts that backend with a context.
 * logEvent copies each string parameter into a Bundle and passes the event's toString as the event
 * name.
 */
package com.pelverio.goCatch.services;

import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.Map;

public class EventLogger {

    public static EventLogger getInstance() {
        if (instance == null) instance = new EventLogger();
        return instance;
    }

    private EventLogger() {
        this.backend = new FirebaseTracker();
    }

    private static EventLogger instance;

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
            // Each map entry becomes a string extra with the same key; a null params map would
            // throw here before anything is sent.
            for(Map.Entry<String,String> entry : params.entrySet()){
                String key = entry.getKey();
                String value = entry.getValue();
                bundle.putString(key,value);
            }
        EventLogger.getInstance().getBackend().logEvent(event.toString(), bundle);
    }

    public static void logEvent(AnalyticsEvent event){
        // With the empty map the backend receives an empty Bundle.
        logEvent(event, Collections.EMPTY_MAP);
    }
}
