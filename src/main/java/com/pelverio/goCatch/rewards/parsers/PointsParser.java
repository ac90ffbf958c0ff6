/*
 * Turns a points JSON object into a LongEntry or a DoubleEntry. Both methods read the same keys,
 * value, comment and datetime, and differ only in how value is read.
 */
package com.pelverio.goCatch.rewards.parsers;

import com.pelverio.goCatch.rewards.model.DoubleEntry;
import com.pelverio.goCatch.rewards.model.LongEntry;

import org.json.JSONObject;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZonedDateTime;

public class PointsParser {

  public static LongEntry parseLong(JSONObject json) {
    LongEntry entry = new LongEntry();

    if (!json.isNull("value")) {
      entry.setAmount(json.optLong("value"));
    }

    if (!json.isNull("comment")) {
      entry.setName(json.optString("comment"));
    }

    // The zoned text is turned into an instant and shown in the device's current zone, so a time
    // given at +02:00 reads two hours earlier on a UTC device. Text that ZonedDateTime.parse
    // cannot read makes it throw a DateTimeParseException.
    if (!json.isNull("datetime")) {
      entry.setDate(LocalDateTime.from((org.threeten.bp.temporal.TemporalAccessor) ZonedDateTime.parse(json.optString("datetime", ""))
          .toInstant()
          .atZone(ZonedDateTime.now().getZone())));
    }

    return entry;

  }

  public static DoubleEntry parseDouble(JSONObject json) {
    DoubleEntry entry = new DoubleEntry();

    if (!json.isNull("value")) {
      entry.setAmount(json.optDouble("value"));
    }

    if (!json.isNull("comment")) {
      entry.setName(json.optString("comment"));
    }

    if (!json.isNull("datetime")) {
      entry.setDate(LocalDateTime.from((org.threeten.bp.temporal.TemporalAccessor) ZonedDateTime.parse(json.optString("datetime", ""))
          .toInstant()
          .atZone(ZonedDateTime.now().getZone())));
    }

    return entry;
  }


}
