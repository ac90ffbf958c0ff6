/*
 * Receives each readiness check's outcome from GooglePayClient. API errors also arrive as not
 * ready.
 */
package com.pelverio.goCatch.payment.googlepay;

public interface GooglePayListener {
    void onGooglePayReady();
    void onGooglePayNotReady();
}
