package com.pelverio.goCatch.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.services.http.support.FakeNetwork;
import com.here.android.mpa.mapping.SupportMapFragment;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** A verified passenger with a session opens the map screen with the booking panel on it. */
    @Test
    public void signedInPassengerSeesTheMapAndTheBookingPanel() throws Exception {
        FakeNetwork.install();
        Settings.getInstance().updateUserData(new JSONObject().put("sessionId", "s1").put("accountId", "7"));
        Settings.getInstance().setSmsVerified(true);

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the map is set up 300 ms after creation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Fragment active = activity.getSupportFragmentManager().findFragmentById(R.id.activeFragment);
        assertTrue(active instanceof JobDetailsFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment) instanceof SupportMapFragment);
        assertEquals("Next", ((Button) activity.findViewById(R.id.confirm_pickup_button)).getText().toString());
        assertTrue(activity.isReady());
    }
}
