/* Stand-in for Google Pay's payment request (Google Pay is a billing service, not served): its JSON. */
package com.google.android.gms.wallet;

public final class PaymentDataRequest {

    final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(json);
    }
}
