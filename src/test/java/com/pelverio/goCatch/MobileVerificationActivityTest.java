/*
 * Runs a mobile-number change from start to finish. A passenger account with a verified number and
 * a card is created on the server and signed in. From there the test goes from the drawer's
 * Account screen to the number form, submits a new number and lands on the verification screen. A
 * wrong code must put the invalid-code error on the field. The code last sent to the new number
 * must finish verification, return RESULT_OK to the form, and update the server account and the
 * app's stored passenger number.
 */
package com.pelverio.goCatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.segmented.ThemedMobileEditCell;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Account;
import server.Accounts;
import server.Payments;

@RunWith(RobolectricTestRunner.class)
public class MobileVerificationActivityTest {

    @Test
    public void aNewNumberFromTheAccountScreenIsVerifiedByItsFiveDigitCode() throws Exception {
        Account mia = Accounts.create("passenger", "mia@example.com", "secret1", "Mia Mobile", "+61412000333");
        mia.smsVerified = true;
        Payments.add(mia.id, JsonParser.parseString("{\"type\":\"STRIPE_CREDIT_CARD\"}").getAsJsonObject());
        App.host();
        App.restoreSession(Accounts.openSession(mia));
        Activity home = App.start();
        Ui.drawer(home, "Account");
        Activity account = App.follow(home);
        Ui.click(account, R.id.account_change_mobile);
        Activity info = App.follow(account);
        ((ThemedMobileEditCell) info.findViewById(R.id.mobile_cell)).getRightEditText().setText("+61 412 000 444");
        Ui.click(info, R.id.ok_button);
        Activity verification = App.follow(info);
        // Waits until the server has issued a code for the new number before any code is typed.
        App.await(() -> Accounts.lastCode("+61412000444") != null);

        // "1234" has only four digits, so it cannot match the five-digit code.
        Ui.type(verification, R.id.code_field, "1234");
        Ui.click(verification, R.id.verify_button);
        assertEquals(verification.getString(R.string.invalid_verification_code),
                String.valueOf(((TextView) verification.findViewById(R.id.code_field)).getError()));
        Ui.type(verification, R.id.code_field, Accounts.lastCode("+61412000444"));
        Ui.click(verification, R.id.verify_button);
        App.await(verification::isFinishing);
        // Hands the verification screen's result back to the number form, which must then finish
        // with RESULT_OK.
        Ui.result(verification, info);
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals("+61412000444", mia.mobile);
        assertTrue(mia.smsVerified);
        assertEquals("+61412000444", Settings.getInstance().passengerMobileNumber());
    }
}
