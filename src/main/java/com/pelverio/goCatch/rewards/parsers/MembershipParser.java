/*
 * Builds a Membership from JSON: level goes through TierParser, and each element of the benefits
 * array goes through ProgramParser and is appended in array order. When level is absent, it stays
 * null.
 */
package com.pelverio.goCatch.rewards.parsers;

import com.pelverio.goCatch.rewards.model.Membership;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembershipParser {

  public static Membership parse(JSONObject json) {
    Membership membership = new Membership();

    if (!json.isNull("level")) {
      membership.setLevel(TierParser.parse(json.optJSONObject("level")));
    }

    if (!json.isNull("benefits")) {
      JSONArray benefits = json.optJSONArray("benefits");

      for (int i = 0; i < benefits.length(); i++) {
        membership.addBenefit(ProgramParser.parse(benefits.optJSONObject(i)));
      }
    }

    return membership;
  }

}
