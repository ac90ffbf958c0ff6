package com.stripe.android;

import com.stripe.android.model.Token;

/**
 * Stand-in for Stripe's token callback (Stripe is a billing service and is not served here).
 */
public interface TokenCallback {

    void onError(Exception error);

    void onSuccess(Token token);
}
