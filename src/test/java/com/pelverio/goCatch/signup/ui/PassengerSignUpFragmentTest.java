/*
 * Opens SignUpActivity for a GOCATCH sign-up while signed out, with a location fed to the tracker,
 * and checks that a bad phone or password is refused. submit clicks sign up, runs the main looper
 * and returns the DriverAbortDialog fragment if one is showing. A null result means the form
 * stopped before its confirm step.
 */
package com.pelverio.goCatch.signup.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.segmented.ThemedMobileEditCell;
import com.pelverio.goCatch.services.LocationTracker;
import com.pelverio.goCatch.ui.account.DriverAbortDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PassengerSignUpFragmentTest {
    private SignUpActivity activity;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Logging out first makes the activity start as a new user.
        Settings.getInstance().logOut();
        ThemedMobileEditCell.loadRegions();
        Location location = new Location("gps");
        location.setLatitude(-33.87);
        location.setLongitude(151.21);
        // The fix goes straight to the tracker singleton, so the activity finds a location when it
        // is built.
        LocationTracker.getInstance().onLocation(location);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class)
                .putExtra("type", ApiClient.LoginType.GOCATCH);
        activity = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        // Running the main looper lets the work the activity posted during setup finish before any
        // field is filled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fill(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns null when no DriverAbortDialog is among the fragments, which means validation
     * stopped the submit.
     */
    private DriverAbortDialog submit() {
        activity.findViewById(R.id.sign_up_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DriverAbortDialog) return (DriverAbortDialog) f;
        }
        return null;
    }

    @Test
    public void invalidPhoneOrPasswordIsRefusedBeforeTheConfirmStep() {
        fill(R.id.first_name_field, "Sam");
        fill(R.id.email_field, "sam@example.com");
        fill(R.id.password_field, "secret");
        fill(R.id.password_verify_field, "secret");

        // An empty phone gives no dialog and an error on the phone field itself.
        fill(R.id.mobile_phone_edit_text, "");
        assertNull(submit());
        assertNotNull(((EditText) activity.findViewById(R.id.mobile_phone_edit_text)).getError());

        fill(R.id.mobile_phone_edit_text, "0412 345 678");
        // With "abc" as the password and "secret" as its repeat, the error shows on the wrapper
        // layout, not on the field.
        fill(R.id.password_field, "abc");
        assertNull(submit());
        assertNotNull(((TextInputLayout) activity.findViewById(R.id.password_wrapper)).getError());

        fill(R.id.password_field, "secret");
        // With a valid phone and matching passwords, the confirm dialog appears.
        assertTrue(submit() != null);
    }
}
