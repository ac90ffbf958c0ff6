/*
 * Static helpers for Android views. They give a view a pressed-state background, animate a
 * ScrollView, and run a dollar-incentive picker inside a dialog with a segmented radio group. They
 * also load a round profile image and set view visibility and size. The incentive picker shares
 * one click listener between the minus and plus buttons and four radio buttons. The minus and plus
 * buttons move through the group with selectNextRadio or selectPreviousRadio, which call
 * performClick, so the amount text is always set by the radio's own case in that shared listener.
 */
package com.pelverio.goCatch.segmented;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.util.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import info.hoang8f.android.segmented.SegmentedGroup;

public class SegmentedViewUtils {

    /**
     * Wraps the view's current background in a StateListDrawable. The pressed entry is added first
     * because a StateListDrawable uses the first state that matches, and the WILD_CARD entry
     * matches every state, so it must come last. Calling this twice on the same view nests the
     * earlier StateListDrawable as the fallback.
     */
    public static void setPressedBackgroundColor(View view, int color) {
        Drawable background = view.getBackground();
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(color));
        states.addState(StateSet.WILD_CARD, background);
        // Lollipop and later use setBackground; older versions fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setBackground(states);
        } else {
            view.setBackgroundDrawable(states);
        }
    }

    /**
     * Works like setPressedBackgroundColor, but the pressed layer is a filled rounded rectangle.
     * GradientDrawable.setCornerRadii expects eight values, an x and y radius for each corner,
     * starting at the top-left and going clockwise.
     */
    public static void setRoundedPressedBackground(View view, int color, float[] radii) {
        Drawable background = view.getBackground();
        GradientDrawable pressedColor = new GradientDrawable();
        pressedColor.setShape(GradientDrawable.RECTANGLE);
        pressedColor.setCornerRadii(radii);
        pressedColor.setColor(color);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, pressedColor);
        states.addState(StateSet.WILD_CARD, background);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setBackground(states);
        } else {
            view.setBackgroundDrawable(states);
        }
    }

    /**
     * On Honeycomb and later, ObjectAnimator drives the scrollY property from its current value to
     * yPosition over duration milliseconds. Older versions use smoothScrollTo, which ignores
     * duration and keeps x at 0.
     */
    public static void smoothScrollToAnimated(ScrollView scrollView, int yPosition, int duration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY", yPosition);
            animator.setDuration(duration);
            animator.start();
        } else {
            scrollView.smoothScrollTo(0, yPosition);
        }
    }

    /**
     * If currentValue is exactly one of the four amounts, that radio is checked and the text is
     * set. Any other non-empty value except "None" is shown as text without checking a radio.
     * Null, empty or "None" leaves the text and the group unchanged.
     */
    public static void setupIncentiveSelector(Dialog dialog, final TextView selectedText, final SegmentedGroup radioGroup, String currentValue) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.minus_button:
                        SegmentedGroup g = radioGroup;
                        // When nothing is checked, getCheckedRadioButtonId returns -1 and the
                        // lookup yields null, which the check below treats as "no incentive".
                        RadioButton currentRadio = g.findViewById(g.getCheckedRadioButtonId());
                        // Stepping below the first option clears the incentive
                        if (currentRadio == null || currentRadio == radioGroup.getChildAt(0)) {
                            radioGroup.clearCheck();
                            selectedText.setText("$0.00");
                        } else {
                            // This path is only reached with a checked radio after the first, so
                            // the previous child always exists here.
                            selectPreviousRadio(radioGroup);
                        }
                        break;
                    case R.id.plus_button:
                        // Stepping past the last radio does nothing (see selectNextRadio). With
                        // nothing checked, this selects the first radio.
                        selectNextRadio(radioGroup);
                        break;
                    case R.id.incentiveRadio2:
                        selectedText.setText("$2.00");
                        break;
                    case R.id.incentiveRadio5:
                        selectedText.setText("$5.00");
                        break;
                    case R.id.incentiveRadio10:
                        selectedText.setText("$10.00");
                        break;
                    case R.id.incentiveRadio15:
                        selectedText.setText("$15.00");
                        break;
                }
            }
        };
        dialog.findViewById(R.id.minus_button).setOnClickListener(listener);
        dialog.findViewById(R.id.plus_button).setOnClickListener(listener);
        // The radios get the same listener so that a direct tap and a plus or minus step both
        // update the text. The checked state itself is kept by the radio group.
        dialog.findViewById(R.id.incentiveRadio2).setOnClickListener(listener);
        dialog.findViewById(R.id.incentiveRadio5).setOnClickListener(listener);
        dialog.findViewById(R.id.incentiveRadio10).setOnClickListener(listener);
        dialog.findViewById(R.id.incentiveRadio15).setOnClickListener(listener);

        if (!TextUtils.isEmpty(currentValue) && !"None".equals(currentValue)) {
            // The text is set before the switch so that values without a matching radio are still
            // displayed.
            selectedText.setText(currentValue);
            switch (currentValue) {
                case "$2.00":
                    ((RadioButton) dialog.findViewById(R.id.incentiveRadio2)).setChecked(true);
                    break;
                case "$5.00":
                    ((RadioButton) dialog.findViewById(R.id.incentiveRadio5)).setChecked(true);
                    break;
                case "$10.00":
                    ((RadioButton) dialog.findViewById(R.id.incentiveRadio10)).setChecked(true);
                    break;
                case "$15.00":
                    ((RadioButton) dialog.findViewById(R.id.incentiveRadio15)).setChecked(true);
                    break;
            }
        }
    }

    /**
     * Clicks the radio after the checked one, or the first one if none is checked. Example with
     * four radios: if index 2 is checked, index 3 is clicked; if index 3 is checked, getChildAt(4)
     * returns null and nothing changes.
     */
    public static void selectNextRadio(SegmentedGroup group) {
        int selectedId = group.getCheckedRadioButtonId();
        RadioButton selectedButton = group.findViewById(selectedId);
        RadioButton next;
        if (selectedButton == null) {
            next = (RadioButton) group.getChildAt(0);
        } else {
            next = (RadioButton) group.getChildAt(group.indexOfChild(selectedButton) + 1);
        }
        if (next == null) {
            return;
        }
        // performClick both checks the radio and fires its click listener, so any text bound to it
        // updates.
        next.performClick();
    }

    /**
     * Mirror of selectNextRadio, except that with nothing checked it also picks the first child.
     * At index 0, getChildAt(-1) returns null and nothing happens.
     */
    public static void selectPreviousRadio(SegmentedGroup group) {
        int selectedId = group.getCheckedRadioButtonId();
        RadioButton selectedButton = group.findViewById(selectedId);
        RadioButton previous;
        if (selectedButton == null) {
            previous = (RadioButton) group.getChildAt(0);
        } else {
            previous = (RadioButton) group.getChildAt(group.indexOfChild(selectedButton) - 1);
        }
        if (previous == null) {
            return;
        }
        previous.performClick();
    }

    /**
     * An empty or null url shows the bundled default avatar with no border. Otherwise a 2 dp white
     * border is applied before ImageLoader fetches the url.
     */
    public static void loadProfileImage(CircleImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.profile_picture_default_avatar);
            imageView.setBorderColor(Color.WHITE);
            imageView.setBorderWidth(0);
        } else {
            imageView.setBorderColor(Color.WHITE);
            imageView.setBorderWidth(AppUtils.dpToPx(2));
            ImageLoader.load(imageView, url);
        }
    }

    public static void switchVisibility(View viewToHide, View viewToShow) {
        viewToHide.setVisibility(View.GONE);
        viewToShow.setVisibility(View.VISIBLE);
    }

    /**
     * Width and height are given in dp and converted to pixels. The view's layout params must be
     * ConstraintLayout.LayoutParams or the cast throws. setLayoutParams is needed so the new size
     * triggers a relayout.
     */
    public static void setSize(View view, int width, int height) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        params.width = AppUtils.dpToPx(width);
        params.height = AppUtils.dpToPx(height);
        view.setLayoutParams(params);
    }

    public static void setSquareSize(View view, int size) {
        setSize(view, size, size);
    }

}
