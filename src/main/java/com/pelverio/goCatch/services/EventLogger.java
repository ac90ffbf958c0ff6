package com.pelverio.goCatch.services;

/**
 * Another name of Analytics2, under which some screens log their events.
 */
public class EventLogger extends Analytics2 {

    private EventLogger() {
    }
}
