/*
 * Drives the app's login and phone verification against the server classes, whose account objects
 * the test then reads directly. A passenger with a stored card logs in, reaches phone entry,
 * enters an Australian mobile and confirms the dialog. A wrong code brings an error dialog. Resend
 * issues a different code. The newest code marks the account and the local Settings as
 * SMS-verified and starts Home.
 */
package com.pelverio.goCatch.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Account;
import server.Accounts;
import server.Payments;

@RunWith(RobolectricTestRunner.class)
public class VerifyMobileFragmentTest {

    @Test
    public void aNumberEnteredAfterLogInIsVerifiedByTheCodeTheServerSent() throws Exception {
        Account nat = Accounts.create("passenger", "nat@example.com", "secret1", "Nat Number", null);
        JsonObject card = new JsonObject();
        card.addProperty("type", "STRIPE_CREDIT_CARD");
        Payments.add(nat.id, card);
        App.host();
        Activity login = App.start();
        Ui.locate();
        Ui.type(login, R.id.email_field, "nat@example.com");
        Ui.type(login, R.id.password_field, "secret1");
        Ui.click(login, R.id.login_button);
        App.await(() -> ((FragmentActivity) login).getSupportFragmentManager().findFragmentById(R.id.container) instanceof PhoneEntryFragment);
        // Waiting for the +61 prefix matters because the local 0412 000 222 is expected to reach
        // the server as +61412000222, the key every lastCode call below looks up.
        App.await(() -> "+61".equals(((TextView) login.findViewById(R.id.country_code_text)).getText().toString()));
        Ui.type(login, R.id.mobile_phone_edit_text, "0412 000 222");
        Ui.click(login, R.id.next_button);
        Ui.answer(R.id.two_button_dialog_positive_button);
        // Polling the server until it holds a code for the number, so the code entry below is only
        // typed once a code exists.
        App.await(() -> Accounts.lastCode("+61412000222") != null);

        // '123' is assumed not to match the sent code; the dialog text confirms it was refused.
        Ui.type(login, R.id.verification_code_field, "123");
        Ui.click(login, R.id.verify_button);
        App.await(() -> Ui.dialog().contains("The verification code is not correct."));
        // The first code is kept so the wait after Resend can tell a new code was issued; the test
        // then types that newest one.
        String first = Accounts.lastCode("+61412000222");
        Ui.click(login, R.id.resend_code);
        App.await(() -> !first.equals(Accounts.lastCode("+61412000222")));

        Ui.type(login, R.id.verification_code_field, Accounts.lastCode("+61412000222"));
        Ui.click(login, R.id.verify_button);
        // A correct code leaves this screen, so the wait is for a started activity; the checks
        // then cover the server account, the local Settings and that the started activity is Home.
        App.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(nat.smsVerified);
        assertEquals("+61412000222", nat.mobile);
        assertTrue(Settings.getInstance().isSMSVerified());
        assertEquals(HomeActivity.class, App.follow(login).getClass());
    }
}
