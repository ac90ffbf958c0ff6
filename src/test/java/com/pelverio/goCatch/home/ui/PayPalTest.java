/*
 * Checks that PayPal joins the payment-method chooser only after its consent screen accepts. The
 * test first starts the PayPal service that home launched, then opens the chooser and runs the
 * consent helper twice. The first pass leaves the two rows as they were. After setAccepting(true),
 * the second pass adds a third row whose icon URI points at the PayPal drawable. tearDown runs
 * Chooser.restore after every test.
 */
package com.pelverio.goCatch.home.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.paypal.android.sdk.payments.PayPalService;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.paymentmethods.adapter.PaymentMethodAdapter;
import com.pelverio.goCatch.paymentmethods.dialog.Chooser;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayPalTest {

    @After
    public void tearDown() {
        Chooser.restore();
    }

    /** The chooser's PayPal way: the consent screen's answer comes back to home as request 734. */
    private static void consent(HomeActivity home, Dialog chooser) throws Exception {
        // The add button is clicked before the PayPal button. App.follow(home) then takes the
        // activity that home started from the PayPal click, and Ui.result hands that activity's
        // result back to home.
        chooser.findViewById(R.id.add_payment_method_button).performClick();
        chooser.findViewById(R.id.paypal_button).performClick();
        Activity consent = App.follow(home);
        Ui.result(consent, home);
    }

    /** The consent stand-in cancels; once a test lets it accept, its authorization adds PayPal. */
    @Test
    public void payPalIsAddedOnceItsConsentIsGiven() throws Exception {
        HomeActivity home = Chooser.home(App.PASSENGER_SESSION);
        // the PayPal service home started, as Android would run it
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (PayPalService.class.getName().equals(service.getComponent().getClassName()))
                Robolectric.buildService(PayPalService.class, service).create().startCommand(0, 1);
        // The chooser is opened only after the service loop, so the service already exists when
        // consent runs.
        Dialog chooser = Chooser.open(home);

        // First pass: consent does not accept yet, so the chooser keeps its two rows.
        consent(home, chooser);
        assertEquals("[Cabcharge/Cash, VISA-4242]", Chooser.rows(chooser).toString());

        // From here on the consent activity accepts, so the second pass returns an authorization.
        PayPalFuturePaymentActivity.setAccepting(true);
        consent(home, chooser);
        // The new row may not be in the list right after the result comes back, so the test waits
        // for three rows before reading them.
        App.await(() -> Chooser.rows(chooser).size() == 3);
        assertEquals("[Cabcharge/Cash, VISA-4242, PayPal]", Chooser.rows(chooser).toString());
        // Index 2 is the last of the three rows, the PayPal entry that was just added.
        PaymentMethodAdapter rows = (PaymentMethodAdapter) ((RecyclerView) chooser.findViewById(R.id.payment_methods_listview)).getAdapter();
        assertEquals("drawable://" + R.drawable.ic_paypal, PaymentMethod.getIconUri(rows.getItem(2)));
    }
}
