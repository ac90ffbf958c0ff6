/*
 * Carries three doubles read from the response keys balance, price and new-balance: BalanceParser
 * fills them, and FailureParser attaches the result to a Failure. It implements Parcelable so it
 * can be passed through a Parcel, and the Parcel constructor and writeToParcel must handle the
 * fields in the same order.
 */
package com.pelverio.goCatch.rewards.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Balance implements Parcelable {
  private double balance;
  private double price;
  private double newBalance;

  /**
   * Fields start at 0.0, and BalanceParser leaves any key it finds missing or null at that value.
   */
  public Balance() {

  }

  /**
   * Reads in writeToParcel's order: balance, price, newBalance. All three are doubles, so
   * reordering either side would swap the values without any error.
   */
  protected Balance(Parcel in) {
    balance = in.readDouble();
    price = in.readDouble();
    newBalance = in.readDouble();
  }

  public static final Creator<Balance> CREATOR = new Creator<Balance>() {
    @Override
    public Balance createFromParcel(Parcel in) {
      return new Balance(in);
    }

    @Override
    public Balance[] newArray(int size) {
      return new Balance[size];
    }
  };

  public double getBalance() {
    return balance;
  }

  public Balance setBalance(double balance) {
    this.balance = balance;
    return this;
  }

  public double getPrice() {
    return price;
  }

  public Balance setPrice(double price) {
    this.price = price;
    return this;
  }

  /** The amount taken off the balance: the price. */
  public double getDeduction() {
    return price;
  }

  public double getNewBalance() {
    return newBalance;
  }

  public Balance setNewBalance(double newBalance) {
    this.newBalance = newBalance;
    return this;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeDouble(balance);
    dest.writeDouble(price);
    dest.writeDouble(newBalance);
  }
}
