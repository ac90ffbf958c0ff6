/*
 * Receives Samsung Pay status outcomes from SamsungPayClient, and the reference of a successful
 * payment.
 */
package com.pelverio.goCatch.payment.samsungpay;

public interface SamsungPayListener {
    void onPaymentReference(String reference);

    void onSamsungPayReady();
    void onSamsungPayNotReady();
}
