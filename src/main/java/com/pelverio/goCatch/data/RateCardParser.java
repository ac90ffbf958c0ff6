/*
 * Builds a FareEstimate from a rate card JSON object, copying each of the five keys only when it
 * is present and not JSON null, so absent keys leave the FareEstimate's own defaults in place.
 */
package com.pelverio.goCatch.data;

import org.json.JSONObject;

public class RateCardParser {

    /**
     * isNull is true both for a missing key and for an explicit null value, so either case skips
     * the setter.
     */
    public static FareEstimate parse(JSONObject json){
        FareEstimate rateCard = new FareEstimate();

        if (!json.isNull("rate-card-id"))
            rateCard.setRateCardId(json.optInt("rate-card-id"));

        if (!json.isNull("range"))
            rateCard.setRange(json.optString("range"));

        if (!json.isNull("raw-amount"))
            rateCard.setRawAmount(json.optLong("raw-amount"));

        if (!json.isNull("amount"))
            rateCard.setAmount(json.optString("amount"));

        if (!json.isNull("breakdown-html"))
            rateCard.setBreakdownHtml(json.optString("breakdown-html"));

        return rateCard;
    }
}
