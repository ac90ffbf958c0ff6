package com.pelverio.goCatch.services;

import android.os.Looper;

import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.services.http.support.FakeNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The poll loop: each answer moves the app's state, a 401 logs it out. */
@RunWith(RobolectricTestRunner.class)
public class StateNotifierTest {

    @Test
    public void pollAnswersMoveTheState() throws Exception {
        FakeNetwork net = FakeNetwork.install();
        net.answer(200, "{\"state\":\"created\",\"id\":42}")
           .answer(200, "{\"state\":\"created\",\"id\":42}")
           .answer(401, "");
        final List<String> heard = new ArrayList<>();
        StateNotifier notifier = new StateNotifier();
        notifier.setListener((state, changed) -> heard.add(state + " " + changed));

        FakeNetwork.await(() -> heard.size() == 1);
        for (int polls = 2; polls <= 3; polls++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            final int n = polls;
            FakeNetwork.await(() -> heard.size() == n);
        }
        notifier.release();

        assertEquals("/api/v2/taxis", net.requests.get(0).url().encodedPath());
        assertEquals("/api/v2/jobs/42/created", net.requests.get(1).url().encodedPath());
        assertEquals("[CREATED true, CREATED false, LOGGED_OUT true]", heard.toString());
        assertEquals(JobStatus.LOGGED_OUT, StateNotifier.currentState);
    }
}
