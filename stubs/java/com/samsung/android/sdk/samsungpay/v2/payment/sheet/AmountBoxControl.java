package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

/**
 * Stand-in for the Samsung Pay SDK's amount control (billing service, not served): items and
 * the total.
 */
public class AmountBoxControl extends SheetControl {

    private final String controlId;
    private final String currencyCode;
    private double amountTotal;

    public AmountBoxControl(String controlId, String currencyCode) {
        this.controlId = controlId;
        this.currencyCode = currencyCode;
    }

    public void addItem(String id, String title, double price, String extraPrice) {
    }

    public void setAmountTotal(double amount, String format) {
        this.amountTotal = amount;
    }

    public double getAmountTotal() {
        return amountTotal;
    }
}
