package com.pelverio.goCatch.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverio.goCatch.NavigationAdapter;
import com.pelverio.goCatch.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on a screen: types into a field, taps a view, reads and answers the dialog on top. */
public final class Ui {

    private Ui() {
    }

    /** The device's next fix, where it last was: screens that only listen for updates get one. */
    public static void locate() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        App.pass(10);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        App.settle();
    }

    /** A finger's touch in the middle of that view where it shows, as the screen hands it to the window. */
    public static void tap(Activity activity, int id) throws InterruptedException {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        App.settle();
    }

    /** Taps the entry of the screen's drawer with that caption. */
    public static void drawer(Activity activity, String caption) throws InterruptedException {
        ListView list = activity.findViewById(R.id.left_drawer);
        for (int i = 1; i < list.getCount(); i++)
            if (caption.equals(((NavigationAdapter.NavigationItem) list.getItemAtPosition(i)).getTitle()))
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
        App.settle();
    }

    /** Hands a finished screen's result to the screen that started it, as the system does. */
    public static void result(Activity from, Activity to) throws InterruptedException {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        App.settle();
    }

    /** The texts of the dialog shown last, while it shows; "" when none shows. */
    public static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        if (dialog != null && dialog.isShowing())
            collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** Taps a view of the dialog shown last (a button id such as android.R.id.button1, or its own layout's). */
    public static void answer(int id) throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        App.settle();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown())
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
