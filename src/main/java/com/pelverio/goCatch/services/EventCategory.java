/*
 * Payment and outcome categories whose toString gives the label stored by
 * AnalyticsParams.categoryParams, so AndroidPay is stored as android_pay.
 */
package com.pelverio.goCatch.services;

public enum EventCategory {
    Success("Successful"),
    Failure("Failure"),
    PayPal("paypal"),
    Cash("cash"),
    CreditCard("credit card"),
    AndroidPay("android_pay");

    private String label;

    EventCategory(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
