/*
 * Holds a Tier level and an ordered list of Benefit objects. MembershipParser fills it from JSON,
 * and AccountParser builds one with a nonMember tier when the JSON has none. It is Parcelable,
 * writing benefits before level and reading them back in the same order.
 */
package com.pelverio.goCatch.rewards.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Membership implements Parcelable {

  private Tier level;
  /**
   * Initialized here so the Parcel constructor already has a list for readTypedList to fill.
   * getBenefits hands out this same list, so changes callers make to it show up in the membership.
   */
  private List<Benefit> benefits = new ArrayList<>();

  public Membership() {
  }

  protected Membership(Parcel in) {
    in.readTypedList(benefits, Benefit.CREATOR);
    level = in.readParcelable(Tier.class.getClassLoader());
  }

  public static final Creator<Membership> CREATOR = new Creator<Membership>() {
    @Override
    public Membership createFromParcel(Parcel in) {
      return new Membership(in);
    }

    @Override
    public Membership[] newArray(int size) {
      return new Membership[size];
    }
  };

  public Tier getLevel() {
    return level;
  }

  public Membership setLevel(Tier level) {
    this.level = level;
    return this;
  }

  public List<Benefit> getBenefits() {
    return benefits;
  }

  public void addBenefit(Benefit program) {
    benefits.add(program);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(benefits);
    dest.writeParcelable(level, flags);
  }
}
