/*
 * Foreground service that requests high-accuracy location updates delivered as broadcasts to
 * BackgroundLocationHandler. It shows a persistent notification while online. onCreate builds the
 * location clients and the PendingIntent, and registers a receiver for location-provider and
 * power-save changes. With overlay permission it also adds a draggable chat-head overlay whose red
 * icon marks a settings problem. A START_FOREGROUND_SERVICE intent starts updates at the interval
 * it carries and enters foreground mode. STOP_FOREGROUND_SERVICE ends foreground mode and stops
 * the service, and onDestroy removes the updates, the receiver and the overlay. Provider or
 * power-save changes post or cancel warning notifications and restart updates once the problem
 * clears.
 */
package com.pelverio.goCatch.services;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.SplashActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnSuccessListener;

public class BackgroundLocationService extends Service {
    private static final String START_FOREGROUND_SERVICE = "START_FOREGROUND_SERVICE";
    private static final String STOP_FOREGROUND_SERVICE = "STOP_FOREGROUND_SERVICE";
    /**
     * Default interval in milliseconds (3 seconds), used when the start intent carries no
     * "background-location-interval" extra.
     */
    private static final int BACKGROUND_LOCATION_INTERVAL = 1000 * 3;

    NotificationManager notificationManager;
    private FusedLocationProviderClient locationClient;
    private SettingsClient settingsClient;
    private PendingIntent locationPendingIntent;
    private BroadcastReceiver providerReceiver;
    private WindowManager windowManager;
    /**
     * Holds 0 until onStartCommand receives a non-null intent. startLocationUpdates reads it for
     * both the normal and the fastest interval.
     */
    private int intervalMillis;

    private View chatHeadView;
    /**
     * Stays null when the overlay isn't created, so every use checks it first.
     */
    private View redIconView;

