/*
 * Unbound service whose only behaviour is to log an error when the user swipes the app's task
 * away.
 */
package com.pelverio.goCatch.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CoreTaskService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        AppLogger.getInstance().logError("CoreTaskService :: we've been swiped away!");
    }
}
