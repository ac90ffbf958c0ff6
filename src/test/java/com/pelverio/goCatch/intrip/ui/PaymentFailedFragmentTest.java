package com.pelverio.goCatch.intrip.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.booking.BookingCalls;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.paymentmethods.dialog.Chooser;
import com.pelverio.goCatch.support.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Job;
import server.Jobs;
import server.Payments;

@RunWith(RobolectricTestRunner.class)
public class PaymentFailedFragmentTest {

    private Job trip;

    @After
    public void tearDown() {
        trip.closed = true;
        Chooser.restore();
    }

    /** Pay, then OK on the confirm sheet. */
    private static void pay(HomeActivity home) throws Exception {
        home.findViewById(R.id.pay_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(14770).performClick();
        App.settle();
    }

    /**
     * A trip whose payment failed: the chooser refuses cash (Hail & Pay), the chosen card is
     * charged through pay/{id}; the gateway stand-in declines until a test lets it charge.
     */
    @Test
    public void failedTripIsPaidWithTheChosenCardOnceTheGatewayCharges() throws Exception {
        App.host();
        // the passenger's trip, which ended owing $23.50
        JsonObject asked = JsonParser.parseString("{\"pickup\":{\"location\":{\"lat\":-33.87,\"lng\":151.21}},"
                + "\"destination\":{\"location\":{\"lat\":-33.89,\"lng\":151.27}},\"payment-method\":{\"type\":\"GOOGLE_PAY\",\"token\":\"t\"}}").getAsJsonObject();
        trip = Jobs.byId(BookingCalls.send(App.PASSENGER_SESSION, "POST", "/api/v2/jobs", asked).get("id").getAsInt());
        trip.state = "payment-failed";
        trip.extra.add("passenger-breakdown-obj", JsonParser.parseString("{\"total\":2350}"));

        HomeActivity home = Chooser.home(App.PASSENGER_SESSION);
        App.await(() -> home.findViewById(R.id.pay_button) != null);
        assertEquals("$23.50", ((TextView) home.findViewById(R.id.body_text)).getText().toString());

        home.findViewById(R.id.payment_method_info_panel).performClick();
        Dialog chooser = Chooser.loaded(ShadowDialog.getLatestDialog());
        RecyclerView list = chooser.findViewById(R.id.payment_methods_listview);
        list.getChildAt(0).performClick();
        assertEquals("Cash not available for Hail & Pay", ShadowToast.getTextOfLatestToast());
        list.getChildAt(1).performClick();
        App.settle();

        pay(home);
        AlertDialog declined = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your payment was declined. Please try another payment method.", shadowOf(declined).getMessage().toString());
        declined.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("payment-failed", trip.state);

        Payments.setAccepting(true);
        pay(home);
        assertEquals("paid", trip.state);
        App.pass(3000);
        App.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.activeFragment) instanceof PassengerThumbsFragment);
    }
}
