package com.pelverio.goCatch.rewards.model;

import org.threeten.bp.f;

/**
 * Not Parcelable, unlike Tier or Benefit2. Setters other than setComment return this for chaining.
 */
public class Transaction {
  private long id;
  private double value;
  private f datetime;
  private String comment;

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public double getValue() {
    return value;
  }

  public Transaction setValue(double value) {
    this.value = value;
    return this;
  }

  public f getDateTime() {
    return datetime;
  }

  public Transaction setDateTime(f datetime) {
    this.datetime = datetime;
    return this;
  }

  public long getId() {
    return id;
  }

  public Transaction setId(long id) {
    this.id = id;
    return this;
  }
}
