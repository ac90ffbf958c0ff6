/*
 * Builds Transaction objects from JSON: parse copies id, value, comment and datetime when they are
 * present, and parseList applies parse to each non-null array element in order.
 */
package com.pelverio.goCatch.rewards.parsers;

import java.util.ArrayList;
import java.util.List;

import com.pelverio.goCatch.rewards.model.Transaction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZonedDateTime;

public class TransactionParser {

  public static Transaction parse(JSONObject json) {

    Transaction transaction = new Transaction();

    if (!json.isNull("id")) {
      transaction.setId(json.optLong("id"));
    }

    if (!json.isNull("value")) {
      transaction.setValue(json.optDouble("value"));
    }

    if (!json.isNull("comment")) {
      transaction.setComment(json.optString("comment"));
    }

    // The timestamp's instant is shown in the device's current zone, so the stored local time
    // depends on where the app runs. Text that cannot be read makes ZonedDateTime.parse throw.
    if (!json.isNull("datetime")) {
      transaction.setDateTime(LocalDateTime.from((org.threeten.bp.temporal.TemporalAccessor) ZonedDateTime.parse(json.optString("datetime", ""))
          .toInstant()
          .atZone(ZonedDateTime.now().getZone())));
    }

    return transaction;
  }

  public static List<Transaction> parseList(JSONArray jsonArray) {

    List<Transaction> transactions = new ArrayList<>();

    for (int i = 0; i < jsonArray.length(); i++) {
      // JSON null elements are dropped, so the list can be shorter than the array.
      if (!jsonArray.isNull(i)) {
        Transaction transaction = TransactionParser.parse(jsonArray.optJSONObject(i));
        if (transaction != null) {
          transactions.add(transaction);
        }
      }
    }

    return transactions;
  }
}
