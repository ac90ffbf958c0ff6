/*
 * Covers the driver-search screen in two ways. The first test uses the shared Trip helpers against
 * the test server. It requests a taxi, lets six seconds pass and checks the animation canvas,
 * progress bar and status text. It then cancels and follows the screen to the timeout fragment,
 * while the server records the job as cancelled. The second test builds HomeActivity directly over
 * a FakeNetwork and pushes the CREATED state. It runs the main looper past the short flag-all wait
 * and looks for the cancel among requests sent after the pending screen appeared.
 */
package com.pelverio.goCatch.pending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.custom.viewgroup.EcholocationView;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.pendingtimeout.PendingTimeoutFragment;
import com.pelverio.goCatch.services.JobEventHandler;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;
import com.pelverio.goCatch.services.http.support.FakeNetwork;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Trip;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Jobs;

@RunWith(RobolectricTestRunner.class)
public class PendingFragmentTest {

    @After
    public void tearDown() {
        Trip.end();
    }

    /** While a driver is sought the pulses and the progress run; cancel withdraws the job. */
    @Test
    public void findingADriverShowsTheSearchAndCancelWithdrawsTheJob() throws Exception {
        HomeActivity home = Trip.home();
        String jobId = Trip.request(home, R.id.vehicle_option_taxi, null);
        assertTrue(Trip.screen(home) instanceof PendingFragment);

        // The progress is only required to be above 5000 after 6000 ms, which leaves slack for
        // when the bar started.
        Trip.pass(6000);
        ViewGroup canvas = home.findViewById(R.id.animation_canvas);
        // Seven children on the canvas, the pulse view last at index 6.
        assertEquals(7, canvas.getChildCount());
        assertTrue(canvas.getChildAt(6) instanceof EcholocationView);
        assertTrue(((ProgressBar) home.findViewById(R.id.job_search_progress)).getProgress() > 5000);
        assertEquals("Contacting drivers near you…", ((TextView) home.findViewById(R.id.dynamic_text)).getText().toString());

        home.findViewById(R.id.cancel_button).performClick();
        // The waiting text changes on the click itself, before the server has answered.
        assertEquals("Cancelling...", ((TextView) home.findViewById(R.id.please_wait_text)).getText().toString());
        Trip.answered();
        assertEquals("cancelled", Jobs.byId(Integer.parseInt(jobId)).state);
        // Once the screen leaves PendingFragment, the fragment that replaces it is the timeout
        // screen.
        assertTrue(Trip.until(home, f -> !(f instanceof PendingFragment)) instanceof PendingTimeoutFragment);
    }

    /** A search nobody answers is cancelled once the flag-all wait runs out, as the X button does. */
    @Test
    public void unansweredSearchIsCancelledAfterTheFlagAllWait() throws Exception {
        // the search animations run for minutes; with a zero scale they end as they start
        ValueAnimator.setDurationScale(0f);
        // The fake network records every request the app sends, which is what this test checks.
        final FakeNetwork net = FakeNetwork.install();
        Settings.getInstance().updateUserData(new JSONObject().put("sessionId", "s1").put("accountId", "7"));
        Settings.getInstance().setSmsVerified(true);
        // An event handler with empty callbacks; the test inspects the requests themselves, not
        // the replies.
        JobEventHandler.create(new GoCatchApi.Delegate() {
            @Override
            public void onSuccess(BaseRequest request, HttpResponse response) {
            }

            @Override
            public void onFailure(BaseRequest request, HttpResponse response) {
            }
        });
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Running the main looper lets the activity's posted start-up work finish before the state
        // change.
        shadowOf(Looper.getMainLooper()).idle();

        activity.onRideStateChanged(JobStatus.CREATED);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pending = activity.getSupportFragmentManager().findFragmentById(R.id.activeFragment);
        assertTrue(pending instanceof PendingFragment);
        // Requests sent so far are counted, so the cancel is looked for only among later ones.
        final int sent = net.requests.size();

        // Advancing the looper 1000 ms past the short flag-all wait lets the timeout that cancels
        // the search fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Settings.getInstance().getShortFlagAllWait() + 1000));

        assertEquals("Cancelling...", ((TextView) activity.findViewById(R.id.please_wait_text)).getText().toString());
        assertTrue(activity.bookingPending);
        // The cancel is a PUT whose path ends in /cancelled; App.await gives the request thread
        // time to send it.
        App.await(() -> net.requests.subList(sent, net.requests.size()).stream()
                .anyMatch(r -> "PUT".equals(r.method()) && r.url().encodedPath().endsWith("/cancelled")));
    }
}
