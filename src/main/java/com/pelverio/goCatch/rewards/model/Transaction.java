package com.pelverio.goCatch.rewards.model;

import org.threeten.bp.LocalDateTime;

/**
 * Not Parcelable, unlike Tier or ShopItem. Setters other than setComment return this for chaining.
 */
public class Transaction {
  private long id;
  private double value;
  private LocalDateTime datetime;
  private String comment;

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  /** The confirmation shown once this transaction's receipt has been emailed. */
  public String getEmailSentMessage() {
    if (comment == null || comment.isEmpty()) {
      return "Your receipt has been sent to your email address.";
    }
    return "Your receipt for " + comment + " has been sent to your email address.";
  }

  public double getValue() {
    return value;
  }

  public Transaction setValue(double value) {
    this.value = value;
    return this;
  }

  public LocalDateTime getDateTime() {
    return datetime;
  }

  public Transaction setDateTime(LocalDateTime datetime) {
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
