/*
 * Text field that shows a clear icon at its right edge only while it has focus, and empties its
 * text when that icon is tapped. The view is its own focus listener, and each focus change swaps
 * the right drawable and the touch listener together, so the icon and its tap handling appear and
 * vanish at the same time.
 */
package com.pelverio.goCatch.segmented;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.util.DrawableRightTouchListener;

public class ClearableEditText extends AppCompatEditText implements View.OnFocusChangeListener {

    public ClearableEditText(Context context) {
        super(context);
        initView();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOnFocusChangeListener(this);
        setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Left, top and bottom drawables are kept as they are; only index 2, the right one, is
        // replaced.
        Drawable[] oDrawable = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(
                oDrawable[0],
                oDrawable[1],
                hasFocus ? getResources().getDrawable(R.drawable.search_clear_x) : null,
                oDrawable[3]);
        setOnTouchListener(hasFocus ? clearTouchListener : null);
    }

    /**
     * Installed only while the field has focus; a tap on the right drawable sets the text to null,
     * which clears the field.
     */
    private OnTouchListener clearTouchListener = new DrawableRightTouchListener() {
        @Override
        public boolean onDrawableClick(MotionEvent event) {
            setText(null);
            return false;
        }
    };
}
