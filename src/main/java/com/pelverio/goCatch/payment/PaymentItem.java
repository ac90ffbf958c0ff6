/*
 * Holds one item's description and its price in whole cents, with setters that can be chained and
 * a dollar form of the price.
 */
package com.pelverio.goCatch.payment;

public class PaymentItem {
    private String description;
    private long priceCents;

    public String getDescription() {
        return description;
    }

    public PaymentItem setDescription(String description) {
        this.description = description;
        return this;
    }

    public long getPriceCents() {
        return priceCents;
    }

    public PaymentItem setPriceCents(long priceCents) {
        this.priceCents = priceCents;
        return this;
    }

    public double getPriceInDollars()
    {
        // Dividing by 100.0 gives a double, so 1999 cents becomes 19.99 and not 19.
        return priceCents/100.0;
    }
}
