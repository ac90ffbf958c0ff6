/* Stand-in for the Adjust attribution SDK, an ad service that is not here: events go nowhere. */
package com.adjust.sdk;

public class Adjust {

    public static void onCreate(AdjustConfig config) {
    }

    public static void trackEvent(AdjustEvent event) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
