/*
 * Creates a StateNotifier over a fake network with three queued answers, and a listener that
 * records each state with its changed flag. The first poll needs no clock move; each later one
 * follows 3 s of main-looper time.
 */
package com.pelverio.goCatch.services;

import android.os.Looper;

import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.services.http.support.FakeNetwork;
import com.pelverio.goCatch.support.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The poll loop: a repeated state is heard as unchanged, a 401 logs the app out. */
@RunWith(RobolectricTestRunner.class)
public class StateNotifierTest {

    @Test
    public void aRepeatedStateIsUnchangedAndA401LogsOut() throws Exception {
        FakeNetwork net = FakeNetwork.install();
        // The answers are used in order: two identical created states, then a 401.
        net.answer(200, "{\"state\":\"created\",\"id\":42}")
           .answer(200, "{\"state\":\"created\",\"id\":42}")
           .answer(401, "");
        final List<String> heard = new ArrayList<>();
        StateNotifier notifier = new StateNotifier();
        notifier.setListener((state, changed) -> heard.add(state + " " + changed));

        // The first poll runs without moving the clock, and the new CREATED state is heard as
        // changed.
        App.await(() -> heard.size() == 1);
        for (int polls = 2; polls <= 3; polls++) {
            // Each 3000 ms step of looper time leads to the next poll and one more entry.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            final int n = polls;
            App.await(() -> heard.size() == n);
        }
        notifier.release();

        assertEquals("[CREATED true, CREATED false, LOGGED_OUT true]", heard.toString());
        // currentState is static, so it keeps LOGGED_OUT after the notifier is released.
        assertEquals(JobStatus.LOGGED_OUT, StateNotifier.currentState);
    }
}
