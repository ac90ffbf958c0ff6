package server;

import com.google.gson.JsonObject;

/** A ride of the backend stand-in, from the passenger's request to the feedback. */
public final class Job {
    public final int id;
    public final Account passenger;
    public volatile Account driver;
    /** The wire name of its state: created, accepted, collected, ... */
    public volatile String state = "created";
    /** Places in the form the app reads (hyphenated address keys, with address.location). */
    public volatile JsonObject origin, pickup, destination;
    public volatile String vehicleClass;
    public volatile String tip;
    public volatile String instructions;
    public volatile Integer rateCardId;
    public volatile JsonObject paymentMethod;
    public volatile boolean hailAndPay;
    /** The fixes the driver's app couldn't send on the way, as its delivery brought them. */
    public volatile com.google.gson.JsonArray missingLocations;
    /** Over for the passenger: no longer in their context. */
    public volatile boolean closed;
    /** Dispatch rounds run while it waits for a driver: one a poll of its passenger. */
    public volatile int dispatchRounds;
    /** The passenger's SOS call, and their vote once the trip is over. */
    public volatile boolean sos;
    public volatile JsonObject feedback;
    /** More context fields for the passenger as the trip goes on (driver's ETA, fare breakdown ...). */
    public final JsonObject extra = new JsonObject();

    Job(int id, Account passenger) {
        this.id = id;
        this.passenger = passenger;
    }
}
