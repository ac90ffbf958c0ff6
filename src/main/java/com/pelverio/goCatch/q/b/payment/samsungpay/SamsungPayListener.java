package com.pelverio.goCatch.q.b.payment.samsungpay;

/**
 * Receives Samsung Pay status outcomes, and the payment reference after a successful sheet.
 */
public interface SamsungPayListener {
    void onPaymentReference(String reference);

    void onSamsungPayReady();
    void onSamsungPayNotReady();
}
