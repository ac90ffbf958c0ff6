/*
 * Each check sets the server's version fields on Support, then restarts the app through prompt.
 * prompt first nulls AppVersionChecker's singleton by reflection, so the new values are asked for
 * again. The @After method restores 7.9.11 and 7.0.0; the prompt text also reports 7.9.11 as the
 * installed version.
 */
package com.pelverio.goCatch.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.services.AppVersionChecker;
import com.pelverio.goCatch.support.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import server.Support;

/** The home screen's version check: the server's newer version prompts, a mandatory one forces. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateFragmentTest {
    /**
     * Set by each prompt call, so later steps read fragments and started activities from the
     * latest start.
     */
    private AppCompatActivity home;

    @After
    public void restoreVersions() {
        Support.version = "7.9.11";
        Support.passengerMinVersion = "7.0.0";
    }

    /**
     * Returns the active fragment once it is the update prompt; the await fails the test if the
     * check never shows it.
     */
    private Fragment prompt() throws Exception {
        // The checker keeps the server's answer for a day: this start asks again.
        Field instance = AppVersionChecker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the null target sets it on the class itself.
        instance.set(null, null);
        App.host();
        App.restoreSession(App.PASSENGER_SESSION);
        home = (AppCompatActivity) App.start();
        App.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.activeFragment) instanceof AppUpdateFragment);
        return home.getSupportFragmentManager().findFragmentById(R.id.activeFragment);
    }

    @Test
    public void aNewerVersionPromptsAndAMandatoryOneLeavesOnlyTheStore() throws Exception {
        // 8.0.0 is above the installed 7.9.11 while the minimum stays 7.0.0, so the prompt is
        // optional and its dismiss button works.
        Support.version = "8.0.0";
        View prompt = prompt().getView();
        assertEquals("Version 8.0.0 of goCatch is available. You have version 7.9.11.",
                ((TextView) prompt.findViewById(R.id.app_update_body_text)).getText().toString());
        prompt.findViewById(R.id.dismiss_update).performClick();
        assertFalse(home.getSupportFragmentManager().findFragmentById(R.id.activeFragment) instanceof AppUpdateFragment);

        // Raising the minimum to 8.0.0 puts the installed 7.9.11 below it, so the second prompt
        // hides its dismiss button.
        Support.passengerMinVersion = "8.0.0";
        prompt = prompt().getView();
        assertEquals(View.GONE, prompt.findViewById(R.id.dismiss_update).getVisibility());
        prompt.findViewById(R.id.update_now).performClick();
        // Update now must start a VIEW intent on the market URI for the app's package, checked as
        // the next started activity.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.pelverio.goCatch", store.getDataString());
    }
}
