/*
 * Holds a price either as a single amount or as a min-max range. The setters return the same
 * instance so calls can be chained, and toString chooses which form to show.
 */
package com.pelverio.goCatch.price;

import java.util.Locale;

public class PriceRange {
    private int minPrice;
    private int maxPrice;
    private int price;

    public PriceRange(){
    }

    public int getMinPrice() {
        return minPrice;
    }

    public PriceRange setMinPrice(int minPrice) {
        this.minPrice = minPrice;
        return this;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public PriceRange setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
        return this;
    }

    public int getPrice() {
        return price;
    }

    public PriceRange setPrice(int price) {
        this.price = price;
        return this;
    }

    public String toString() {
        // A zero in either bound means there is no range. For example, min 10, max 0 and price 12
        // give "$12", while min 10 and max 20 give "$10-20".
        if (maxPrice == 0 || minPrice == 0) {
            return String.format(Locale.ENGLISH, "$%d", price);
        } else {
            return String.format(Locale.ENGLISH, "$%d-%d", minPrice, maxPrice);
        }
    }
}
