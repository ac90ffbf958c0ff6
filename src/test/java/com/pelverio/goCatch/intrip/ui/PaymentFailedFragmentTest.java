/*
 * Covers the payment-failed screen in two ways. The first test creates a job on the server
 * directly and forces it into payment-failed with a $23.50 breakdown. It then pays from home: cash
 * is refused in the chooser, the second row is chosen, and the first payment is declined. After
 * Payments.setAccepting(true), a second payment marks the job paid and home moves on to the thumbs
 * screen. The second test books a cash trip and shows that the driver's fare request ends in
 * payment-failed, with a breakdown saying cash is paid to the driver. Both tests keep their job in
 * the trip field so tearDown can close it and restore the chooser.
 */
package com.pelverio.goCatch.intrip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.booking.BookingCalls;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.paymentmethods.dialog.Chooser;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Trip;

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

    /**
     * Set by both tests and read by tearDown, which closes the job.
     */
    private Job trip;

    @After
    public void tearDown() {
        trip.closed = true;
        Chooser.restore();
    }

    /** Pay, then OK on the confirm sheet. */
    private static void pay(HomeActivity home) throws Exception {
        home.findViewById(R.id.pay_button).performClick();
        // The confirm sheet's button is found by its numeric id. App.settle runs after the click
        // so the payment result is in before the caller asserts.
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
        // The job is created through BookingCalls under the passenger session and then edited
        // directly on the server's Job object, instead of being driven through driver calls.
        trip = Jobs.byId(BookingCalls.send(App.PASSENGER_SESSION, "POST", "/api/v2/jobs", asked).get("id").getAsInt());
        trip.state = "payment-failed";
        // A breakdown total of 2350 is the $23.50 the body text is expected to show.
        trip.extra.add("passenger-breakdown-obj", JsonParser.parseString("{\"total\":2350}"));

        HomeActivity home = Chooser.home(App.PASSENGER_SESSION);
        // The test waits until home shows the pay button for the failed trip before reading the
        // amount.
        App.await(() -> home.findViewById(R.id.pay_button) != null);
        assertEquals("$23.50", ((TextView) home.findViewById(R.id.body_text)).getText().toString());
        App.settle();

        home.findViewById(R.id.payment_method_info_panel).performClick();
        Dialog chooser = Chooser.loaded(ShadowDialog.getLatestDialog());
        RecyclerView list = chooser.findViewById(R.id.payment_methods_listview);
        // Row 0 is cash, refused with the Hail & Pay toast. Row 1 is the card the payment then
        // uses.
        list.getChildAt(0).performClick();
        assertEquals("Cash not available for Hail & Pay", ShadowToast.getTextOfLatestToast());
        list.getChildAt(1).performClick();
        App.settle();

        pay(home);
        AlertDialog declined = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your payment was declined. Please try another payment method.", shadowOf(declined).getMessage().toString());
        declined.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A declined payment leaves the job in payment-failed.
        assertEquals("payment-failed", trip.state);

        Payments.setAccepting(true);
        pay(home);
        assertEquals("paid", trip.state);
        // Three seconds pass after the payment, and then the test waits for the thumbs fragment.
        App.pass(3000);
        App.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.activeFragment) instanceof PassengerThumbsFragment);
    }

    /**
     * The driver asks for the fare of a cash trip, which can't be charged in the app: the wait
     * while it is settled ends on the amount owed and why.
     */
    @Test
    public void cashTripEndsInPaymentFailedWithTheAmountOwed() throws Exception {
        App.host();
        Chooser.methods(); // kept as they are, for the restore after: cash becomes the primary method
        HomeActivity home = Trip.home();
        // The third argument "CASH" makes this booking a cash one, where the other tests pass
        // null.
        String id = Trip.request(home, R.id.vehicle_option_taxi, "CASH");
        trip = Jobs.byId(Integer.parseInt(id));
        for (String step : new String[]{"accepted", "collected", "delivered"})
            Trip.driver("PUT", "/api/v2/jobs/" + id + "/" + step, "{}");
        // After delivery the poll brings up the wait dialog, which is still showing when the fare
        // request arrives.
        Trip.poll();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue(Trip.driver("PUT", "/api/v2/jobs/" + id + "/requesting-payment", "{\"amount\":\"2350\"}")
                .startsWith("200 {\"state\":\"payment-failed\""));
        assertTrue(Trip.until(home, f -> f instanceof PaymentFailedFragment) instanceof PaymentFailedFragment);
        // Reaching PaymentFailedFragment closes the wait dialog.
        assertFalse(wait.isShowing());
        assertEquals("Payment Failed $23.50", Trip.text(home, R.id.header_text, R.id.body_text));
        // The breakdown is HTML loaded into a WebView. The last data it loaded is checked for the
        // bold total followed by the cash note.
        String breakdown = shadowOf((WebView) home.findViewById(R.id.breakdown)).getLastLoadData().data;
        assertTrue(breakdown, breakdown.contains("<b>Total: $23.50</b></p><p>Cash is paid to the driver."));
    }
}
