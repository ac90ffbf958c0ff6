/*
 * Stand-in for Google Cloud Messaging. Registering gives this app install a registration token (one
 * per sender id, kept in the app's preferences, so it stays the same across calls); there is no
 * messaging server, so nothing is delivered by itself. A message is an intent with the action
 * com.google.android.c2dm.intent.RECEIVE; its "message_type" extra says its type ("gcm" when absent).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Blocking, like the real call. A missing sender id fails as the server would. */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
            throw new IOException("INVALID_SENDER");
        }
        String key = "token:" + TextUtils.join(",", senderIds);
        SharedPreferences preferences = context.getSharedPreferences("gcm-stand-in", Context.MODE_PRIVATE);
        String token = preferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, token).commit();
        }
        return token;
    }

    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) return null;
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
