/* Stand-in for Google Pay's readiness request (Google Pay is a billing service, not served): its JSON. */
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {

    final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest(json);
    }
}
