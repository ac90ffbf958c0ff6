/*
 * Turns a price-details JSON object into a PriceRange. It returns null unless the price, minimum
 * and maximum all end up non-zero. The "amount" field is stored as it is, while the range bounds
 * are divided by 100.
 */
package com.pelverio.goCatch.parser;

import com.pelverio.goCatch.price.PriceRange;

import org.json.JSONObject;

public class FareParser {

    public PriceRange parse(JSONObject priceDetails) {
        PriceRange priceRange = new PriceRange();

        if (!priceDetails.isNull("amount")) {
            priceRange.setPrice(priceDetails.optInt("amount"));
        }
        if (!priceDetails.isNull("range")) {
            JSONObject range = priceDetails.optJSONObject("range");

            long min = 0;
            if (!range.isNull("min")) {
                // Integer division drops the remainder: a min of 2550 becomes 25, and anything
                // below 100 becomes 0.
                min = range.optInt("min") / 100;
            }

            long max = 0;
            if (!range.isNull("max")) {
                max = range.optInt("max") / 100;
            }

            // Both bounds are set together or not at all. For example, min 50 and max 3000 gives 0
            // and 30, so neither bound is set.
            if (min != 0 && max != 0) {
                priceRange.setMinPrice((int) min);
                priceRange.setMaxPrice((int) max);
            }
        }

        // The final check uses the getters' values. Continuing the example above, the unset bounds
        // make this return null even though an amount was present.
        if (priceRange.getPrice() != 0 && priceRange.getMinPrice() != 0 && priceRange.getMaxPrice() != 0) {
            return priceRange;
        }
        else {
            return null;
        }
    }

}
