package com.pelverio.goCatch.support;

import com.pelverio.goCatch.PelveRio;
import com.squareup.leakcanary.internal.LeakCanaryInternals;

/**
 * The app as the tests start it. Robolectric creates a new Application for every test in one
 * process, while LeakCanary allows one install a process: each test's app forgets the previous
 * test's watcher, then starts exactly as PelveRio does.
 */
public class TestPelveRio extends PelveRio {

    @Override public void onCreate() {
        LeakCanaryInternals.installedRefWatcher = null;
        super.onCreate();
    }
}
