package com.pelverio.goCatch.signup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Ui;
import com.pelverio.goCatch.ui.account.VerifyMobileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Account;
import server.Accounts;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    /**
     * Types the email, taps sign up and confirms with the two-button dialog's positive button.
     */
    private static void submit(Activity signUp, String email) throws Exception {
        Ui.type(signUp, R.id.email_field, email);
        Ui.click(signUp, R.id.sign_up_button);
        Ui.answer(R.id.two_button_dialog_positive_button);
    }

    @Test
    public void signUpCreatesTheAccountAndSendsItsCodeButRefusesATakenEmail() throws Exception {
        App.host();
        Activity login = App.start();
        Ui.click(login, R.id.sign_up_container);
        Activity signUp = App.follow(login);
        Ui.locate();
        // Waits until the country code shows +61, which happens once the location from Ui.locate
        // has been handled.
        App.await(() -> "+61".equals(((TextView) signUp.findViewById(R.id.country_code_text)).getText().toString()));
        Ui.type(signUp, R.id.first_name_field, "Sam");
        Ui.type(signUp, R.id.mobile_phone_edit_text, "0412 000 111");
        Ui.type(signUp, R.id.password_field, "secret1");
        Ui.type(signUp, R.id.password_verify_field, "secret1");
        // The server already holds this email, so it answers with the error awaited on the next
        // line.
        submit(signUp, "passenger@example.com");
        App.await(() -> Ui.dialog().contains("An account with this e-mail address already exists."));

        // button1 dismisses the error dialog so the form can be sent again.
        Ui.answer(android.R.id.button1);
        submit(signUp, "sam@example.com ");
        // The code is looked up by the mobile in international form: "0412 000 111" becomes
        // "+61412000111".
        App.await(() -> Accounts.lastCode("+61412000111") != null);
        Account sam = Accounts.byEmail("sam@example.com");
        assertEquals("Sam", sam.name);
        assertEquals("secret1", sam.password);
        assertEquals("+61412000111", sam.mobile);
        assertFalse(sam.smsVerified);
        // The app is left signed in as the new account, with its id stored in Settings.
        assertEquals(sam.id, Settings.getInstance().accountId());
        assertTrue(((FragmentActivity) signUp).getSupportFragmentManager().findFragmentById(R.id.container) instanceof VerifyMobileFragment);
    }
}
