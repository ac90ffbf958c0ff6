package com.pelverio.goCatch.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverio.goCatch.support.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part, and no more: starts the backend stand-in, points the app at it, gives the device
 * a location, launches the splash as the launcher would, follows the activity it starts, then prints which
 * screen shows with its visible texts and writes a screenshot of it (target/start.png).
 * Run by README's start command; -Dsession=ID starts with a signed-in session.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        App.host();
        String session = System.getProperty("session");
        if (session != null && !session.isEmpty())
            App.restoreSession(session);
        Activity activity = App.start();
        if (activity == null) {
            System.out.println("The splash started no activity.");
            return;
        }
        App.pass(500);
        App.settle();
        // A screen that hands over at once (a session the server doesn't hold leads back to login).
        for (Activity next; activity.isFinishing() && (next = App.follow(activity)) != null; App.settle())
            activity = next;
        Class<?> screen = activity.getClass();
        System.out.println("Screen: " + screen.getSimpleName());
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0)
                System.out.println("  " + text.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
