/*
 * Starts the app with no session restored, so it opens on login, and sends password resets through
 * the forgot-password form. Accounts.resetAsked then checks whether the server recorded a reset
 * for each address.
 */
package com.pelverio.goCatch.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.login.ui.LoginFragment;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Accounts;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordFragmentTest {

    @Test
    public void aResetIsRecordedForAKnownEmailAndRefusedForAnUnknownOne() throws Exception {
        App.host();
        Activity login = App.start();
        Ui.click(login, R.id.forgot_passcode);
        Ui.type(login, R.id.reset_password_field, "nobody@example.com");
        Ui.click(login, R.id.reset_id);
        // An unknown address gets an error dialog, read through Ui.dialog, and the server records
        // no reset for it.
        App.await(() -> Ui.dialog().contains("Something went wrong with resetting the password."));
        assertFalse(Accounts.resetAsked("nobody@example.com"));

        // button1 closes the error dialog before the second attempt.
        Ui.answer(android.R.id.button1);
        Ui.type(login, R.id.reset_password_field, "Passenger@example.com");
        Ui.click(login, R.id.reset_id);
        App.await(() -> Accounts.resetAsked("passenger@example.com")
                && ((FragmentActivity) login).getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
        assertEquals(login.getString(R.string.password_reset_success_message), ShadowToast.getTextOfLatestToast());
    }
}
