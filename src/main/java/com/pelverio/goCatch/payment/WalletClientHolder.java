/*
 * Holds one process-wide PaymentsClient slot for Google Pay, with the wallet environment fixed
 * from the development flag. release clears the slot and drops the instance.
 */
package com.pelverio.goCatch.payment;

import com.pelverio.goCatch.AppEnvironment;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.WalletConstants;

public class WalletClientHolder {

    private static WalletClientHolder instance;
    private static final int mode = AppEnvironment.isDevelopment()?
            WalletConstants.ENVIRONMENT_TEST:
            WalletConstants.ENVIRONMENT_PRODUCTION;

    private PaymentsClient client;

    public static void release() {
        if (instance == null) return;

        instance.clearClient();
        instance = null;
    }

    public void clearClient() {
        client = null;
    }
}
