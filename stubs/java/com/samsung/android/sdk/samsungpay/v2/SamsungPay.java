package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Samsung Pay SDK's status client (Samsung Pay is a billing service, not served).
 * It answers unpaid: the status is SPAY_NOT_READY unless a test's own call to
 * {@link #setStatus(int)} says otherwise.
 */
public class SamsungPay extends SpaySdk {

    private static int status = SPAY_NOT_READY;

    public SamsungPay(Context context, PartnerInfo partnerInfo) {
    }

    /** For tests only: the status this device reports. */
    public static void setStatus(int value) {
        status = value;
    }

    public static int getStatus() {
        return status;
    }

    public void getSamsungPayStatus(StatusListener listener) {
        listener.onSuccess(status, new Bundle());
    }
}
