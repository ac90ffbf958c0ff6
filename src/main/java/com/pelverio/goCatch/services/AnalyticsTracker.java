/*
 * Contract for any sink that records a named event with a Bundle of parameters.
 */
package com.pelverio.goCatch.services;

import android.os.Bundle;

public interface AnalyticsTracker {
    void logEvent(String eventName, Bundle eventParams);
}
