package com.pelverio.goCatch;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.pelverio.goCatch.services.ActivityTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: each is shown the way its appState asks for, as the app is in front or not. */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = ActivityTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aPushInTheBackgroundPostsANotification() {
        push("{\"appState\":[1,0],\"message\":\"Your taxi has arrived\"}");

        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(9047);
        assertEquals("Your taxi has arrived", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPushInFrontSkipsBackgroundStatesAndShowsTheAlert() {
        ActivityTracker.getInstance().setCurrentActivity(Robolectric.buildActivity(Activity.class).get());
        push("{\"appState\":[3,1],\"message\":\"Your driver is waiting\"}");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Your driver is waiting", started.getStringExtra("message"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void aGcmMessageGoesThroughTheDeclaredReceiverToTheService() throws Exception {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("push", "{}");
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(message, 0);
        assertEquals(1, receivers.size());
        // Robolectric delivers no broadcast to manifest receivers here: the test hands it on.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        receiver.onReceive(app, message);

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Application.JOB_SCHEDULER_SERVICE);
        assertEquals(4456, scheduler.getAllPendingJobs().get(0).getId());
    }

    private void push(String json) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("push", json);
        Robolectric.setupService(GcmIntentService.class).onHandleWork(intent);
    }
}
