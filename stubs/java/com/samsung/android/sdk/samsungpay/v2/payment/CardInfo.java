package com.samsung.android.sdk.samsungpay.v2.payment;

/**
 * Stand-in for the Samsung Pay SDK's selected-card description (billing service, not served).
 */
public class CardInfo {
}
