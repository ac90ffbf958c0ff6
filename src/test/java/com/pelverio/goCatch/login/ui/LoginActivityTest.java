package com.pelverio.goCatch.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Ui;
import com.pelverio.goCatch.whatsnew.ui.WhatsNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void logInShowsTheServersRefusalsThenReachesHome() throws Exception {
        App.host();
        Activity login = App.start();
        Ui.locate();
        Ui.type(login, R.id.email_field, " passenger@example.com");
        Ui.click(login, R.id.login_button);
        App.await(() -> Ui.dialog().contains("Please enter your e-mail address and password."));

        Ui.type(login, R.id.password_field, "passenger2");
        Ui.click(login, R.id.login_button);
        App.await(() -> Ui.dialog().contains("The e-mail address or password is not correct."));

        Ui.type(login, R.id.password_field, "passenger1");
        Ui.click(login, R.id.login_button);
        App.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("1001", Settings.getInstance().accountId());
        Activity whatsNew = App.follow(login);
        assertTrue(whatsNew instanceof WhatsNewActivity);
        Ui.click(whatsNew, R.id.whats_new_done);
        assertTrue(App.follow(whatsNew) instanceof HomeActivity);
    }
}
