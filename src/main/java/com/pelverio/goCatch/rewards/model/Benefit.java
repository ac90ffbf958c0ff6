package com.pelverio.goCatch.rewards.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A membership program's benefit, built by ProgramParser. The id is the benefit's type code
 * (BenefitType.fromCode); the full description is the detail text, absent for benefits that have
 * no detail screen.
 */
public class Benefit implements Parcelable {

  private int id;
  private String name;
  private String description;
  private String fullDescription;

  public Benefit() {

  }

  /**
   * Reads fields in the order writeToParcel writes them: id, name, description, fullDescription.
   */
  protected Benefit(Parcel in) {
    id = in.readInt();
    name = in.readString();
    description = in.readString();
    fullDescription = in.readString();
  }

  public static final Creator<Benefit> CREATOR = new Creator<Benefit>() {
    @Override
    public Benefit createFromParcel(Parcel in) {
      return new Benefit(in);
    }

    @Override
    public Benefit[] newArray(int size) {
      return new Benefit[size];
    }
  };

  public Benefit setId(int id) {
    this.id = id;
    return this;
  }

  public int getTypeCode() {
    return id;
  }

  public String getName() {
    return name;
  }

  public Benefit setName(String name) {
    this.name = name;
    return this;
  }

  public String getTitle() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public Benefit setDescription(String description) {
    this.description = description;
    return this;
  }

  public String getSummary() {
    return description;
  }

  public String getDetails() {
    return fullDescription;
  }

  public Benefit setFullDescription(String fullDescription) {
    this.fullDescription = fullDescription;
    return this;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(name);
    dest.writeString(description);
    dest.writeString(fullDescription);
  }
}
