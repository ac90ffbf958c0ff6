/*
 * Records analytics events through Firebase Analytics. onStart must run before logEvent, because
 * the FirebaseAnalytics instance is obtained there; isEnabled reports whether that has happened.
 */
package com.pelverio.goCatch.services;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker extends ServiceTask {

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onStart(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public boolean isEnabled() {
        return firebaseAnalytics != null;
    }

    @Override
    public void logEvent(String eventName, Bundle eventParams) {
        firebaseAnalytics.logEvent(eventName, eventParams);
    }

}
