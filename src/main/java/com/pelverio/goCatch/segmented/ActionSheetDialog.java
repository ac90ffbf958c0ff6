package com.pelverio.goCatch.segmented;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelverio.goCatch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog pinned to the bottom of the screen that slides in on show. On dismiss it closes only when
 * the slide-out animation ends.
 */
public class ActionSheetDialog extends Dialog implements Animation.AnimationListener {
    private Context context;
    private Animation slideInAnimation, slideOutAnimation;
    private View actionSheetView;
    private boolean dismissing;
    private List<View> views;
    private List<Button> buttons;

    public ActionSheetDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;

        views = new ArrayList<>();
        buttons = new ArrayList<>();
        slideInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.slidein);
        slideOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.slideout);
        // Only the slide-out has a listener. Its end is what finally dismisses the dialog.
        slideOutAnimation.setAnimationListener(this);

        setupWindow();
    }

    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // Configure how to dim background, cancelable state, modal patterns, etc.
        // See setFlags(), clearFlags()
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // Background dimming, affects others than content.
        // 0.0 - 1.0 for 0% - 100% dim.
        params.dimAmount = 0.8f;

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Screen location, affects the container position within parent.
        params.gravity = Gravity.BOTTOM;

        window.setAttributes(params);
        // The content view is set after the window attributes. The sheet view can only be looked
        // up once it has been inflated.
        setContentView(R.layout.action_sheet);

        this.actionSheetView = findViewById(R.id.actionSheet);
    }

    /**
     * Buttons turned off by an earlier dismiss are turned back on here.
     */
    public void show() {
        // Enable all buttons in the action sheet.
        for (Button button : buttons) {
            button.setClickable(true);
        }

        // Start show animation and show dialog.
        actionSheetView.startAnimation(slideInAnimation);
        super.show();
    }

    public void dismiss() {
        // Ignore repeated calls while the slide-out animation is running, and calls while the
        // sheet is not showing, whose animation would never run or end.
        if (dismissing || !isShowing()) {
            return;
        }

        // Cleared only in onAnimationEnd, so calls to dismiss during the slide-out do nothing.
        dismissing = true;

        // Disable all buttons in the action sheet.
        for (Button button : buttons) {
            button.setClickable(false);
        }

        // Start slide down animation, listen for animation end
        // before call super.dismiss().
        actionSheetView.startAnimation(slideOutAnimation);
    }

    /**
     * Items are appended to what is already there, never replaced. A view that already has a
     * parent cannot be added again.
     */
    public void addItems(List<View> views, List<Button> buttons) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.views);
        for (View view : views) {
            ll.addView(view);
            this.views.add(view);
        }

        ll = (LinearLayout) findViewById(R.id.buttonPanel);
        for (Button button : buttons) {
            ll.addView(button);
            this.buttons.add(button);
        }
    }

    public LinearLayout getButtonPanel() {
        return (LinearLayout) findViewById(R.id.buttonPanel);
    }

    /**
     * Only the slide-out animation has this listener, so the dialog really closes only here.
     */
    public void onAnimationEnd(Animation animation) {
        // Animation over, dismiss the dialog.
        dismissing = false;
        super.dismiss();
    }

    public void onAnimationRepeat(Animation animation) {}

    public void onAnimationStart(Animation animation) {}
}
