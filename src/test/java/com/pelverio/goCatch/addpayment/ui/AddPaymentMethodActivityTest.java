/*
 * Robolectric tests of the add-payment screen that home opens for a passenger whose only payment
 * method is cash. The asked helper hosts the backend, creates a new verified passenger and opens
 * home through Chooser with that account's session. It then waits for home to start its next
 * activity and follows into it. Each test acts on that screen, then hands the screen's result code
 * to home with receiveResult to check how home reacts. tearDown calls Chooser.restore after every
 * test.
 */
package com.pelverio.goCatch.addpayment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.home.ui.JobDetailsFragment;
import com.pelverio.goCatch.login.ui.LoginActivity;
import com.pelverio.goCatch.paymentmethods.dialog.Chooser;
import com.pelverio.goCatch.support.App;
import com.stripe.android.Stripe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import server.Account;
import server.Accounts;
import server.Payments;

@RunWith(RobolectricTestRunner.class)
public class AddPaymentMethodActivityTest {

    /**
     * Runs after every test, pass or fail, so a failed assertion never skips Chooser.restore.
     */
    @After
    public void tearDown() {
        Chooser.restore();
    }

    /**
     * Both fields are set by asked and read later by the tests: home to feed results back, rider
     * to count its payment methods.
     */
    private HomeActivity home;
    private Account rider;

    /** The screen home opens for a new passenger, who has only cash, once its methods are in. */
    private Activity asked() throws Exception {
        App.host();
        // A random address gives every run a new account, so its cash-only state never depends on
        // an earlier test.
        rider = Accounts.create("passenger", UUID.randomUUID() + "@example.com", "secret1", "Cash Only", "+61400000001");
        rider.smsVerified = true;
        home = Chooser.home(Accounts.openSession(rider));
        // The test waits until Robolectric records a started activity before following home into
        // it.
        App.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity ask = App.follow(home);
        assertTrue(ask instanceof AddPaymentMethodActivity);
        return ask;
    }

    /** Offered to a cash-only passenger; leaving answers 70907, on which home logs out. */
    @Test
    public void cashOnlyPassengerWhoLeavesIsLoggedOut() throws Exception {
        Activity ask = asked();
        assertEquals("Credit or debit card", ((TextView) ask.findViewById(R.id.add_credit_card_button)).getText().toString());
        assertEquals(View.VISIBLE, ask.findViewById(R.id.add_diners_card_button).getVisibility());
        // Logout finishes the screen with code 70907. The test passes that same code to home
        // itself, because Robolectric's receiveResult delivers results only by hand.
        ask.findViewById(R.id.add_payment_logout_button).performClick();
        assertEquals(70907, shadowOf(ask).getResultCode());
        shadowOf(home).receiveResult(ask.getIntent(), 70907, null);
        assertTrue(home.isFinishing());
        // An empty session id in Settings shows that home logged the user out before it started
        // LoginActivity.
        assertTrue(TextUtils.isEmpty(Settings.getInstance().sessionId()));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A card added from it answers RESULT_OK, on which home shows its booking panel afresh. */
    @Test
    public void cashOnlyPassengerWhoAddsACardGoesHome() throws Exception {
        Activity ask = asked();
        ask.findViewById(R.id.add_credit_card_button).performClick();
        // Set after the card screen opens and before save, so the card it submits is accepted.
        Stripe.setAccepting(true);
        AddCardActivityTest.save(App.follow(ask), "4242424242424242");
        App.await(ask::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        // The fragment shown before the result is kept, so the test can check that home replaced
        // it with a new JobDetailsFragment.
        JobDetailsFragment before = (JobDetailsFragment) home.getSupportFragmentManager().findFragmentById(R.id.activeFragment);
        shadowOf(home).receiveResult(ask.getIntent(), Activity.RESULT_OK, null);
        App.settle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.activeFragment) instanceof JobDetailsFragment);
        assertTrue(before != home.getSupportFragmentManager().findFragmentById(R.id.activeFragment));
        // Two methods: the cash the account started with, plus the card just saved.
        assertEquals(2, Payments.of(rider).size());
    }
}
