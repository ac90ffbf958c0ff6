/*
 * Shows the launch splash and holds it until a timer, a tap and Google Play services let it close;
 * onPause then starts the main UI when play services are available. onCreate sets up notification
 * channels, remote config, analytics, mode-specific text and dialogs. It then runs a car
 * animation, and the animation's end starts waitThread. waitThread polls every 100 ms and calls
 * finish once the delay has run out or been cut short by a touch, and once playServicesStatus,
 * which onResume sets, is SUCCESS. With the skip_splash extra, onCreate returns before the
 * animation and onResume finishes at once.
 */
package com.pelverio.goCatch;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.media.AudioRouter;
import com.pelverio.goCatch.services.Analytics;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.services.LocationTracker;
import com.pelverio.goCatch.services.RemoteConfigManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SplashActivity extends AppCompatActivity implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {

    // Splash screen timer
    protected boolean waitForDelay = true;
    protected int splashDuration = 2000; //2 seconds
    private Dialog playServicesErrorDialog;
    private AlertDialog locationDialog;
    private boolean locationCheckNeeded;
    private TextView splashText;
    /**
     * Starts at a value other than ConnectionResult.SUCCESS, so waitThread keeps looping until
     * onResume stores a real status.
     */
    private int playServicesStatus = 1;
    private boolean skipSplash = false;
    private ImageView carImage;

    final Thread waitThread = new Thread() {
        @Override
        public void run() {
            int wait = 0;
            try {
                // wait grows by 100 per sleep only while waitForDelay is true. For example, with
                // no touch and play services available, the loop exits after 20 sleeps, about 2000
                // ms. A touch makes the delay part false at the next check, but the loop still
                // waits for SUCCESS.
                while ((waitForDelay && wait < splashDuration) || playServicesStatus != ConnectionResult.SUCCESS) {
                    sleep(100);
                    if (waitForDelay) {
                        wait += 100;
                    }
                }
            } catch (InterruptedException e) {
            } finally {
                // finish runs in finally, so an interrupt also ends the splash; the onPause that
                // follows launches the main UI if play services report SUCCESS.
                finish();

            }
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.splash);
        {// Oreo channel creation
            // createNotificationChannels checks the Android version itself, so this call is made
            // on every version.
            createNotificationChannels();
        }
        {// Firebase Remote config
            RemoteConfigManager remote = RemoteConfigManager.getInstance();
            remote.fetch();
            carImage = (ImageView)findViewById(R.id.car_image);
        }
        initAnalytics();
        splashText = (TextView) findViewById(R.id.splash_screen_text);
        // Passenger mode gets its own slogan and logo background; every other mode gets the driver
        // slogan.
        if(Settings.Mode.passengerMode.equals(Settings.getInstance().getMode())){
            splashText.setText("Lower Fares Everyday");
            findViewById(R.id.logo).setBackgroundResource(R.drawable.passenger_splash_logo);
        }
        else{
            splashText.setText("Drive On Your Schedule");
        }
        AppUtils.setStatusBarColor(this, R.color.status_bar_color);

        //Change Nav Bar Color
        if(getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(android.graphics.Color.BLACK);
        }


        // Create alert dialog to handle location off case
        createLocationDialog();

        // Cancel any outstanding notifications
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app is currently showing.
        notificationManager.cancelAll();

        createLocationDialog();

        //Get Audio Singleton ready
        AudioRouter.activate();

        // The caller may ask to skip the splash animation
        skipSplash = getIntent().getBooleanExtra("skip_splash",false);

        // Returning here skips the animation, so waitThread is never started; onResume finishes
        // the activity instead.
        if(skipSplash){
            return;
        }

        // The car slides from x 0 to the screen width less 20 dp. For example, on a 1080 px screen
        // where dpToPx(20) gives 60, it ends at 1020 px.
        ValueAnimator position = ValueAnimator.ofInt(0, AppUtils.getScreenWidth() - AppUtils.dpToPx(20.0F));
        position.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int x = (Integer) animator.getAnimatedValue();
                carImage.setTranslationX(x);
            }
        });



        position.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Because the wait starts only after the slide, the splash lasts at least the 1500
                // ms start delay plus the 2000 ms animation, then up to splashDuration more.
                waitThread.start();

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        position.setInterpolator(new DecelerateInterpolator());
        position.setDuration(2000);
        // The car stays still for 1500 ms before the 2000 ms decelerating slide begins.
        position.setStartDelay(1500);

        position.start();

    }

    private void initAnalytics() {
        FirebaseAnalytics.getInstance(this);
    }

    private void createLocationDialog() {
        locationDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.location_Service_Off_title))
                .setMessage(getString(R.string.location_Service_Off_msg))
                .setOnKeyListener(this)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.action_settings), this)
                .create();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch down ends the timed delay; returning true consumes every touch event.
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            waitForDelay = false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);

        if (Settings.Mode.driverMode.equals(Settings.getInstance().getMode())){
            AppUtils.setStatusBarColor(this, R.color.status_bar_color);
        }

        if(Settings.Mode.passengerMode.equals(Settings.getInstance().getMode()))
            locationCheckNeeded = !LocationTracker.getInstance().isBothDisabled();
        else
            locationCheckNeeded = LocationTracker.getInstance().isNetworkEnabled();


        // The status is rechecked on every resume, so returning from the play-services resolution
        // screen can change it and release waitThread.
        playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            // The dialog cannot be cancelled. The back key reaches onKey, which closes the splash.
            // An error the user can't resolve has no dialog.
            playServicesErrorDialog = GooglePlayServicesUtil.getErrorDialog(playServicesStatus, this, 69);
            if (playServicesErrorDialog != null) {
                playServicesErrorDialog.setCancelable(false);
                playServicesErrorDialog.setOnKeyListener(this);
                playServicesErrorDialog.show();
            }
        }
        AppEventsLogger.activateApp(this, getString(Analytics.getFacebookAppIdRes()));
        // With skip_splash, finishing here leads straight to onPause, which starts the main UI
        // when play services report SUCCESS.
        if(skipSplash){
            finish();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        AppLogger.getInstance().logDebug("Splash-onPause()");
        Analytics.onPause(this);
        // Any showing error dialog is closed on every pause; the next onResume builds a fresh one
        // if the status is still not SUCCESS.
        if (playServicesErrorDialog != null && playServicesErrorDialog.isShowing()) {
            playServicesErrorDialog.dismiss();
        }

        // onPause runs on any pause, not only after finish, so the main UI is started whenever the
        // splash pauses with play services available.
        if (playServicesStatus == ConnectionResult.SUCCESS) { // We can launch the regular application UI


            PelveRio app = (PelveRio) getApplication();
            app.initUserInterface((Context) this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    private void openLocationSettings() {
        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }



    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Back on either of these dialogs closes the splash. Returning true consumes every key, so
        // other keys do nothing while they show.
        if ((dialog == locationDialog || dialog == playServicesErrorDialog) && keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            finish();
        }

        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the location dialog registers this as a button listener; its positive button opens
        // the system location settings.
        openLocationSettings();
        dialog.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.setStatusBarColor(this, R.color.status_bar_color);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private void createNotificationChannels(){
        // Notification channels exist only from Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel[] channels = null;
            if(Settings.Mode.passengerMode.equals(Settings.getInstance().getMode())){
                channels  = createPassengerChannels();
            }
            else{
                channels = createDriverChannels();
            }
            // Creating a channel again under an existing id on each launch is allowed and keeps
            // the user's own settings for that channel.
            if(notificationManager != null && channels.length > 0){
                for (NotificationChannel channel : channels) {
                    notificationManager.createNotificationChannel(channel);
                }
            }

        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel[] createDriverChannels(){
        String channelId = getString(R.string.driver_notification_channel_id);
        String channelName = getString(R.string.driver_notification_channel_name);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        // The driver channel is high importance but has no sound.
        notificationChannel.setSound(null, null);
        return new NotificationChannel[]{notificationChannel};
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel[] createPassengerChannels(){
        // Passenger mode creates two channels: the passenger channel at high importance and a
        // marketing channel at low importance.
        NotificationChannel[] channels =  new NotificationChannel[2];

        NotificationChannel passChannel = createPassengerChannel();
        NotificationChannel marketingChannel = createMarketingChannel();

        channels[0] = passChannel;
        channels[1] = marketingChannel;

        return channels;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel createPassengerChannel(){
        String channelId = getString(R.string.passenger_notification_channel_id);
        String channelName = getString(R.string.passenger_notification_channel_name);
        String channelDescription = getString(R.string.passenger_notification_channel_description);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setDescription(channelDescription);
        return notificationChannel;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel createMarketingChannel(){
        String channelId = getString(R.string.passenger_notification_marketing_channel_id);
        String channelName = getString(R.string.passenger_notification_marketing_channel_name);
        String channelDescription = getString(R.string.passenger_notification_marketing_channel_description);
        // Low importance lets marketing notifications appear without making a sound.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setDescription(channelDescription);
        return notificationChannel;
    }


}
