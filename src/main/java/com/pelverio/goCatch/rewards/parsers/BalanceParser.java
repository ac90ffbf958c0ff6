/*
 * Copies balance, price and new-balance from JSON into a Balance. Keys that are missing or null
 * leave 0.0, and optDouble gives NaN for text that is not a number.
 */
package com.pelverio.goCatch.rewards.parsers;

import com.pelverio.goCatch.rewards.model.Balance;

import org.json.JSONObject;

public class BalanceParser {

  public static Balance parse(JSONObject json) {
    Balance balance = new Balance();

    if (!json.isNull("balance")) {
      balance.setBalance(json.optDouble("balance"));
    }

    if (!json.isNull("price")) {
      balance.setPrice(json.optDouble("price"));
    }

    if (!json.isNull("new-balance")) {
      balance.setNewBalance(json.optDouble("new-balance"));
    }

    return balance;
  }
}
