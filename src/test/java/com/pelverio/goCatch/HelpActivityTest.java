/*
 * Opens Help from the home drawer as a signed-in passenger and drives three of its rows. Support
 * must load the passenger support URL in a web view whose chrome client switches between the video
 * and page layouts and sets or clears fullscreen. Contact Us must start a chooser that wraps a
 * multi-attachment send intent; its last attachment must be a non-empty log file served by the
 * app's provider. Select Audio Output must store the picked index and route the next sound to the
 * music stream.
 */
package com.pelverio.goCatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.media.AudioRouter;
import com.pelverio.goCatch.media.FullscreenChromeClient;
import com.pelverio.goCatch.media.VideoEnabledWebView;
import com.pelverio.goCatch.support.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

/** Help, opened from the home drawer: support page, feedback mail, audio output. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    private HelpActivity help;
    private ListView options;

    @Before
    public void openHelp() throws Exception {
        help = Rows.openHelp(App.PASSENGER_SESSION);
        options = help.findViewById(R.id.options);
    }

    @Test
    public void supportOpensThePassengerPageWithFullscreenVideo() throws Exception {
        Rows.click(options, "Support");
        WebViewActivity page = (WebViewActivity) App.follow(help);
        VideoEnabledWebView webView = page.findViewById(R.id.webView);
        assertEquals(help.getString(R.string.inapp_passenger_support), shadowOf(webView).getLastLoadedUrl());

        FullscreenChromeClient chrome = (FullscreenChromeClient) shadowOf(webView).getWebChromeClient();
        // An empty callback is enough, because only layout visibility and window flags are
        // checked.
        chrome.onShowCustomView(new View(page), () -> { });
        assertEquals(View.VISIBLE, page.findViewById(R.id.videoLayout).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.nonVideoLayout).getVisibility());
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Hiding the custom view must restore the page layout and clear the fullscreen flag.
        chrome.onHideCustomView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.nonVideoLayout).getVisibility());
        assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void contactUsStartsTheFeedbackMailWithTheLogFiles() throws Exception {
        Rows.click(options, "Contact Us");
        Intent chooser = shadowOf(help).getNextStartedActivity();
        // The chooser carries the real send intent in its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The subject doubles as the failure message, so a mismatch shows what the subject
        // actually held.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Build(238)"));
        List<Uri> logs = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The log is expected as the last stream, after any other attachments.
        Uri log = logs.get(logs.size() - 1);
        assertEquals("com.pelverio.goCatch.provider", log.getAuthority());
        // Querying through the content resolver proves that the provider can report the file's
        // display name and a size above zero; try-with-resources closes the cursor.
        try (Cursor file = help.getContentResolver().query(log, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("TaxiAppLog.txt", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertTrue(file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }

    @Test
    public void selectAudioOutputStoresTheChoiceAndTheNextSoundPlaysThere() {
        // Recording starts before the row is tapped, because players are captured only when they
        // are created.
        List<ShadowMediaPlayer> players = Sounds.record();
        Rows.click(options, "Select Audio Output");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picking item 2 makes getAudioOutput return 2, so the list position is stored unchanged.
        shadowOf(dialog).clickOnItem(2);
        assertEquals(2, Settings.getInstance().getAudioOutput());
        assertFalse(dialog.isShowing());
        AudioRouter.getInstance().play("blips");
        // Output 2 appears as STREAM_MUSIC on the player created for "blips".
        assertEquals(AudioManager.STREAM_MUSIC, players.get(0).getAudioAttributes().getVolumeControlStream());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }
}
