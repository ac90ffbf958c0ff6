package server;

/** The backend stand-in's vouchers and the ledger. */
public final class Vouchers {
    private Vouchers() {
    }

    static void register() {
    }

    /** Applies the voucher given at sign-up to the new account. */
    static void onSignUp(Account account, String code) {
    }
}
