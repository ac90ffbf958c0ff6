/*
 * Tracks whether the app has a current Activity and turns changes into foreground and background
 * callbacks for registered listeners. setCurrentActivity is the single entry point. A non-null
 * Activity fires onForeground at once, but only on a change from background to foreground. A null
 * Activity schedules notifyBackground after 1500 ms, and that runnable fires onBackground only if
 * no Activity was set in the meantime. The singleton's Handler, listener list and flags are shared
 * by all callers.
 */
package com.pelverio.goCatch.services;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker {

    private static ActivityTracker instance = null;

    private Handler handler;
    private List<ForegroundListener> listeners;
    private Activity currentActivity;
    private boolean inForeground;

    public static ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }

        return instance;
    }

    private ActivityTracker() {
        currentActivity = null;
        inForeground = false;

        listeners = new ArrayList<>();
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public void setCurrentActivity(Activity activity) {
        AppLogger.getInstance().logInfoFormatted(
            "setCurrentActivity %s -> %s",
            currentActivity != null ? currentActivity.toString() : "null",
            activity != null ? activity.toString() : "null");

        // Created lazily on the first call, so the Handler binds to the Looper of the thread
        // making that call, and the delayed runnable later runs on that thread.
        if (handler == null) {
            handler = new Handler();
        }

        currentActivity = activity;

        if (activity == null) {
            Analytics.trackScreen(null);

            // The delay bridges a switch between activities: a null at 0 ms followed by an
            // Activity at 800 ms removes this post, so neither onBackground nor onForeground
            // fires.
            handler.postDelayed(notifyBackground, 1500);
        } else {
            handler.removeCallbacks(notifyBackground);

            if (!inForeground) {
                inForeground = true;

                // The list is iterated directly, so a listener must not add or remove listeners
                // from inside onForeground or onBackground.
                for (ForegroundListener listener : listeners) {
                    listener.onForeground();
                }
            }
        }
    }

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    private Runnable notifyBackground = new Runnable() {
        @Override
        public void run() {
            if (currentActivity == null) {
                inForeground = false;

                for (ForegroundListener listener : listeners) {
                    listener.onBackground();
                }
            }
        }
    };

    public interface ForegroundListener {

        void onForeground();

        void onBackground();
    }

}
