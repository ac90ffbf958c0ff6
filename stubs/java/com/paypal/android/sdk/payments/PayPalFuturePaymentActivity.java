package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for PayPal's future-payment consent screen (a billing service, not served here). It
 * answers unpaid: it finishes at once with RESULT_CANCELED, unless a test's own call to
 * {@link #setAccepting(boolean)} lets it consent; then it returns RESULT_OK with an authorization
 * code computed from the client id of the configuration the service was started with.
 */
public class PayPalFuturePaymentActivity extends Activity {

    private static boolean accepting;

    /** For tests only: whether the user's consent is given. */
    public static void setAccepting(boolean accept) {
        accepting = accept;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (accepting && PayPalService.configuration != null) {
            String clientId = String.valueOf(PayPalService.configuration.getClientId());
            Intent data = new Intent();
            data.putExtra("com.paypal.android.sdk.authorization",
                    new PayPalAuthorization("AC-" + Integer.toHexString(clientId.hashCode())));
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
