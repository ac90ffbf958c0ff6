package com.pelverio.goCatch.services;

/**
 * Another name of Analytics2, under which some screens start analytics.
 */
public class AnalyticsClient extends Analytics2 {

    private AnalyticsClient() {
    }
}
