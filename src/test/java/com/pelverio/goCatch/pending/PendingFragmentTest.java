package com.pelverio.goCatch.pending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.services.JobEventHandler;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;
import com.pelverio.goCatch.services.http.support.FakeNetwork;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PendingFragmentTest {

    /** A search nobody answers is cancelled once the flag-all wait runs out, as the X button does. */
    @Test
    public void unansweredSearchIsCancelledAfterTheFlagAllWait() throws Exception {
        // the search animations run for minutes; with a zero scale they end as they start
        ValueAnimator.setDurationScale(0f);
        final FakeNetwork net = FakeNetwork.install();
        Settings.getInstance().updateUserData(new JSONObject().put("sessionId", "s1").put("accountId", "7"));
        Settings.getInstance().setSmsVerified(true);
        JobEventHandler.create(new GoCatchApi.Delegate() {
            @Override
            public void onSuccess(BaseRequest request, HttpResponse response) {
            }

            @Override
            public void onFailure(BaseRequest request, HttpResponse response) {
            }
        });
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.onRideStateChanged(JobStatus.CREATED);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pending = activity.getSupportFragmentManager().findFragmentById(R.id.activeFragment);
        assertTrue(pending instanceof PendingFragment);
        final int sent = net.requests.size();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Settings.getInstance().getShortFlagAllWait() + 1000));

        assertEquals("Cancelling...", ((TextView) activity.findViewById(R.id.please_wait_text)).getText().toString());
        assertTrue(activity.bookingPending);
        FakeNetwork.await(() -> net.requests.subList(sent, net.requests.size()).stream()
                .anyMatch(r -> "PUT".equals(r.method()) && r.url().encodedPath().endsWith("/cancelled")));
    }
}
