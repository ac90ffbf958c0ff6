/*
 * Checks ActivityTracker's delayed background report with the main looper's clock driven by hand.
 * The static singleton is cleared by reflection first, so the tracker is new. A listener records
 * each callback's name. Setting and clearing the current activity, then advancing the looper by
 * set amounts, shows that a gap of 1000 ms produces no background report and no second foreground
 * report. A gap of 1500 ms does produce the background report.
 */
package com.pelverio.goCatch.services;

import android.app.Activity;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Foreground and background: going to the background is told only after 1.5 s without an activity. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    @Test
    public void backgroundIsToldOnlyAfterNoActivityFor1500ms() throws Exception {
        // Clears the private static instance field so the getInstance call below does not return a
        // tracker left by an earlier test.
        Field instance = ActivityTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        final List<String> heard = new ArrayList<>();
        ActivityTracker tracker = ActivityTracker.getInstance();
        tracker.addListener(new ActivityTracker.ForegroundListener() {
            @Override
            public void onForeground() {
                heard.add("foreground");
            }

            @Override
            public void onBackground() {
                heard.add("background");
            }
        });
        // The activity is only built, not created; the tracker just needs a non-null reference.
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        tracker.setCurrentActivity(activity);
        // Clearing the activity starts the wait; after 1000 ms, less than 1500, the activity
        // returns, and neither a background nor a second foreground report is heard.
        tracker.setCurrentActivity(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        tracker.setCurrentActivity(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("[foreground]", heard.toString());

        tracker.setCurrentActivity(null);
        // Now the full 1500 ms pass with no activity, so background is reported and the tracker
        // leaves the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("[foreground, background]", heard.toString());
        assertFalse(tracker.isInForeground());
    }
}
