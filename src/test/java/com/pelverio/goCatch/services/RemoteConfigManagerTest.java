/*
 * Builds a RemoteConfigManager without any fetch and checks that two keys answer with the defaults
 * the app ships.
 */
package com.pelverio.goCatch.services;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Remote config runs on the defaults the app ships. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    @Test
    public void valuesAreTheShippedDefaults() {
        FirebaseRemoteConfig config = new RemoteConfigManager().getRemoteConfig();
        assertTrue(config.getBoolean("showPremiumTaxi"));
        // The interval default is read as a long, 10000.
        assertEquals(10000L, config.getLong("polylineRequestInterval"));
    }
}
