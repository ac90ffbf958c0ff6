package com.pelverio.goCatch.home.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.support.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A link with a start and an end opens Home with that trip's pickup and destination. */
@RunWith(RobolectricTestRunner.class)
public class RouteLinkTest {

    @Test
    public void linkEndsReachTheBookingPanelThroughSettingsOrAtOnce() throws Exception {
        App.host();
        App.restoreSession(App.PASSENGER_SESSION);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://link.example/?startLat=-33.856784&startLng=151.215297&endLat=-33.890842&endLng=151.274292"));
        link.setComponent(link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(HomeActivity.class.getName(), link.getComponent().getClassName());

        // The map isn't ready at the first start: the ends wait in Settings until it is.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, link).setup();
        App.pass(2000);
        App.settle();
        TextView pickup = home.get().findViewById(R.id.pickup_address);
        TextView destination = home.get().findViewById(R.id.destination_address);
        assertEquals("Bennelong Point, Sydney NSW 2000 |Campbell Parade, Bondi Beach NSW 2026 ", pickup.getText() + "|" + destination.getText());

        // Later starts find the map ready and hand the ends to the panel at once.
        pickup.setText("");
        destination.setText("");
        home.pause().stop().restart().start().resume();
        App.pass(2000);
        App.settle();
        assertEquals("Bennelong Point, Sydney NSW 2000 |Campbell Parade, Bondi Beach NSW 2026 ", pickup.getText() + "|" + destination.getText());
    }
}