    private Notification notification;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);
        // The same PendingIntent is used to request and to remove updates, so
        // removeLocationUpdates matches the earlier request. FLAG_CANCEL_CURRENT replaces any
        // PendingIntent left with this request code.
        locationPendingIntent = PendingIntent.getBroadcast(this, 490047, new Intent(this, BackgroundLocationHandler.class), PendingIntent.FLAG_CANCEL_CURRENT);

        createProviderReceiver();

        // The overlay needs Marshmallow and the draw-over-apps permission. Without them,
        // chatHeadView and windowManager stay null and onDestroy skips removing the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            chatHeadView = LayoutInflater.from(this).inflate(R.layout.chat_head, null);
            redIconView = chatHeadView.findViewById(R.id.red_icon);
            redIconView.setVisibility(View.GONE);

            int layoutFlag;
            // Oreo and later require TYPE_APPLICATION_OVERLAY for app overlay windows; earlier
            // versions use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // FLAG_NOT_FOCUSABLE keeps the overlay from taking key focus, so input still goes to
            // the app underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    layoutFlag,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            params.gravity = Gravity.TOP | Gravity.LEFT;
            // An x of the full screen width pushes the head to the right edge. The y places it
            // near the vertical middle, raised by the status bar height and 35 dp.
            params.x = AppUtils.getScreenWidth();
            params.y = (AppUtils.getScreenHeight()/2) - AppUtils.getStatusBarHeight() - AppUtils.dpToPx(35.0F);
            // The touch listener keeps this same params object and changes it on every move, so it
            // must be the object passed to addView.
            makeChatHeadDraggable(params);

            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.addView(chatHeadView, params);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        }
        // Registered here and unregistered in onDestroy. These two calls must stay paired, or the
        // receiver leaks or unregistering throws.
        registerReceiver(providerReceiver, filter);
    }

    // Moves the overlay with the finger; a touch that barely moved opens the app
    private void makeChatHeadDraggable(final WindowManager.LayoutParams params) {
        if (chatHeadView != null) {
            chatHeadView.setOnTouchListener(new View.OnTouchListener() {
                private int lastAction;
                private int startParamX;
                private int startParamY;
                private float touchDownRawX;
                private float touchDownRawY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The start position and raw touch point are saved so each move is
                            // computed from the drag's start, not added step by step.
                            startParamX = params.x;
                            startParamY = params.y;
                            touchDownRawX = event.getRawX();
                            touchDownRawY = event.getRawY();
                            lastAction = event.getAction();
                            return true;
                        case MotionEvent.ACTION_UP:
                            // The finger's total travel from touch down decides between a tap and
                            // a drag.
                            float xMove = Math.abs(event.getRawX() - touchDownRawX);
                            float yMove = Math.abs(event.getRawY() - touchDownRawY);
                            if (isTap(xMove, yMove)) {
                                openApp();
                            }
                            lastAction = event.getAction();
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // Example: a drag started at x 500 with the finger now 40 px to the
                            // right sets x to 540. updateViewLayout applies it.
                            params.x = startParamX + (int) (event.getRawX() - touchDownRawX);
                            params.y = startParamY + (int) (event.getRawY() - touchDownRawY);
                            windowManager.updateViewLayout(chatHeadView, params);
                            lastAction = event.getAction();
                            return true;
                        // Other actions are not consumed, so cancel and multi-touch events fall
                        // through to return false.
                        default:
                            break;
                    }
                    return false;
                }

                private boolean isTap(float xMove, float yMove) {
                    // Travel of at most 20 px on each axis counts as a tap. For example, 15 and 5
                    // opens the app, while 25 and 0 is a drag.
                    return xMove <= 20 && yMove <= 20;
                }
            });
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Stopping when the task is swiped away runs onDestroy, which removes the updates, the
        // receiver and the overlay.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The default applies both when the intent is null and when it lacks the interval extra.
        int interval = BACKGROUND_LOCATION_INTERVAL;
        if (intent != null) {
            interval = intent.getIntExtra("background-location-interval", BACKGROUND_LOCATION_INTERVAL);
        }
        if (intent != null) {
            AppLogger.getInstance().logError("Background Location Service :: interval - " + interval + " INTENT - " + intent);
            // With a null intent, intervalMillis keeps its previous value and no action runs.
            intervalMillis = interval;
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case START_FOREGROUND_SERVICE:
                        // Foreground mode starts even without fine location permission; only the
                        // location request depends on it.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            startLocationUpdates();
                        }
                        startForegroundMode();
                        break;
                    case STOP_FOREGROUND_SERVICE:
                        stopForegroundMode();
                        break;
                }
            }
        }
        // If the system kills the service, it restarts it and redelivers the last intent, so the
        // start action runs again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        stopLocationUpdates();
        unregisterReceiver(providerReceiver);
        if (chatHeadView != null && windowManager != null) {
            windowManager.removeView(chatHeadView);
        }
        super.onDestroy();
    }

    /**
     * With the default 3000 ms, the interval is 6000 and the fastest interval 3000.
     */
    private void startLocationUpdates() {
        AppLogger.getInstance().logInfo("BACKGROUND LOCATION: starting background location");
        LocationRequest request = LocationRequest.create();
        request.setInterval((long) (intervalMillis*2));
        request.setFastestInterval(intervalMillis);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        requestLocationUpdates(request);
    }

    private void requestLocationUpdates(final LocationRequest request) {
        LocationSettingsRequest settingsRequest = buildSettingsRequest(request);
        // Updates are requested only after the device's location settings pass the check. A failed
        // check has no listener, so no updates start.
        settingsClient.checkLocationSettings(settingsRequest)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // Permission is checked again because this callback runs later and the
                        // grant may have been revoked.
                        if (ActivityCompat.checkSelfPermission(BackgroundLocationService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            locationClient.requestLocationUpdates(request, locationPendingIntent);
                        }
                    }
                });
    }

    public void stopLocationUpdates() {
        AppLogger.getInstance().logInfo("BACKGROUND LOCATION: stopping background location");
        locationClient.removeLocationUpdates(locationPendingIntent);
    }

    private void startForegroundMode() {
        AppLogger.getInstance().logDebug("Foreground service started!");
        if (getPackageManager() != null) {
            // Tapping the notification opens SplashActivity through createLaunchIntent.
            PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0, createLaunchIntent(), 0);
            // The notification is built once and reused on later start commands.
            if (notification == null) {
                notification = buildNotification(mainPendingIntent);
            }
            // startForeground shows the notification and keeps the service in the foreground until
            // stopForegroundMode.
            startForeground(43765, notification);
        }
    }

    private Notification buildNotification(PendingIntent mainPendingIntent) {
        // Oreo and later need a notification channel, so the builder gets the driver channel id.
        // Only this channel version is marked ongoing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return buildChannelNotification(mainPendingIntent);
        }
        return new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setTicker("You are currently online. Tap to open Taxora.")
                .setContentText("You are currently online. Tap to open Taxora.")
                .setSmallIcon(R.drawable.app_icon_notification)
                .setPriority(Notification.PRIORITY_LOW)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon))
                .setContentIntent(mainPendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("You are currently online. Tap to open Taxora."))
                .build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private Notification buildChannelNotification(PendingIntent mainPendingIntent) {
        return new NotificationCompat.Builder(this, getString(R.string.driver_notification_channel_id))
                .setContentTitle(getString(R.string.app_name))
                .setTicker("You are currently online. Tap to open Taxora.")
                .setContentText("You are currently online. Tap to open Taxora.")
                .setSmallIcon(R.drawable.app_icon_notification)
                .setPriority(Notification.PRIORITY_LOW)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon))
                .setContentIntent(mainPendingIntent)
                .setOngoing(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("You are currently online. Tap to open Taxora."))
                .build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private Notification buildChannelNotificationWithText(PendingIntent mainPendingIntent, String text) {
        return new NotificationCompat.Builder(this, getString(R.string.driver_notification_channel_id))
                .setContentTitle(getString(R.string.app_name))
                .setTicker(text)
                .setContentText(text)
                .setSmallIcon(R.drawable.app_icon_notification)
                .setPriority(Notification.PRIORITY_LOW)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon))
                .setContentIntent(mainPendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .build();
    }

    private Notification buildNotificationWithText(PendingIntent mainPendingIntent, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return buildChannelNotificationWithText(mainPendingIntent, text);
        }
        return new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setTicker(text)
                .setContentText(text)
                .setSmallIcon(R.drawable.app_icon_notification)
                .setPriority(Notification.PRIORITY_LOW)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon))
                .setContentIntent(mainPendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .build();
    }

    private void stopForegroundMode() {
        AppLogger.getInstance().logDebug("Stopping foreground location service");
        // Passing true removes the notification. stopSelf then leads to onDestroy, which stops
        // location updates.
        stopForeground(true);
        stopSelf();
    }

    private LocationSettingsRequest buildSettingsRequest(LocationRequest request) {
        return new LocationSettingsRequest.Builder()
                .addLocationRequest(request)
                .build();
    }

    /**
     * Used after a warning clears so the request is sent again, with the settings check, under the
     * restored settings.
     */
    private void restartLocationUpdates() {
        stopLocationUpdates();
        startLocationUpdates();
    }

    private void notifyWarning(Intent intent, int notificationId, String message) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, createLaunchIntent(), 0);
        // Each warning has its own notification id, so the GPS and power-save warnings can be
        // shown and cancelled separately.
        notificationManager.notify(notificationId,
                buildNotificationWithText(pendingIntent, message));
    }

    private void onSystemBroadcast(Intent intent) {
        // Dispatches on the action; only the two actions added to the filter in onCreate reach
        // here.
        if (LocationManager.PROVIDERS_CHANGED_ACTION.matches(intent.getAction())) {
            handleLocationProvidersChanged(intent);
        } else if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.matches(intent.getAction())) {
            handlePowerSaveChanged(intent);
        }
    }

    private void handleLocationProvidersChanged(Intent intent) {
        // When the location providers are not all enabled, the overlay badge shows and a warning
        // is posted. Otherwise the badge hides, the warning is cancelled and updates restart.
        if (!LocationTracker.getInstance().isBothEnabled()) {
            if (redIconView != null) {
                redIconView.setVisibility(View.VISIBLE);
            }
            notifyWarning(intent, 4833, "Your GPS location settings have been disabled on your device. Re-enable these settings to receive accurate location updates.");
        } else {
            if (redIconView != null) {
                redIconView.setVisibility(View.GONE);
            }
            notificationManager.cancel(4833);
            restartLocationUpdates();
        }
    }

    private void handlePowerSaveChanged(Intent intent) {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Below Lollipop the power-save check is skipped and the else branch runs. The filter only
        // listens for this action on Lollipop and later.
        if (powerManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && powerManager.isPowerSaveMode()) {
            if (redIconView != null) {
                redIconView.setVisibility(View.VISIBLE);
            }
            notifyWarning(intent, 48763, "Power Saving mode has been detected on your device. Disable these settings to receive accurate location updates.");
        } else {
            if (redIconView != null) {
                redIconView.setVisibility(View.GONE);
            }
            notificationManager.cancel(48763);
            restartLocationUpdates();
        }
    }

    private void createProviderReceiver() {
        providerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts with no action are ignored before dispatch.
                if (intent != null && intent.getAction() != null) {
                    onSystemBroadcast(intent);
                }
            }
        };
    }

    private Intent createLaunchIntent() {
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK is needed to start an activity from a service context. EXCLUDE_FROM_RECENTS and
        // NO_HISTORY keep the launched screen out of recents and the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("skip_splash", true);
        return intent;
    }

    private void openApp() {
        startActivity(createLaunchIntent());
    }
}
