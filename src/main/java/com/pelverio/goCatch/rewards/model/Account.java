/*
 * Pairs a points Payment with a Membership; each setter returns the instance so calls can chain,
 * and both fields stay null until set.
 */
package com.pelverio.goCatch.rewards.model;

import com.pelverio.goCatch.model.Payment;

public class Account {
  Payment goPoints;
  Membership membership;

  public Payment getGoPoints() {
    return goPoints;
  }

  public Account setGoPoints(Payment goPoints) {
    this.goPoints = goPoints;
    return this;
  }

  public Membership getMembership() {
    return membership;
  }

  public Account setMembership(Membership membership) {
    this.membership = membership;
    return this;
  }
}
