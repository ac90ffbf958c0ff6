package server;

/** The backend stand-in's drivers' background location updates. */
public final class Drivers {
    private Drivers() {
    }

    static void register() {
    }
}
