/*
 * Adds cards through the payment-method chooser opened from home and checks that both card paths
 * refuse until their service accepts. Each save presses the chooser's add button, then one way's
 * button, then fills the card form with fixed holder, expiry and CVC. It taps save and waits for
 * the form either to finish or to show its error. After each accepted card, the test waits for the
 * chooser's row count to match and then compares the full row text.
 */
package com.pelverio.goCatch.addpayment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.paymentmethods.adapter.PaymentMethodAdapter;
import com.pelverio.goCatch.paymentmethods.dialog.Chooser;
import com.pelverio.goCatch.support.App;
import com.stripe.android.Stripe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddCardActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail.
        Chooser.restore();
    }

    /** Fills the card form with that number and saves; returns once it finished or shows an error. */
    static Activity save(Activity form, String number) throws Exception {
        ((TextView) form.findViewById(R.id.card_number)).setText(number);
        ((TextView) form.findViewById(R.id.card_name)).setText("Jane Q Citizen");
        ((TextView) form.findViewById(R.id.card_expiry_month)).setText("12");
        ((TextView) form.findViewById(R.id.card_expiry_year)).setText("2031");
        ((TextView) form.findViewById(R.id.card_cvc)).setText("123");
        form.findViewById(R.id.save_card_button).performClick();
        App.await(() -> form.isFinishing() || form.findViewById(R.id.add_card_error).isShown());
        return form;
    }

    /** Saves a card in the form that one of the chooser's ways to add opens. */
    private static Activity save(HomeActivity home, Dialog chooser, int way, String number) throws Exception {
        chooser.findViewById(R.id.add_payment_method_button).performClick();
        chooser.findViewById(way).performClick();
        // App.follow picks up the card form that the way's button started from home.
        return save(App.follow(home), number);
    }

    private static String error(Activity form) {
        return ((TextView) form.findViewById(R.id.add_card_error)).getText().toString();
    }

    private static void awaitRows(Dialog chooser, String rows) throws Exception {
        // The expected count comes from splitting at commas: "[Cabcharge/Cash, VISA-4242,
        // MASTERCARD-4444]" gives 3, so the wait ends at three rows.
        App.await(() -> Chooser.rows(chooser).size() == rows.split(",").length);
        assertEquals(rows, Chooser.rows(chooser).toString());
    }

    /** Stripe and the Diners (eWAY) path refuse until a test lets them accept; then the card lists. */
    @Test
    public void cardIsRefusedUntilTheCardServiceAcceptsThenListed() throws Exception {
        HomeActivity home = Chooser.home(App.PASSENGER_SESSION);
        Dialog chooser = Chooser.open(home);

        // The first try is refused with this message and lists nothing.
        assertEquals("Card payments are not available", error(save(home, chooser, R.id.cc_text, "5555555555554444")));
        Stripe.setAccepting(true);
        // After accepting is switched on, the same number typed with spaces saves with RESULT_OK
        // and lists as MASTERCARD-4444.
        Activity form = save(home, chooser, R.id.cc_text, "5555 5555 5555 4444");
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        awaitRows(chooser, "[Cabcharge/Cash, VISA-4242, MASTERCARD-4444]");

        assertEquals("There was a problem adding your card. Please try again later.",
                error(save(home, chooser, R.id.diners_club, "36000000000008")));
        // Switches the Diners path to accept; the number that was refused before now saves and
        // lists masked as 360000XXXX0008.
        com.fenlazo.payment.sdk.b.a_2.setAccepting(true);
        assertTrue(save(home, chooser, R.id.diners_club, "36000000000008").isFinishing());
        awaitRows(chooser, "[Cabcharge/Cash, VISA-4242, MASTERCARD-4444, 360000XXXX0008]");
        PaymentMethodAdapter rows = (PaymentMethodAdapter) ((RecyclerView) chooser.findViewById(R.id.payment_methods_listview)).getAdapter();
        assertEquals("drawable://" + R.drawable.ic_dci_small, PaymentMethod.getIconUri(rows.getItem(3)));
    }
}
