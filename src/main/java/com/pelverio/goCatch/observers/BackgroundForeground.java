package com.pelverio.goCatch.observers;

import android.arch.lifecycle.d;

/**
 * Empty class that only implements d and declares no members of its own.
 */
public class BackgroundForeground implements d {
}
