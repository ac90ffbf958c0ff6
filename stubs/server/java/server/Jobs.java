package server;

/** The backend stand-in's jobs: creation, the state polls, the driver's calls and feedback. */
public final class Jobs {
    private Jobs() {
    }

    static void register() {
    }
}
