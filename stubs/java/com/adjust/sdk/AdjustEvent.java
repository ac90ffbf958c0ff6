/* Stand-in for Adjust's event: a token with callback parameters, which go nowhere. */
package com.adjust.sdk;

public class AdjustEvent {

    public AdjustEvent(String eventToken) {
    }

    public void addCallbackParameter(String key, String value) {
    }
}
