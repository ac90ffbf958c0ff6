/*
 * Builds ShopItem objects from offer JSON: parse copies each key that is present onto a new item,
 * and parseList runs parse over a JSON array.
 */
package com.pelverio.goCatch.rewards.parsers;

import java.util.ArrayList;
import java.util.List;

import com.pelverio.goCatch.rewards.model.ShopItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class BenefitParser {

  /**
   * Each key is checked with isNull first, so absent or null keys keep the defaults; for example,
   * {"title":"Spa","price":250} gives title Spa, price 250.0, id 0 and null strings elsewhere.
   */
  public static  ShopItem parse(JSONObject json) {

    ShopItem decription = new ShopItem();

    if (!json.isNull("image-url")) {
      decription.setImageUrl(json.optString("image-url"));
    }

    if (!json.isNull("full-description")) {
      decription.setFullDescription(json.optString("full-description"));
    }

    if (!json.isNull("short-description")) {
      decription.setShortDescription(json.optString("short-description"));
    }

    if (!json.isNull("price")) {
      decription.setPrice(json.optDouble("price"));
    }

    if (!json.isNull("hint")) {
      decription.setHint(json.optString("hint"));
    }

    if (!json.isNull("title")) {
      decription.setTitle(json.optString("title"));
    }

    if (!json.isNull("id")) {
      decription.setId(json.optLong("id"));
    }

    if (!json.isNull("legal")) {
      decription.setLegal(json.optString("legal"));
    }

    return decription;
  }

  /**
   * Elements that are JSON null are skipped, so an array of five entries with one null gives a
   * list of four, kept in array order.
   */
  public static List<ShopItem> parseList(JSONArray benefitList) {

    List<ShopItem> benefitList1 = new ArrayList<>();

    for (int i = 0; i < benefitList.length(); i++) {
      if (!benefitList.isNull(i)) {
        ShopItem benefit2 = BenefitParser.parse(benefitList.optJSONObject(i));
        if (benefit2 != null) {
          benefitList1.add(benefit2);
        }
      }
    }

    return benefitList1;
  }
}
