/*
 * Tests the shared LocationBuffer: saveIfNeeded stores a fix only while the trip has an id and is
 * collected or in error, and loadAll returns fixes sorted by time. It also covers save, delete and
 * clearAll, and the static interval filter. setUp empties the buffer first, because its contents
 * outlive each test.
 */
package com.pelverio.goCatch.services;

import android.location.Location;

import com.pelverio.goCatch.model.ElapsedLocation;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.TripContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The offline buffer of fixes taken while a trip's updates can't reach the server. */
@RunWith(RobolectricTestRunner.class)
public class LocationBufferTest {
    private final LocationBuffer buffer = LocationBuffer.getInstance();

    @Before
    public void setUp() {
        // The buffer is a singleton, so fixes saved by an earlier test would otherwise show up in
        // loadAll.
        buffer.clearAll();
    }

    @Test
    public void buffersOnlyDuringACollectedOrFailedTripAndLoadsInTimeOrder() throws Exception {
        TripContext.getInstance().update(new JSONObject("{\"id\":\"42\"}"));
        StateNotifier.currentState = JobStatus.COLLECTED;
        buffer.saveIfNeeded(at(300));
        buffer.saveIfNeeded(at(100));
        StateNotifier.currentState = JobStatus.ERROR;
        buffer.saveIfNeeded(at(200));
        StateNotifier.currentState = JobStatus.ACCEPTED;
        // In ACCEPTED state nothing is buffered, so 400 is missing from the result.
        buffer.saveIfNeeded(at(400));
        StateNotifier.currentState = JobStatus.COLLECTED;
        // Removing the id stops buffering even in COLLECTED state, so 500 is not saved.
        TripContext.getInstance().update(new JSONObject());
        buffer.saveIfNeeded(at(500));

        // Fixes saved as 300, 100, 200 come back sorted as 100, 200, 300.
        assertEquals(Arrays.asList(100L, 200L, 300L), times(buffer.loadAll()));
    }

    @Test
    public void deleteRemovesEveryFixOfThatTimeAndClearAllEmpties() {
        buffer.save(at(100));
        buffer.save(at(200));
        // Two fixes share time 200, and the single delete below removes both.
        buffer.save(at(200));
        buffer.delete(at(200));
        assertEquals(Arrays.asList(100L), times(buffer.loadAll()));

        buffer.clearAll();
        assertEquals(0, buffer.loadAll().size());
    }

    @Test
    public void filterKeepsTheFirstAndEachFixMoreThanTheIntervalAfterTheLastKept() {
        List<ElapsedLocation> all = Arrays.asList(at(0), at(5), at(12), at(14), at(22), at(33));
        // Traced: 0 is kept; 5 is 5 after 0, not more than 10; 12 is 12 after 0, kept; 14 is 2
        // after 12; 22 is exactly 10 after 12 and is dropped; 33 is 21 after 12, kept.
        assertEquals(Arrays.asList(0L, 12L, 33L), times(LocationBuffer.filterByInterval(all, 10)));
    }

    /**
     * Every fix has the same place; only its time differs, and the tests compare by time alone.
     */
    private static ElapsedLocation at(long time) {
        Location location = new Location("gps");
        location.setLatitude(-33.87);
        location.setLongitude(151.21);
        location.setTime(time);
        return ElapsedLocation.wrap(location);
    }

    private static List<Long> times(List<ElapsedLocation> locations) {
        List<Long> times = new ArrayList<>();
        for (Location location : locations) times.add(location.getTime());
        return times;
    }
}
