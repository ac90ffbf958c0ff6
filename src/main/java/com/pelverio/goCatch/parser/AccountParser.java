/*
 * Builds a Payment from a JSON object by copying "gopoints", "gocoins" and "status" into its
 * setters. A key that is missing or JSON null leaves its setter uncalled.
 */
package com.pelverio.goCatch.parser;

import com.pelverio.goCatch.model.Payment;
import com.pelverio.goCatch.types.RankBadge;

import org.json.JSONObject;

public class AccountParser {


    public static Payment parse(JSONObject object) {
        Payment payment = new Payment();

        if (!object.isNull("gopoints")) {
            payment.setTimestamp(object.optLong("gopoints"));
        }

        if (!object.isNull("gocoins")) {
            payment.setAmount(object.optDouble("gocoins"));
        }

        if (!object.isNull("status")) {
            int status = object.optInt("status");
            // Turns the integer status into a RankBadge. A status with no matching badge becomes
            // UNKNOWN.
            RankBadge badge = RankBadge.fromId(status);
            payment.setPaymentMethod(badge);
        }

        return payment;
    }

}
