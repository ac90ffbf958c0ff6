/*
 * Opens a fresh session for account 1001 and logs out through the drawer's confirm dialog. It then
 * checks that the session has ended on the server and in the app's settings, and that the screen
 * has moved on to login.
 */
package com.pelverio.goCatch.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.login.ui.LoginActivity;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Accounts;

@RunWith(RobolectricTestRunner.class)
public class GoCatchMapActivityTest {

    @Test
    public void logOutFromTheDrawerEndsTheSessionOnTheServerAndReturnsToLogin() throws Exception {
        App.host();
        // A new session is opened so the await below can watch that exact session disappear from
        // the server.
        String session = Accounts.openSession(Accounts.byId("1001"));
        App.restoreSession(session);
        Activity home = App.start();
        Ui.drawer(home, home.getString(R.string.menu_Logout));
        // button1 is the dialog's positive button, the one that confirms the logout.
        Ui.answer(android.R.id.button1);
        App.await(() -> Accounts.bySession(session) == null);
        assertNull(Settings.getInstance().sessionId());
        assertTrue(App.follow(home) instanceof LoginActivity);
    }
}
