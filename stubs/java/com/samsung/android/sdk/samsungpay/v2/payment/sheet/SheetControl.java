package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

/**
 * Stand-in for the Samsung Pay SDK's custom-sheet control (billing service, not served).
 */
public abstract class SheetControl {
}
