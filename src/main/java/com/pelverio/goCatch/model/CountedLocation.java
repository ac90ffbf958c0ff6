package com.pelverio.goCatch.model;

import java.util.Comparator;

/**
 * A place the user went to, with how often and when last. Stored as JSON through Gson, so it keeps
 * plain fields. The natural order is by count.
 */
public class CountedLocation implements Comparable<CountedLocation> {

    private GoCatchPlace location;
    private int count;
    private long timestamp;

    public CountedLocation(GoCatchPlace location, int count, long timestamp) {
        this.location = location;
        this.count = count;
        this.timestamp = timestamp;
    }

    public GoCatchPlace getLocation() {
        return location;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int compareTo(CountedLocation other) {
        return Integer.compare(count, other.count);
    }

    /**
     * Orders by the time of the last visit, oldest first.
     */
    public static class CountedLocationTimestampComparator implements Comparator<CountedLocation> {
        @Override
        public int compare(CountedLocation a, CountedLocation b) {
            return Long.compare(a.timestamp, b.timestamp);
        }
    }
}
