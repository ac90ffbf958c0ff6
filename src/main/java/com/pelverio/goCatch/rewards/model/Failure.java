/*
 * Error text plus an optional Balance, filled by FailureParser from the error and details keys;
 * both stay null when those keys are absent.
 */
package com.pelverio.goCatch.rewards.model;

public class Failure {
  private String error;
  private Balance balance;

  public String getError() {
    return error;
  }

  public Failure setError(String error) {
    this.error = error;
    return this;
  }

  public Balance getBalance() {
    return balance;
  }

  public Failure setBalance(Balance balance) {
    this.balance = balance;
    return this;
  }
}
