package server;

/** The backend stand-in's advance bookings. */
public final class Bookings {
    private Bookings() {
    }

    static void register() {
    }

    /** Adds the account's booking fields to its state context (a confirmed booking, its ids). */
    static void decorate(Account account, com.google.gson.JsonObject context) {
    }
}
