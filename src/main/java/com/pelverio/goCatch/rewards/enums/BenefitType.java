/*
 * Maps integer codes to benefit kinds; fromCode checks every constant and returns null for a code
 * with no match, such as 1.
 */
package com.pelverio.goCatch.rewards.enums;

public enum BenefitType {
  vipAirport(0),
  priorityCustomerCare(2),
  conciergeServices(3);

  private int code;

  BenefitType(int code) {
    this.code = code;
  }

  public static BenefitType fromCode(int code) {
    for (BenefitType type : BenefitType.values()) {
      if (type.code == code) {
        return type;
      }
    }
    return null;
  }


}
