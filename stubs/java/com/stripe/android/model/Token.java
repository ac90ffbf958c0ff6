package com.stripe.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Stripe's token model (Stripe is a billing service, not served here): an id and the
 * card it was made from.
 */
public class Token {

    private final String id;
    private final Card card;

    public Token(String id, Card card) {
        this.id = id;
        this.card = card;
    }

    /** Reads a token from its JSON form ({"id": ...}); null when it does not parse or has no id. */
    public static Token fromString(String json) {
        try {
            String id = new JSONObject(json).optString("id", null);
            return id == null ? null : new Token(id, null);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public Card getCard() {
        return card;
    }
}
