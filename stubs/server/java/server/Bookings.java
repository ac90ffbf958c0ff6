package server;

/** The backend stand-in's advance bookings. */
public final class Bookings {
    private Bookings() {
    }

    static void register() {
    }
}
