/*
 * Sends push messages through the manifest-declared receiver and GcmIntentService in a running
 * app, then checks what each one produces: a notification, a sound, an alert activity or the
 * splash. Each test first hosts the server, restores a passenger session and starts home. leave()
 * pauses home and advances the clock so the app counts as backgrounded. push() builds the
 * broadcast, runs the receiver by hand, confirms a job was scheduled and then runs the service's
 * work directly. In the background, appState [1,0] gives a notification and [3] starts the splash.
 * In front, [3,0,1] gives only the alert dialog.
 */
package com.pelverio.goCatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.support.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Push messages to the started app: the declared receiver hands each to GcmIntentService, which
 * shows it the way its appState asks for, as the app is in front or not.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    private Application app;
    private Activity home;
    private NotificationManager notifications;

    @Before
    public void startTheApp() throws Exception {
        App.host();
        App.restoreSession(App.PASSENGER_SESSION);
        home = App.start();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // JobIntentService keeps the scheduler of the first app that enqueued: this test's app gets its own.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private and static, so access has to be forced before the shared map can be
        // cleared.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** The home screen goes away; the app counts as in the background 1.5 s later. */
    private void leave() {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        // 1600 ms passes the 1.5 s threshold with 100 ms to spare, so the app is in the background
        // when the push arrives.
        App.pass(1600);
    }

    private void push(String json) throws Exception {
        // The action and package select the app's own receiver, and the JSON travels in the "push"
        // extra; the same intent is later passed to the service's work.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("push", json);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(message, 0);
        // Exactly one receiver must match, so the receiver instantiated below is unambiguous.
        assertEquals(1, receivers.size());
        // Robolectric delivers no broadcast to manifest receivers and runs no scheduled job: the
        // test hands the message to the receiver, then runs the service's work.
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, message);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Application.JOB_SCHEDULER_SERVICE);
        // Confirms that the receiver enqueued work (the first pending job has id 4456) before that
        // work is run by hand.
        assertEquals(4456, scheduler.getAllPendingJobs().get(0).getId());
        // Runs the service's work synchronously with the original intent, because the scheduler
        // never fires the job here.
        Robolectric.setupService(GcmIntentService.class).onHandleWork(message);
    }

    @Test
    public void theSplashMakesTheModesChannelsAndABackgroundPushNotifiesOnIt() throws Exception {
        // The passenger channel is high importance and carries a sound, while the marketing
        // channel is low importance.
        NotificationChannel trips = notifications.getNotificationChannel("passenger_channel");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, trips.getImportance());
        assertNotNull(trips.getSound());
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("marketing_channel").getImportance());
        leave();
        // Backgrounded, appState [1,0] posts on the passenger channel under id 9047 with the
        // message as text, and starts no activity.
        push("{\"appState\":[1,0],\"message\":\"Your taxi has arrived\",\"sound\":2}");
        Notification notification = shadowOf(notifications).getNotification(9047);
        assertEquals("passenger_channel", notification.getChannelId());
        assertEquals("Your taxi has arrived", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Running the splash again in driver mode creates the driver channel without a sound; the
        // alert sound is instead played through a media player, which the recorder captures.
        Settings.getInstance().setMode(Settings.Mode.driverMode);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(notifications.getNotificationChannel("driver_channel").getSound());
        List<ShadowMediaPlayer> players = Sounds.record();
        // appState [0] with sound 0 posts on the driver channel and starts a player on the
        // flag_alert raw resource.
        push("{\"appState\":[0],\"message\":\"New job nearby\",\"sound\":0}");
        assertEquals("driver_channel", shadowOf(notifications).getNotification(9047).getChannelId());
        assertEquals(Sounds.raw("flag_alert"), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // A background alert opens the dialog in its background form, with the View button.
        shadowOf(app).clearNextStartedActivities();
        // appState [2] in the background starts DialogActivity, and its "foreground" extra is
        // false.
        push("{\"appState\":[2],\"message\":\"New job nearby\"}");
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), alert.getComponent().getClassName());
        // The default is true, so a missing extra also fails this check.
        assertFalse(alert.getBooleanExtra("foreground", true));
    }

    @Test
    public void aPushInFrontSkipsBackgroundStatesAndShowsTheAlert() throws Exception {
        // leave() is not called, so home is still resumed and the push counts as in front: only
        // DialogActivity starts, and no notification is posted.
        push("{\"appState\":[3,0,1],\"message\":\"Your driver is waiting\"}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, shadowOf(notifications).size());

        // Building the activity from the started intent shows the dialog with the push message; in
        // front, the positive View button is hidden.
        DialogActivity alert = Robolectric.buildActivity(DialogActivity.class, started).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your driver is waiting", shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work queued by the click before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.isFinishing());
    }

    @Test
    public void forceOpenAppStartsTheSplash() throws Exception {
        leave();
        push("{\"appState\":[3],\"sound\":1}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // The start comes from outside an activity, and Android requires FLAG_ACTIVITY_NEW_TASK
        // for that.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
