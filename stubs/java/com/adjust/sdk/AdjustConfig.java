/* Stand-in for Adjust's configuration: the app token and environment it is started with (unused here). */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public AdjustConfig(Context context, String appToken, String environment) {
    }
}
