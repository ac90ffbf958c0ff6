/*
 * Turns an account JSON object into an Account, handing the membership object to MembershipParser
 * and the gopoints object to a parser in another package.
 */
package com.pelverio.goCatch.rewards.parsers;

import com.pelverio.goCatch.model.Payment;
import com.pelverio.goCatch.rewards.model.Account;
import com.pelverio.goCatch.rewards.model.Membership;
import com.pelverio.goCatch.rewards.model.Tier;
import com.pelverio.goCatch.types.MembershipLevel;

import org.json.JSONObject;

public class AccountParser {

  public static Account parse(JSONObject json) {
    Account account = new Account();

    // isNull is true both for a missing key and for JSON null, so either case falls to the else
    // branch, which gives a membership whose tier type is nonMember.
    if (!json.isNull("membership")) {
      account.setMembership(MembershipParser.parse(json.optJSONObject("membership")));
    } else {
      account.setMembership(new Membership().setLevel(new Tier().setType(
          MembershipLevel.nonMember)));
    }

    if (!json.isNull("gopoints")) {
      // Written with its full package name because the simple name AccountParser means this class.
      Payment goPoints = com.pelverio.goCatch.parser.AccountParser.parse(json.optJSONObject("gopoints"));
      // goPoints stays unset when the key is missing or the parser yields null.
      if (goPoints != null) {
        account.setGoPoints(goPoints);
      }
    }

    return account;
  }

}
