/*
 * Entry holding a Double amount. getValue returns it boxed, and it stays null until setAmount
 * runs, as PointsParser.parseDouble does when value is present.
 */
package com.pelverio.goCatch.rewards.model;

import org.threeten.bp.LocalDateTime;

public class DoubleEntry extends Entry {
  private Double amount;

  @Override
  public Object getValue() {
    return getAmount();
  }

  public Double getAmount() {
    return amount;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setDate(LocalDateTime date) {
    this.date = date;
  }

}
