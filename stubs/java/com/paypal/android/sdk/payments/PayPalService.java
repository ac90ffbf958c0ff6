package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for PayPal's background service (a billing service, not served here): it only keeps
 * the configuration it was started with; it talks to nobody.
 */
public class PayPalService extends Service {

    static PayPalConfiguration configuration;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            configuration = intent.getParcelableExtra("com.paypal.android.sdk.paypalConfiguration");
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
