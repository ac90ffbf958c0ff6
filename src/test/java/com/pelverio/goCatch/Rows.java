package com.pelverio.goCatch;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Ui;

/** Taps on the app's list screens: a row by its text, and Help from the home drawer. */
public final class Rows {
    private Rows() {
    }

    /** Taps the row that shows this text and returns it. */
    public static View click(ListView list, String text) {
        for (int position = 0; position < list.getCount(); position++) {
            View row = list.getAdapter().getView(position, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return row;
            }
        }
        fail("no row " + text);
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** Starts the app signed in with that session and opens Help from the home screen's drawer. */
    public static HelpActivity openHelp(String session) throws Exception {
        App.host();
        App.restoreSession(session);
        Activity home = App.start();
        Ui.drawer(home, home.getString(R.string.menu_Help));
        return (HelpActivity) App.follow(home);
    }
}
