/*
 * Checks two parts of app start: the Application's version-upgrade check and the splash screen's
 * choice of next activity. Both tests go through signIn, which clears the shared preferences and
 * stores a session only when one is given. The upgrade check must always overwrite the stored
 * version with the current one. It sets "upgrade-while-logged-in" only when the stored version is
 * older and a session exists. The splash test advances the main looper past the timed steps and
 * joins the wait thread before it reads which activity was started.
 */
package com.pelverio.goCatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.login.ui.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The start: the Application's version check and the splash's hand-over to login or home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Settings settings;

    @Before
    public void setUp() {
        settings = Settings.getInstance();
    }

    private void signIn(String session) throws Exception {
        // commit writes synchronously, so the clear is complete before a session is stored or
        // read.
        settings.getPreferences().edit().clear().commit();
        if (session != null)
            settings.updateUserData(new JSONObject().put("sessionId", session));
    }

    private boolean upgradeFlagged(String storedVersion, String session) throws Exception {
        signIn(session);
        settings.setAppVersion(storedVersion);
        ((PelveRio) RuntimeEnvironment.getApplication()).checkVersionUpgrade();
        // Every case, flagged or not, must end with the current version stored.
        assertEquals(AppUtils.getVersionName(), settings.appVersion());
        return settings.getPreferences().getBoolean("upgrade-while-logged-in", false);
    }

    @Test
    public void versionUpgradeIsFlaggedOnlyForAnOlderVersionWithASession() throws Exception {
        // Only the first case flags: the others have no session, a newer stored version ("99.0")
        // or the same version.
        assertTrue(upgradeFlagged("7.9.2", "session-1"));
        assertFalse(upgradeFlagged("7.9.2", null));
        assertFalse(upgradeFlagged("99.0", "session-1"));
        assertFalse(upgradeFlagged(AppUtils.getVersionName(), "session-1"));
    }

    private String startedAfterSplash(String session) throws Exception {
        signIn(session);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // 1.5 s delay and the 2 s slide, then the wait thread's 2 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        splash.waitThread.join(10000);
        assertTrue(splash.isFinishing());
        controller.pause();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void splashLeadsToLoginWhenLoggedOutAndToHomeWithASession() throws Exception {
        assertEquals(LoginActivity.class.getName(), startedAfterSplash(null));
        assertEquals(HomeActivity.class.getName(), startedAfterSplash("session-1"));
    }
}
