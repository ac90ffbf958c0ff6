/*
 * Reads an error response: the error text, plus a Balance parsed by BalanceParser from the details
 * object. Keys that are absent leave the matching fields null.
 */
package com.pelverio.goCatch.rewards.parsers;

import com.pelverio.goCatch.rewards.model.Failure;

import org.json.JSONObject;

public class FailureParser {

  public static Failure parse(JSONObject json) {

    Failure failure = new Failure();

    if (!json.isNull("error")) {
      failure.setError(json.optString("error"));
    }

    if (!json.isNull("details")) {
      failure.setBalance(BalanceParser.parse(json.optJSONObject("details")));
    }

    return failure;
  }
}
