/*
 * Receives GCM push intents as JobIntentService work and turns them into notifications, alerts,
 * sounds or an app launch. enqueue schedules the work under a fixed job id, and onHandleWork
 * passes only non-empty "gcm" messages to handlePush, which parses the JSON in the "push" extra.
 * Its "appState" array lists AppState codes in order. The first code that fits whether the app is
 * in the foreground picks the action: a mode-specific system notification, a DialogActivity alert,
 * or opening SplashActivity. Sounds come from two parallel tables indexed by the push's "sound"
 * number.
 */
package com.pelverio.goCatch;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.services.ActivityTracker;
import com.pelverio.goCatch.services.AppLogger;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends JobIntentService {

    /**
     * Parallel tables: the same index names a media file for AppUtils.playMedia and a raw resource
     * for notification sounds, so both must keep the same order and length.
     */
    private static final String[] soundNames = {"flag_alert", "quiet_job_alert", "blips", "advanced_booking", "complete_job"};
    private static final int[] soundResIds = {R.raw.flag_alert, R.raw.quiet_job_alert, R.raw.blips, R.raw.advanced_booking, R.raw.complete_job};

    /**
     * handlePush maps each incoming number to a constant by its position in values(), so
     * declaration order fixes the codes 0 to 3.
     */
    private enum AppState {
        BACKGROUND_NOTIF(0),
        FOREGROUND_ALERT(1),
        BACKGROUND_ALERT(2),
        FORCE_OPEN_APP(3);

        private int code;
        AppState(int code) {
            this.code = code;
        }
    }

    public static void enqueue(Context context, Intent intent) {
        // Every enqueue uses job id 4456, so all pushes are queued as work of one job.
        enqueueWork(context, GcmIntentService.class, 4456, intent);
    }


    @Override protected void onHandleWork(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        AppLogger.getInstance().logInfoFormatted("GcmIntentService - received message with type %s", messageType);

        // Messages of the error and deleted-messages types are dropped, as are messages with empty
        // extras; of the rest, only type "gcm" is handled.
        if (!extras.isEmpty() &&
                !"send_error".equals(messageType) &&
                !"deleted_messages".equals(messageType)) {

            if ("gcm".equals(messageType)) {
                handlePush(extras);
            }
        }
    }

    private void handlePush(Bundle extras) {
        String push = extras.getString("push");
        if (push != null) {
            try {

                JSONObject data = new JSONObject(push);
                // A missing "appState", or push text that is not JSON, throws JSONException; the
                // catch below logs it and nothing is shown.
                JSONArray appState = data.getJSONArray("appState");

                AppState[] values = AppState.values();
                boolean foreground = isAppForeground();

                for (int i = 0; i < appState.length(); i++) {
                    // Non-numeric entries default to values.length and are skipped by the range
                    // check below.
                    int index = appState.optInt(i, values.length);

                    if (index < values.length) {
                        // A state that does not fit the current foreground flag continues to the
                        // next entry; for example, appState [0, 1] while in the foreground skips 0
                        // and shows the alert for 1.
                        switch (values[index]) {
                            case BACKGROUND_NOTIF:
                                if (foreground)
                                    continue;
                                showNotification(data);
                                break;

                            case FOREGROUND_ALERT:
                                if (!foreground)
                                    continue;
                                showForegroundAlert(foreground, data);
                                break;

                            case BACKGROUND_ALERT:
                                if (foreground)
                                    continue;
                                // Uses the same alert path as the foreground case but passes
                                // false, so the dialog gets its title and View button.
                                showForegroundAlert(foreground, data);
                                break;

                            case FORCE_OPEN_APP:
                                if (foreground)
                                    continue;
                                openSplash();
                                playSound(data);
                                break;
                        }

                        // Reached only after an action has run, so at most one action fires per
                        // push.
                        break;
                    }
                }
            } catch (JSONException e) {
                AppLogger.getInstance().logErrorFormatted("push notification received but did not contain an appState - %s", e.getLocalizedMessage());
            }
        } else {
            AppLogger.getInstance().logError("Push notification did not contain push key! - " + extras);
        }
    }

    public void openSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    public boolean showForegroundAlert(boolean isForeground, JSONObject data) {

        boolean result = false;
        // optString falls back to "", so the null check always passes; a push without a message
        // still shows an empty alert and returns true.
        String message = data.optString("message", "");

        if (message != null) {
            result = true;
            Intent alertIntent = new Intent(this, DialogActivity.class);
            alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alertIntent.addFlags(0x00800000); // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            alertIntent.addFlags(0x40000000); // FLAG_ACTIVITY_NO_HISTORY
            alertIntent.putExtra("message", message);
            // Tells DialogActivity whether to add the icon, the title and the View button, which
            // it does only when this is false.
            alertIntent.putExtra("foreground", isForeground);
            startActivity(alertIntent);
            playSound(data);
        }
        return result;
    }

    public void playSound(JSONObject data) {
        if (data.has("sound")) {
            // A sound plays only when "sound" is present; a non-numeric value gives 1, and any
            // index of 5 or more also falls back to 1.
            int soundIndex = data.optInt("sound", 1);
            if (soundIndex >= soundNames.length)
                soundIndex = 1;
            AppUtils.playMedia(soundNames[soundIndex]);
        }
    }

    /**
     * Passenger mode gets the passenger notification; every other mode gets the driver variant.
     */
    public boolean showNotification(JSONObject data) {
        if (Settings.Mode.passengerMode.equals(Settings.getInstance().getMode()))
            return showPassengerNotification(data);
        else
            return showDriverNotification(data);
    }

    private boolean showPassengerNotification(JSONObject data) {
        boolean result = false;
        String message = data.optString("message", "");

        if (message != null) {
            result = true;

            Intent resultIntent = new Intent(this, SplashActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(this, 0, resultIntent, 0);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, getString(R.string.passenger_notification_channel_id))
                            .setContentTitle(getString(R.string.app_name))
                            .setTicker(message)
                            .setContentText(message)
                            .setSmallIcon(R.drawable.app_icon_notification)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon))
                            .setContentIntent(resultPendingIntent)
                            .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(message))
                            .setAutoCancel(true);

            // An absent or non-numeric "sound" defaults past the end of the table, so no custom
            // sound is set; for example, 2 picks R.raw.blips through an android.resource URI.
            int soundIndex = data.optInt("sound", soundResIds.length);
            if (soundIndex < soundResIds.length) {
                Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + soundResIds[soundIndex]);
                mBuilder.setSound(uri);
            }

            // Both variants post with id 9047, so each new notification replaces the previous one.
            NotificationManager mNotifyMgr = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);

            // POST the notification
            mNotifyMgr.notify(9047, mBuilder.build());
        }
        return result;
    }


    private boolean showDriverNotification(JSONObject data) {
        boolean result = false;
        String message = data.optString("message", "");

        if (message != null) {
            result = true;

            Intent resultIntent = new Intent(this, SplashActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Unlike the passenger variant, tapping this notification skips the splash screen, and
            // the notification has high priority. Its sound is played directly after posting
            // rather than attached to the notification.
            resultIntent.putExtra("skip_splash", true);

            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(this, 0, resultIntent, 0);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, getString(R.string.driver_notification_channel_id))
                            .setContentTitle(getString(R.string.app_name))
                            .setTicker(message)
                            .setContentText(message)
                            .setSmallIcon(R.drawable.app_icon_notification)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon))
                            .setContentIntent(resultPendingIntent)
                            .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(message))
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setAutoCancel(true);

            int soundIndex = data.optInt("sound", soundResIds.length);

            NotificationManager mNotifyMgr = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);

            // POST the notification
            mNotifyMgr.notify(9047, mBuilder.build());

            if (soundIndex < soundNames.length)
                AppUtils.playMedia(soundNames[soundIndex]);
        }
        return result;
    }

    /**
     * Reads the foreground state kept by ActivityTracker, which DialogActivity also updates.
     */
    private boolean isAppForeground() {
        return ActivityTracker.getInstance().isInForeground();
    }
}
