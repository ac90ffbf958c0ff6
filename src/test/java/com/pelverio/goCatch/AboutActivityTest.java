/*
 * Drives the About screen, reached through Help as a signed-in passenger, and checks its list rows
 * against app data and the server's stored preferences. The first test reads rows 0 and 1 as the
 * version name and code, then follows each legal row into the web view and checks the URL it
 * loaded. The second test checks that the checkbox on row 4 mirrors the account's "hide-mobile"
 * preference and that tapping it posts the flipped value. It then checks that reopening the screen
 * restores the server's value over a locally reset setting.
 */
package com.pelverio.goCatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.support.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Accounts;
import server.Support;

/** About, opened from Help: the version rows, the legal pages and the passenger's call opt-out. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private HelpActivity help;

    @Before
    public void openHelp() throws Exception {
        help = Rows.openHelp(App.PASSENGER_SESSION);
    }

    private ListView openAbout() throws Exception {
        Rows.click(help.findViewById(R.id.options), "About");
        return ((AboutActivity) App.follow(help)).findViewById(R.id.about_list);
    }

    /**
     * Builds the row through the adapter with no recycled view and reads the text of its label.
     */
    private static String value(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.helpListItemLabel)).getText().toString();
    }

    @Test
    public void showsTheVersionAndBuildAndOpensTheLegalPages() throws Exception {
        ListView list = openAbout();
        assertEquals(AppUtils.getVersionName(), value(list, 0));
        assertEquals(String.valueOf(AppUtils.getVersionCode()), value(list, 1));
        AboutActivity about = (AboutActivity) list.getContext();
        for (String[] page : new String[][]{{"Terms and Conditions", about.getString(R.string.passenger_tnc_url)},
                {"Privacy", about.getString(R.string.inapp_privacy)}}) {
            Rows.click(list, page[0]);
            WebViewActivity web = (WebViewActivity) App.follow(about);
            assertEquals(page[1], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void preventDriverCallsReadsHideMobileFromTheServerAndPostsTheNewValue() throws Exception {
        String account = Accounts.bySession(App.PASSENGER_SESSION).id;
        JsonElement stored = Support.preference(account, "hide-mobile");
        // An account with no stored preference counts as not hidden.
        boolean hidden = stored != null && stored.getAsBoolean();
        ListView list = openAbout();
        // Lets the screen's pending work finish before the checkbox is built, so the box reflects
        // the fetched preference.
        App.settle();
        CheckBox box = list.getAdapter().getView(4, null, list).findViewById(R.id.helpListItemCheckbox);
        assertEquals(hidden, box.isChecked());

        box.performClick();
        App.await(() -> Settings.getInstance().driverCallOptOut() == !hidden);
        assertEquals(!hidden, Support.preference(account, "hide-mobile").getAsBoolean());

        // The local setting is put back to the old value before reopening, so a flipped box can
        // only come from the screen reading the server again.
        Settings.getInstance().setDriverCallOptOut(hidden);
        list = openAbout();
        App.await(() -> Settings.getInstance().driverCallOptOut() == !hidden);
        box = list.getAdapter().getView(4, null, list).findViewById(R.id.helpListItemCheckbox);
        assertEquals(!hidden, box.isChecked());
    }
}
