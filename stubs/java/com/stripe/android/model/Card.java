package com.stripe.android.model;

import java.util.Calendar;

/**
 * Stand-in for Stripe's card model (Stripe is a billing service, not served here): the card data
 * the app enters, and the brand and last four digits worked out from the number.
 */
public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;
    private String name;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    /** Number of 12-19 digits, month 1-12, expiry not past, CVC of 3-4 digits. */
    public boolean validateCard() {
        if (number == null || !number.matches("\\d{12,19}")) return false;
        if (cvc == null || !cvc.matches("\\d{3,4}")) return false;
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) return false;
        int year = expYear < 100 ? 2000 + expYear : expYear;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return year > thisYear || (year == thisYear && expMonth >= now.get(Calendar.MONTH) + 1);
    }

    public String getLast4() {
        return number == null || number.length() < 4 ? null : number.substring(number.length() - 4);
    }

    public String getBrand() {
        if (number == null) return "Unknown";
        if (number.startsWith("34") || number.startsWith("37")) return "American Express";
        if (number.startsWith("30") || number.startsWith("36") || number.startsWith("38")) return "Diners Club";
        if (number.startsWith("35")) return "JCB";
        if (number.startsWith("6")) return "Discover";
        if (number.startsWith("5") || number.startsWith("2")) return "MasterCard";
        if (number.startsWith("4")) return "Visa";
        return "Unknown";
    }
}
