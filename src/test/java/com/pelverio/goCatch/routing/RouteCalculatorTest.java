/*
 * Runs RouteCalculator on the paused main looper and collects each RouteOverlay its listener
 * receives. One test routes between two fixed points and checks the end point and that the
 * overlay's bounds are exactly the box the two points span. The other checks that a failed
 * calculation delivers nothing and that clearing the listener before the looper runs drops a
 * computed route.
 */
package com.pelverio.goCatch.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.here.android.mpa.common.GeoBoundingBox;
import com.pelverio.goCatch.maps.RouteOverlay;
import com.pelverio.goCatch.model.GoCatchLatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Robolectric supplies the main looper that idle drains after each calculation.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteCalculatorTest {

    private static final GoCatchLatLng CENTRAL = new GoCatchLatLng(-33.882890, 151.206190);
    private static final GoCatchLatLng OPERA_HOUSE = new GoCatchLatLng(-33.856784, 151.215297);

    /**
     * Every overlay delivered to the listener; the list is new for each test.
     */
    private final List<RouteOverlay> routes = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void routeBetweenTwoPlacesEndsAtTheLastAndFramesBoth() {
        RouteCalculator calculator = new RouteCalculator();
        calculator.setListener(routes::add);

        calculator.calculateRoute(Arrays.asList(CENTRAL, OPERA_HOUSE));
        idle();

        assertEquals(1, routes.size());
        RouteOverlay route = routes.get(0);
        // The overlay's end point is the last waypoint in the list.
        assertEquals(OPERA_HOUSE, route.getEndPoint());
        GeoBoundingBox box = route.getBounds().getBounds();
        // Top-left takes the larger latitude and smaller longitude; -33.856784 is north of
        // -33.882890 and 151.206190 is west of 151.215297, so each corner mixes the two points,
        // and the 1e-9 tolerance allows no padding.
        assertEquals(OPERA_HOUSE.getLat(), box.getTopLeft().getLatitude(), 1e-9);
        assertEquals(CENTRAL.getLng(), box.getTopLeft().getLongitude(), 1e-9);
        assertEquals(CENTRAL.getLat(), box.getBottomRight().getLatitude(), 1e-9);
        assertEquals(OPERA_HOUSE.getLng(), box.getBottomRight().getLongitude(), 1e-9);
    }

    @Test
    public void failedOrUnwantedRoutesReachNoListener() {
        RouteCalculator calculator = new RouteCalculator();
        calculator.setListener(routes::add);

        // a single waypoint is a routing error: only logged
        calculator.calculateRoute(Collections.singletonList(CENTRAL));
        idle();
        assertTrue(routes.isEmpty());

        // The route is requested, then the listener is cleared before the looper runs, so the
        // finished result has no one to reach.
        calculator.calculateRoute(Arrays.asList(CENTRAL, OPERA_HOUSE));
        calculator.clearListener();
        idle();
        assertTrue(routes.isEmpty());
    }
}
