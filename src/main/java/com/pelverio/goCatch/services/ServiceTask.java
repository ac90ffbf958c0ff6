/*
 * Base type for tasks that start with a Context and report whether they're enabled.
 */
package com.pelverio.goCatch.services;

import android.content.Context;

public abstract class ServiceTask implements AnalyticsTracker {

    public abstract void onStart(Context context);

    public abstract boolean isEnabled();
}
