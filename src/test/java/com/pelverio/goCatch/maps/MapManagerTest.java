/*
 * Tests MapManager against a SupportMapFragment added to a bare FragmentActivity. setUp builds
 * both, plus a manager whose ready listener counts its calls. Markers and coordinate conversion
 * work only after init, and idle advances the main looper 100 ms so the ready and transform
 * callbacks run. The second test attaches the transform listener twice and checks that one
 * setCenter gives one start and one end. It also checks that after release, a move reaches the
 * callback no more.
 */
package com.pelverio.goCatch.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.SupportMapFragment;
import com.pelverio.goCatch.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapManagerTest {

    private FragmentActivity activity;
    private SupportMapFragment mapFragment;
    private MapManager manager;
    /**
     * Counts ready-listener calls; one init followed by idle makes it 1.
     */
    private int readyCalls;
    /**
     * Counts onTransformStarted calls from the callback.
     */
    private int transformStarts;
    /**
     * Counts onTransformEnded calls from the callback.
     */
    private int transformEnds;

    private static void idle() {
        // a move ends with the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mapFragment = new SupportMapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mapFragment).commitNow();
        manager = new MapManager().setReadyListener(() -> readyCalls++);
    }

    @Test
    public void markersGetTheirIconAndZIndexOnceTheMapIsReady() {
        MarkerOptions options = new MarkerOptions()
                .setIconResource(R.drawable.taxi_pin)
                .setZIndex(5)
                .setCoordinate(-33.8568, 151.2153);
        // Before init, addMarker and pixelToGeo both return null.
        assertNull(manager.addMarker(options));
        assertNull(manager.pixelToGeo(1, 1));

        manager.init(activity, mapFragment);
        idle();
        assertEquals(1, readyCalls);

        // After the ready call, the same options give a marker carrying the icon, the z-index and
        // the latitude.
        MapMarker marker = manager.addMarker(options).getMarker();
        assertEquals(R.drawable.taxi_pin, marker.getIcon().getImageResource());
        assertEquals(5, marker.getZIndex());
        assertEquals(-33.8568, marker.getCoordinate().getLatitude(), 0);
    }

    @Test
    public void mapMovesReachTheTransformCallbackOnceUntilReleased() {
        manager.init(activity, mapFragment);
        idle();
        manager.attachTransformListener();
        // The second attach must not double the callbacks: one move still counts once.
        manager.attachTransformListener();
        manager.setTransformCallback(new MapTransformListener.TransformCallback() {
            @Override
            public void onTransformStarted() {
                transformStarts++;
            }

            @Override
            public void onTransformEnded() {
                transformEnds++;
            }
        });

        manager.setCenter(-33.8568, 151.2153);
        // The start is counted during setCenter itself, while the end needs the idle.
        assertEquals(1, transformStarts);
        idle();
        assertEquals(1, transformEnds);

        // After release, an animated move changes neither count.
        manager.release();
        manager.setCenterAnimated(-33.8908, 151.2743);
        idle();
        assertEquals(1, transformStarts);
        assertEquals(1, transformEnds);
    }
}
