/*
 * Builds small event parameter maps keyed by category and, optionally, value; each call returns a
 * new mutable HashMap. The EventCategory overloads store the category's label, so CreditCard is
 * stored as credit card.
 */
package com.pelverio.goCatch.services;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsParams {

    public static Map<String, String> categoryParams(EventCategory category) {
        Map<String, String> params = new HashMap<>();

        params.put("category", category.toString());

        return params;
    }

    public static Map<String, String> categoryParams(EventCategory category, String value) {
        Map<String, String> params = new HashMap<>();

        params.put("category", category.toString());
        params.put("value", value);

        return params;
    }

    public static Map<String, String> categoryParams(String category) {
        Map<String, String> params = new HashMap<>();

        params.put("category", category);

        return params;
    }

}
