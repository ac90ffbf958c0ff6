/*
 * Drives Facebook login, with the AccessToken and the GraphRequest profile set by the test. With
 * no token, the button shows the fb_exception dialog. With a token and a profile, it goes to
 * sign-up, which takes the mobile number, sends a code and creates the account with its name,
 * token and number. Pressing the button again signs in by that token under a new session and opens
 * verification on the login screen. forgetFacebook clears the token and the profile after every
 * test.
 */
package com.pelverio.goCatch.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Ui;
import com.pelverio.goCatch.ui.account.VerifyMobileFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Account;
import server.Accounts;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @After
    public void forgetFacebook() {
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.setMe(null);
    }

    /**
     * True when the container holds VerifyMobileFragment, the step after sign-up or sign-in.
     */
    private static boolean verifying(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container) instanceof VerifyMobileFragment;
    }

    @Test
    public void facebookSignsUpThenSignsInByItsTokenAndShowsTheSignInError() throws Exception {
        App.host();
        Activity login = App.start();
        Ui.locate();
        Ui.click(login, R.id.login_with_facebook);
        App.await(() -> Ui.dialog().contains(login.getString(R.string.fb_exception)));

        // button1 is the dialog's positive button, and clicking it dismisses the error first.
        Ui.answer(android.R.id.button1);
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-ann", "app", "ann"));
        GraphRequest.setMe(new JSONObject().put("first_name", "Ann").put("email", "ann@example.com"));
        Ui.click(login, R.id.login_with_facebook);
        App.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity signUp = App.follow(login);
        // The test waits for the +61 country code before it types a local number.
        App.await(() -> "+61".equals(((TextView) signUp.findViewById(R.id.country_code_text)).getText().toString()));
        // "0412 000 555" under +61 is stored as +61412000555.
        Ui.type(signUp, R.id.mobile_phone_edit_text, "0412 000 555");
        Ui.click(signUp, R.id.next_button);
        Ui.answer(R.id.two_button_dialog_positive_button);
        App.await(() -> Accounts.lastCode("+61412000555") != null && verifying(signUp));
        Account ann = Accounts.byEmail("ann@example.com");
        assertEquals("Ann", ann.name);
        assertEquals("fb-token-ann", ann.fbToken);
        assertEquals("+61412000555", ann.mobile);

        String signUpSession = Settings.getInstance().sessionId();
        Ui.click(login, R.id.login_with_facebook);
        App.await(() -> verifying(login));
        // Sign-in by token opens a new session, and that session maps to the same Account object
        // that sign-up created.
        assertNotEquals(signUpSession, Settings.getInstance().sessionId());
        assertSame(ann, Accounts.bySession(Settings.getInstance().sessionId()));
    }
}
