/*
 * Builds a Tier from JSON: name and price are copied as text, id is mapped through
 * MembershipLevel.fromValue, and valid-date is converted to the device's local time the same way
 * PointsParser does it.
 */
package com.pelverio.goCatch.rewards.parsers;

import com.pelverio.goCatch.rewards.model.Tier;
import com.pelverio.goCatch.types.MembershipLevel;

import org.json.JSONObject;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZonedDateTime;

public class TierParser {

  public static Tier parse(JSONObject json) {

    Tier tier = new Tier();

    if (!json.isNull("name")) {
      tier.setName(json.optString("name"));
    }

    if (!json.isNull("id")) {
      MembershipLevel level = MembershipLevel.fromValue(json.optInt("id"));

      // When fromValue yields null, type stays unset and parsing carries on.
      if (level != null) {
        tier.setType(level);
      }
    }

    if (!json.isNull("valid-date")) {
      tier.setValidDate(LocalDateTime.from((org.threeten.bp.temporal.TemporalAccessor) ZonedDateTime.parse(json.optString("valid-date", ""))
          .toInstant()
          .atZone(ZonedDateTime.now().getZone())));
    }

    if (!json.isNull("price")) {
      tier.setPrice(json.optString("price"));
    }

    return tier;
  }
}
