package server;

/** The backend stand-in's membership, points, coins, the shop and purchases. */
public final class Rewards {
    private Rewards() {
    }

    static void register() {
    }
}
