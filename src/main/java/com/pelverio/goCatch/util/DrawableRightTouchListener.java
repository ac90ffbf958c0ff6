/*
 * Touch listener for a TextView that detects a press on its right compound drawable and hands it
 * to a subclass hook.
 */
package com.pelverio.goCatch.util;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelverio.goCatch.AppUtils;

public abstract class DrawableRightTouchListener implements View.OnTouchListener {

    /**
     * Ten dp converted to pixels, so the extra touch margin is the same physical size on any
     * density.
     */
    private int tolerance = AppUtils.dpToPx(10);
    Drawable drawable;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v instanceof TextView) {
            TextView textView = (TextView)v;

            final Drawable drawables[] = textView.getCompoundDrawables();
            if (drawables != null && drawables.length == 4)
                drawable = drawables[2];

            if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null)
            {
                int x = (int)event.getX();
                int y = (int)event.getY();

                Rect bounds = drawable.getBounds();
                // Example: width 400, right padding 16, drawable 48, compound padding 8, tolerance
                // 30 gives start 298 and end 414, so the zone extends past the padding edge.
                int start = v.getWidth() - v.getPaddingRight() - bounds.width() - textView.getCompoundDrawablePadding() - tolerance;
                int end = v.getWidth() - v.getPaddingRight() + tolerance;


                // Vertically the whole view height counts, with no tolerance.
                if (x >= start && x <= end && y >= 0 && y <= v.getHeight()) {
                    return onDrawableClick(event);
                }
            }
        }

        return false;
    }

    public abstract boolean onDrawableClick(MotionEvent event);

}
