/* Stand-in for Google Pay's constants (Google Pay is a billing service; the wallet API is not served). */
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;
}
