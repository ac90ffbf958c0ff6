/*
 * Logs in through LoginActivity against the server's Accounts. The logIn helper types the email
 * and password and presses login. Each test then waits for a dialog message or for the next
 * started activity, and follows that activity with App.follow. The first test sees the
 * empty-password and wrong-password refusals, then the path through WhatsNew to Home. The second
 * verifies a new account's mobile with the last code the server sent. It backs out of the
 * add-payment screen with the logout result and then with RESULT_OK, and checks that a second
 * login goes to Home, which then starts the add-payment screen.
 */
package com.pelverio.goCatch.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.addpayment.ui.AddPaymentMethodActivity;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Ui;
import com.pelverio.goCatch.ui.account.VerifyMobileFragment;
import com.pelverio.goCatch.whatsnew.ui.WhatsNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Accounts;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Both fields are typed before the click, so each try replaces what the last one left.
     */
    private static void logIn(Activity login, String email, String password) throws Exception {
        Ui.type(login, R.id.email_field, email);
        Ui.type(login, R.id.password_field, password);
        Ui.click(login, R.id.login_button);
    }

    @Test
    public void logInShowsTheServersRefusalsThenReachesHome() throws Exception {
        App.host();
        Activity login = App.start();
        Ui.locate();
        // The email keeps a leading space in all three tries; only the password changes between
        // the refusals and the success.
        logIn(login, " passenger@example.com", "");
        // An empty password gets the prompt for both the e-mail address and the password.
        App.await(() -> Ui.dialog().contains("Please enter your e-mail address and password."));
        logIn(login, " passenger@example.com", "passenger2");
        App.await(() -> Ui.dialog().contains("The e-mail address or password is not correct."));

        logIn(login, " passenger@example.com", "passenger1");
        App.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // A successful login stores the account id 1001 in Settings.
        assertEquals("1001", Settings.getInstance().accountId());
        Activity whatsNew = App.follow(login);
        assertTrue(whatsNew instanceof WhatsNewActivity);
        Ui.click(whatsNew, R.id.whats_new_done);
        assertTrue(App.follow(whatsNew) instanceof HomeActivity);
    }

    @Test
    public void afterLogInAPaymentMethodIsAskedForAndWhatsNewShowsOncePerAccount() throws Exception {
        Accounts.create("passenger", "kim@example.com", "secret1", "Kim Cash", "+61412000666");
        App.host();
        Activity login = App.start();
        Ui.locate();
        logIn(login, "kim@example.com", "secret1");
        App.await(() -> ((FragmentActivity) login).getSupportFragmentManager().findFragmentById(R.id.container) instanceof VerifyMobileFragment
                && Accounts.lastCode("+61412000666") != null);
        Ui.type(login, R.id.verification_code_field, Accounts.lastCode("+61412000666"));
        Ui.click(login, R.id.verify_button);
        App.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity addPayment = App.follow(login);
        assertTrue(addPayment instanceof AddPaymentMethodActivity);
        Ui.click(addPayment, R.id.add_payment_logout_button);
        // Logging out of add-payment sets RESULT_LOGOUT, and once that result is handed back,
        // login starts nothing.
        assertEquals(AddPaymentMethodActivity.RESULT_LOGOUT, shadowOf(addPayment).getResultCode());
        Ui.result(addPayment, login);
        assertNull(shadowOf(login).peekNextStartedActivity());

        // A RESULT_OK for the same request makes login go on to WhatsNew.
        shadowOf(login).receiveResult(addPayment.getIntent(), Activity.RESULT_OK, null);
        Activity whatsNew = App.follow(login);
        assertTrue(whatsNew instanceof WhatsNewActivity);
        Ui.click(whatsNew, R.id.whats_new_done);
        assertTrue(App.follow(whatsNew) instanceof HomeActivity);

        // After logging out and in again, the next activity is Home with no WhatsNew, which shows
        // once per account.
        Settings.getInstance().logOut();
        Activity again = App.start();
        Ui.locate();
        logIn(again, "kim@example.com", "secret1");
        App.await(() -> shadowOf(again).peekNextStartedActivity() != null);
        Activity home = App.follow(again);
        assertTrue(home instanceof HomeActivity);
        // verified now, with only cash on file: home asks for a method once the methods are in (the
        // first home, logged out under it, goes back to login too)
        App.await(() -> shadowOf(home).peekNextStartedActivity() != null
                && AddPaymentMethodActivity.class.getName().equals(shadowOf(home).peekNextStartedActivity().getComponent().getClassName()));
    }
}
