package com.pelverio.goCatch.q.b.payment.googlepay;

/**
 * Receives the outcome of checkReadyToPay; one of these methods fires for each check.
 */
public interface GooglePayListener {
    void onGooglePayReady();
    void onGooglePayNotReady();
}
