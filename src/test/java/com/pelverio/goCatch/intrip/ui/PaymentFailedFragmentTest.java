package com.pelverio.goCatch.intrip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.support.Trip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Jobs;

@RunWith(RobolectricTestRunner.class)
public class PaymentFailedFragmentTest {

    /** Cash can't be charged in the app: the amount owed and why show, and paying by card moves on. */
    @Test
    public void paymentFailedIsPaidAgainWithTheSavedCard() throws Exception {
        HomeActivity home = Trip.home();
        String id = Trip.request(home, ApiClient.VehicleClass.STANDARD, "CASH");
        for (String step : new String[]{"accepted", "collected", "delivered"})
            Trip.driver("PUT", "/api/v2/jobs/" + id + "/" + step, "{}");
        Trip.poll();
        Dialog wait = ShadowDialog.getLatestDialog(); // while the fare is settled
        assertTrue(wait.isShowing());
        assertTrue(Trip.driver("PUT", "/api/v2/jobs/" + id + "/requesting-payment", "{\"amount\":\"2350\"}")
                .startsWith("200 {\"state\":\"payment-failed\""));
        assertTrue(Trip.until(home, f -> f instanceof PaymentFailedFragment) instanceof PaymentFailedFragment);
        assertFalse(wait.isShowing());
        assertEquals("Payment Failed $23.50", Trip.text(home, R.id.header_text, R.id.body_text));
        String breakdown = shadowOf((WebView) home.findViewById(R.id.breakdown)).getLastLoadData().data;
        assertTrue(breakdown, breakdown.contains("<b>Total: $23.50</b></p><p>Cash can't be charged in the app."));

        home.findViewById(R.id.pay_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(14770).performClick(); // OK
        Trip.answered();
        assertEquals("paid", Jobs.byId(Integer.parseInt(id)).state);
        assertTrue(Trip.until(home, f -> !(f instanceof PaymentFailedFragment)) instanceof PassengerThumbsFragment);
    }
}
