/*
 * Describes a membership level: a name, a MembershipLevel type, a validity end date and a price
 * kept as text. TierParser builds it from JSON, and AccountParser creates a nonMember one when
 * membership is absent. getMembershipLevel and getType return the same field, as do getEndDate and
 * getValidDate. It is Parcelable, and the two object fields go through Java serialization.
 */
package com.pelverio.goCatch.rewards.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelverio.goCatch.types.MembershipLevel;

import org.threeten.bp.LocalDateTime;

public class Tier implements Parcelable {
  private String name;
  private MembershipLevel type;
  private LocalDateTime validDate;
  /**
   * Kept as a String, so TierParser stores whatever text the JSON gives; a number 9.99 arrives as
   * "9.99".
   */
  private String price;

  public Tier() {

  }

  /**
   * Must mirror writeToParcel's order (name, type, validDate, price); a mismatch would hand the
   * casts the wrong object.
   */
  protected Tier(Parcel in) {
    name = in.readString();
    type = (MembershipLevel) in.readSerializable();
    validDate = (LocalDateTime) in.readSerializable();
    price = in.readString();
  }

  public static final Creator<Tier> CREATOR = new Creator<Tier>() {
    @Override
    public Tier createFromParcel(Parcel in) {
      return new Tier(in);
    }

    @Override
    public Tier[] newArray(int size) {
      return new Tier[size];
    }
  };

  public Tier setName(String name) {
    this.name = name;
    return this;
  }

  /** The text the membership choice and sign-up pages show for the level: its price. */
  public String getTitle() {
    return price;
  }

  public MembershipLevel getMembershipLevel() {
    return type;
  }

  public LocalDateTime getEndDate() {
    return validDate;
  }

  public MembershipLevel getType() {
    return type;
  }

  public Tier setType(MembershipLevel type) {
    this.type = type;
    return this;
  }

  public LocalDateTime getValidDate() {
    return validDate;
  }

  public Tier setValidDate(LocalDateTime validDate) {
    this.validDate = validDate;
    return this;
  }

  public String getPrice() {
    return price;
  }

  public Tier setPrice(String price) {
    this.price = price;
    return this;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeSerializable(type);
    dest.writeSerializable(validDate);
    dest.writeString(price);
  }
}
