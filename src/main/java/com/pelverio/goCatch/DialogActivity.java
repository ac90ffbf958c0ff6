/*
 * Shows a pushed message as an alert dialog in its own activity, which turns the screen on and
 * appears over the lock screen. Each new intent, including the launch intent, replaces the visible
 * dialog. When the "foreground" extra is false, the dialog gains the app icon, the title and a
 * View button that opens SplashActivity with skip_splash. When it is true, the activity reports
 * itself to ActivityTracker while resumed. Close or a back-key release finishes the activity.
 */
package com.pelverio.goCatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.pelverio.goCatch.services.ActivityTracker;

public class DialogActivity extends Activity {

    /**
     * Kept so that a later intent can dismiss the old dialog before showing its own.
     */
    private AlertDialog dialog;
    private boolean foreground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Routes the launch intent through onNewIntent, so the first message and later ones take
        // the same path.
        onNewIntent(getIntent());
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        foreground = intent.getBooleanExtra("foreground", false);
        String message = intent.getStringExtra("message");
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        else
            builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The dialog is not cancelable, so back is handled here by finishing on
                        // key release; returning false leaves the event unconsumed.
                        if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.getAction() == KeyEvent.ACTION_UP))
                            finish();
                        return false;
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        if (!foreground) {
            builder.setIcon(R.drawable.app_icon)
                    .setTitle(getString(R.string.app_name))
                    .setPositiveButton("View", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(DialogActivity.this, SplashActivity.class);
                            intent.putExtra("skip_splash", true);
                            startActivity(intent);
                        }
                    });
        }
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = builder.create();
        dialog.show();

        // Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it
        // on briefly after the immediate release.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //noinspection deprecation
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                (PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "TAG");
        wakeLock.acquire();
        wakeLock.release();
    }

    @Override protected void onPause() {
        super.onPause();

        // Only a foreground alert registers itself with ActivityTracker, so only a foreground
        // alert clears that entry on pause.
        if (foreground)
            ActivityTracker.getInstance().setCurrentActivity(null);
    }

    @Override protected void onResume() {
        super.onResume();

        if (foreground)
            ActivityTracker.getInstance().setCurrentActivity(this);
    }

    @Override public void onAttachedToWindow() {
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
}
