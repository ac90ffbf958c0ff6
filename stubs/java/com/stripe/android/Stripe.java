package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

/**
 * Stand-in for Stripe's card tokenizer (a billing service, not served here). It answers unpaid:
 * createToken reports an error unless a test's own call to {@link #setAccepting(boolean)} lets it
 * accept; then the token is computed from the card data. Callbacks arrive on the main looper.
 */
public class Stripe {

    private static boolean accepting;

    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /** For tests only: whether card tokens are issued. */
    public static void setAccepting(boolean accept) {
        accepting = accept;
    }

    public void createToken(final Card card, final TokenCallback callback) {
        final boolean accept = accepting;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!accept) {
                    callback.onError(new Exception("Card payments are not available"));
                } else if (!card.validateCard()) {
                    callback.onError(new Exception("Your card's details are invalid"));
                } else {
                    String id = "tok_" + Integer.toHexString((publishableKey + card.getNumber()
                            + card.getExpMonth() + card.getExpYear()).hashCode());
                    callback.onSuccess(new Token(id, card));
                }
            }
        });
    }
}
