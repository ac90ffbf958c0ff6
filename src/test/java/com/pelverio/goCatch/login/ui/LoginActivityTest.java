package com.pelverio.goCatch.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.ui.account.PhoneEntryFragment;
import com.pelverio.goCatch.ui.account.VerifyMobileFragment;
import com.pelverio.goCatch.whatsnew.ui.WhatsNewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Settings settings;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        settings = Settings.getInstance();
        settings.logOut();
    }

    private Fragment shown(LoginActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void loggedOutShowsTheLoginForm() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertTrue(shown(activity) instanceof LoginFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.email_field).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.password_field).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_button).getVisibility());
    }

    @Test
    public void signedInGoesToPhoneEntryVerificationWhatsNewOrHome() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settings.updateUserData(new JSONObject().put("sessionId", "s1").put("accountId", "7"));

        activity.onSignedIn();
        assertTrue(shown(activity) instanceof PhoneEntryFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());

        settings.setPassengerMobileNumber("+61412345678");
        activity.onSignedIn();
        assertTrue(shown(activity) instanceof VerifyMobileFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());

        settings.setSmsVerified(true);
        activity.onSignedIn();
        Intent whatsNew = shadowOf(activity).getNextStartedActivity();
        assertEquals(WhatsNewActivity.class.getName(), whatsNew.getComponent().getClassName());

        // What's new, once seen for this account, is skipped and the user goes home.
        WhatsNewActivity whatsNewActivity = Robolectric.buildActivity(WhatsNewActivity.class, whatsNew).setup().get();
        whatsNewActivity.findViewById(R.id.whats_new_done).performClick();
        assertTrue(whatsNewActivity.isFinishing());
        activity.onSignedIn();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
