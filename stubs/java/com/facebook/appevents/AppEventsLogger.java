/* Stand-in for the Facebook SDK's app events, an ad service that is not here: events go nowhere. */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
    }
}
