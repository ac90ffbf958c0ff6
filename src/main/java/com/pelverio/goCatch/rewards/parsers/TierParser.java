package com.pelverio.goCatch.rewards.parsers;

import com.pelverio.goCatch.rewards.model.Tier;
import com.pelverio.goCatch.types.MembershipLevel;

import org.json.JSONObject;
import org.threeten.bp.f;
import org.threeten.bp.s;

public class TierParser {

  public static Tier parse(JSONObject json) {

    Tier tier = new Tier();

    if (!json.isNull("name")) {
      tier.setName(json.optString("name"));
    }

    if (!json.isNull("id")) {
      MembershipLevel level = MembershipLevel.fromValue(json.optInt("id"));

      // An id that fromValue does not map leaves the type unset instead of storing null.
      if (level != null) {
        tier.setType(level);
      }
    }

    // When valid-date is absent or null, validDate stays null.
    if (!json.isNull("valid-date")) {
      tier.setValidDate(f.a((org.threeten.bp.temporal.e) s.a(json.optString("valid-date", ""))
          .j()
          .a(s.a().c())));
    }

    if (!json.isNull("price")) {
      tier.setPrice(json.optString("price"));
    }

    return tier;
  }
}
