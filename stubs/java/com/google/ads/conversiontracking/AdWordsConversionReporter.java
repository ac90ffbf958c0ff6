/* Stand-in for the AdWords conversion tracking SDK, an ad service that is not here: reports go nowhere. */
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsConversionReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
    }
}
