/*
 * Same shape as DoubleEntry but with a Long amount. PointsParser.parseLong fills it, and getValue
 * returns null until setAmount runs.
 */
package com.pelverio.goCatch.rewards.model;

import org.threeten.bp.LocalDateTime;

public class LongEntry extends Entry {
  private Long amount;

  @Override
  public Object getValue() {
    return getAmount();
  }

  public Long getAmount() {
    return amount;
  }

  public void setAmount(long amount) {
    this.amount = amount;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setDate(LocalDateTime date) {
    this.date = date;
  }
}
