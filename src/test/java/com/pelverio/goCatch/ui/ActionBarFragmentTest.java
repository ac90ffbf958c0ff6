/*
 * Starts the signed-in passenger's map screen, then calls its state callback by hand instead of
 * waiting for polls. A pending in-app notification set on the trip context becomes a titled dialog
 * that plays a sound. A pending message given with the ERROR state becomes an alert. Each check
 * reads the newest dialog from Robolectric's shadows, so it must come straight after the state
 * change that made it.
 */
package com.pelverio.goCatch.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.Sounds;
import com.pelverio.goCatch.data.NotificationMessage;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.support.App;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

/** The booking panel's in-app message and error dialogs, as states reach the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ActionBarFragmentTest {

    @Test
    public void aServerMessageAndAnErrorShowAsDialogs() throws Exception {
        App.host();
        App.restoreSession(App.PASSENGER_SESSION);
        GoCatchMapActivity home = (GoCatchMapActivity) App.start();
        App.settle();
        // The players list is taken before the state change, so the player started for the
        // message's sound is the first entry checked below.
        List<ShadowMediaPlayer> players = Sounds.record();
        // An INAPP_MESSAGE as the message notifier keeps it for the next screen update.
        TripContext.getInstance().setPendingAction(new NotificationMessage(new JSONObject(
                "{\"type\":\"INAPP_MESSAGE\",\"data\":{\"title\":\"Storm warning\",\"message\":\"Expect delays\",\"sound\":\"blips.wav\",\"severity\":\"high\"}}")));
        // SCAN_TAXIS is passed only to trigger a screen update; the dialog comes from the pending
        // action set just above.
        home.onStateChanged(JobStatus.SCAN_TAXIS, false);
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("Storm warning", ((TextView) message.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Expect delays", ((TextView) message.findViewById(R.id.message_text)).getText().toString());
        // The payload names "blips.wav", and the expected source is the raw resource named without
        // the extension.
        assertEquals(Sounds.raw("blips"), players.get(0).getDataSource());

        TripContext.getInstance().setPendingMessage("Your booking could not be made.");
        // With ERROR the pending message goes to an AlertDialog, which is read only after
        // App.settle, unlike the message dialog above.
        home.onStateChanged(JobStatus.ERROR, false);
        App.settle();
        assertEquals("Your booking could not be made.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
