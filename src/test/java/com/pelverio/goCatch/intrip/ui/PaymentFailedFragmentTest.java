package com.pelverio.goCatch.intrip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.paymentmethods.dialog.Chooser;
import com.pelverio.goCatch.support.App;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Payments;

@RunWith(RobolectricTestRunner.class)
public class PaymentFailedFragmentTest {

    @After
    public void tearDown() {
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
        HomeActivity home = Chooser.home();
        String card = Chooser.methods().get(1).get("id").getAsString();
        // what the trip poll hands over: trip 501 is owed $23.50
        TripContext.getInstance().update(new JSONObject().put("id", "501").put("state", "payment-failed")
                .put("passenger-breakdown-obj", new JSONObject().put("total", 2350)));
        home.onStateChanged(JobStatus.PAYMENT_FAILED, true);
        App.settle();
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
        assertNull(Payments.paidWith("501"));
        declined.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Payments.setAccepting(true);
        pay(home);
        App.await(() -> Payments.paidWith("501") != null);
        assertEquals(card, Payments.paidWith("501"));
    }
}
