// Stand-in for the HERE SDK (not served): the app context the engine starts with; positioning
// reaches android.location.LocationManager through it.
package com.here.android.mpa.common;

import android.content.Context;

public class ApplicationContext {

    static Context current;

    public ApplicationContext(Context context) {
        current = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
