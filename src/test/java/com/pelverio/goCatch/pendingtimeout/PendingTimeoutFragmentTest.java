package com.pelverio.goCatch.pendingtimeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.services.http.support.FakeNetwork;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PendingTimeoutFragmentTest {

    /** Back to scanning after a pending booking: retry the class, or add an incentive to jump ahead. */
    @Test
    public void noDriverFoundOffersARetryAndADriverIncentive() throws Exception {
        FakeNetwork.install();
        Settings.getInstance().updateUserData(new JSONObject().put("sessionId", "s1").put("accountId", "7"));
        Settings.getInstance().setSmsVerified(true);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TripContext.getInstance().setSelectedVehicleType(ApiClient.VehicleClass.STANDARD);

        activity.bookingPending = true;
        activity.onRideStateChanged(JobStatus.SCAN_TAXIS);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activeFragment) instanceof PendingTimeoutFragment);
        assertEquals("Sorry, no Taxi available", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        ListView actions = (ListView) activity.findViewById(R.id.actions);
        shadowOf(actions).populateItems();
        assertEquals(2, actions.getCount());
        assertEquals("Try again with Taxi", text(actions.getChildAt(0), R.id.pending_timeout_text));
        assertEquals("Jump to the front", text(actions.getChildAt(1), R.id.pending_timeout_incentive_amount));

        shadowOf(actions).performItemClick(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.incentiveRadio5).performClick();
        dialog.findViewById(R.id.dialog_button_dismiss).performClick();
        shadowOf(actions).populateItems();

        assertEquals("$5.00", TripContext.getInstance().getExtraNotes());
        assertEquals("$5.00", text(actions.getChildAt(1), R.id.pending_timeout_incentive_amount));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
