package com.pelverio.goCatch.observers;

import android.arch.lifecycle.LifecycleObserver;

/**
 * Empty class that only implements LifecycleObserver and declares no members of its own.
 */
public class BackgroundForeground implements LifecycleObserver {
}
