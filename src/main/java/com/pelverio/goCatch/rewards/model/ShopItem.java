/*
 * Holds one shop offer's texts, image address, hint, title, legal link, id and price, as
 * BenefitParser builds it from JSON. Four getters further down are extra names over these same
 * fields, so each screen can ask for what it shows. It is Parcelable, and the Parcel constructor
 * must read the fields in exactly the order writeToParcel writes them.
 */
package com.pelverio.goCatch.rewards.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShopItem implements Parcelable {

  private String imageUrl;
  private String fullDescription;
  private String shortDescription;
  private String hint;
  private String title;
  /**
   * Stays 0.0 when BenefitParser finds no price; getGoCoinPrice returns this same value.
   */
  private double price;
  /**
   * Stays 0 when the JSON has no id.
   */
  private long id;
  private String legal;

  public ShopItem() {

  }

  /**
   * The Parcel order is id, imageUrl, fullDescription, shortDescription, hint, title, price,
   * legal, which is not the declaration order. It must match writeToParcel, because the five
   * strings in a row would swap without any error if two of them were reordered.
   */
  protected ShopItem(Parcel in) {
    id = in.readLong();
    imageUrl = in.readString();
    fullDescription = in.readString();
    shortDescription = in.readString();
    hint = in.readString();
    title = in.readString();
    price = in.readDouble();
    legal = in.readString();
  }

  public static final Creator<ShopItem> CREATOR = new Creator<ShopItem>() {
    @Override
    public ShopItem createFromParcel(Parcel in) {
      return new ShopItem(in);
    }

    @Override
    public ShopItem[] newArray(int size) {
      return new ShopItem[size];
    }
  };

  public long getId() {
    return id;
  }

  public ShopItem setId(long id) {
    this.id = id;
    return this;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public ShopItem setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
    return this;
  }

  public String getFullDescription() {
    return fullDescription;
  }

  public ShopItem setFullDescription(String fullDescription) {
    this.fullDescription = fullDescription;
    return this;
  }

  public String getShortDescription() {
    return shortDescription;
  }

  public ShopItem setShortDescription(String shortDescription) {
    this.shortDescription = shortDescription;
    return this;
  }

  /** The shop listing's text: the short description. */
  public String getDescription() {
    return shortDescription;
  }

  /** The redeem screen's main text: the full description. */
  public String getMainDescription() {
    return fullDescription;
  }

  /** The price in GoCoins. */
  public double getGoCoinPrice() {
    return price;
  }

  /** The address of the offer's terms: the legal link. */
  public String getTermsUrl() {
    return legal;
  }

  public String getHint() {
    return hint;
  }

  public ShopItem setHint(String hint) {
    this.hint = hint;
    return this;
  }

  public String getTitle() {
    return title;
  }

  public ShopItem setTitle(String title) {
    this.title = title;
    return this;
  }

  public double getPrice() {
    return price;
  }

  public ShopItem setPrice(double price) {
    this.price = price;
    return this;
  }

  public String getLegal() {
    return legal;
  }

  public ShopItem setLegal(String legal) {
    this.legal = legal;
    return this;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeString(imageUrl);
    dest.writeString(fullDescription);
    dest.writeString(shortDescription);
    dest.writeString(hint);
    dest.writeString(title);
    dest.writeDouble(price);
    dest.writeString(legal);
  }
}
