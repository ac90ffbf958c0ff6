/*
 * Stand-in for the AdWords remarketing reporter, an ad service that is not here: reports go
 * nowhere. The app calls it in the form a(context, conversionId, label, screen name), the form
 * kept here, since no public four-string method of the library is known.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsRemarketingReporter {

    public static void a(Context context, String conversionId, String label, String screenName) {
    }
}
