/*
 * Touch listener for a TextView that detects a press on its left compound drawable and passes it
 * to a subclass hook.
 */
package com.pelverio.goCatch.util;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public abstract class DrawableLeftTouchListener implements View.OnTouchListener {

    /**
     * Raw pixels, not dp, so the effective margin shrinks on dense screens.
     */
    private int tolerance = 10;
    Drawable drawable;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v instanceof TextView) {
            TextView textView = (TextView)v;

            // Index 0 is the left drawable. The field is overwritten on each touch, so it becomes
            // null once the view loses its drawable.
            final Drawable drawables[] = textView.getCompoundDrawables();
            if (drawables != null && drawables.length == 4)
                drawable = drawables[0];

            if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null)
            {
                int x = (int)event.getX();
                int y = (int)event.getY();

                Rect bounds = drawable.getBounds();
                // Example: drawable width 48, left padding 16, compound padding 8 gives a hit zone
                // for x from 0 to 82, and for y the padded content height widened by 10.
                if (x >= 0 && x <= bounds.width() + v.getPaddingLeft() + textView.getCompoundDrawablePadding() + tolerance && y >= v.getPaddingTop() - tolerance && y <= v.getHeight() - v.getPaddingBottom() + tolerance) {
                    // A false result, and every miss, lets the view handle the touch normally.
                    return onDrawableClick(event);
                }
            }
        }

        return false;
    }

    public abstract boolean onDrawableClick(MotionEvent event);

}
