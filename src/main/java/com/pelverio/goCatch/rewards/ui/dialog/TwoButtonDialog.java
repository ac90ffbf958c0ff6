/*
 * Shows a bottom sheet with an optional title, subtitle, side text and body, plus a positive and a
 * negative button whose text color and background can be changed. Callers create it with the
 * constructor, configure it through the setters and then show it; onViewCreated copies the fields
 * onto the views. Every configured field is written in onSaveInstanceState and read back in
 * onViewCreated, so the content survives recreation. The callback is not saved and is cleared when
 * the view is destroyed, so taps after recreation reach TwoButtonCallback only if it is set again.
 */
package com.pelverio.goCatch.rewards.ui.dialog;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelverio.goCatch.PelveRio;
import com.pelverio.goCatch.R;

public class TwoButtonDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    TextView bodyView;
    TextView titleView;
    TextView subtitleView;
    TextView sideTextView;
    Button positiveButton;
    Button negativeButton;

    String title;
    String subtitle;
    String sideText;
    String body;
    String positiveText;

    TwoButtonCallback callback;

    /**
     * -1 marks the positive color as unset, and the positive text then keeps the layout's color.
     */
    int positiveColor = -1;
    int negativeColor = -1;
    /**
     * Default backgrounds, used unless setPositiveDrawable or setNegativeDrawable replace them.
     */
    int positiveDrawable = R.drawable.material_green_button;
    int negativeDrawable = R.drawable.card_view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.membership_bottom_two_button_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        positiveButton = view.findViewById(R.id.membership_dialog_positive_button);
        negativeButton = view.findViewById(R.id.membership_dialog_negative_button);
        titleView = view.findViewById(R.id.membership_dialog_title);
        subtitleView = view.findViewById(R.id.membership_dialog_subtitle);
        sideTextView = view.findViewById(R.id.membership_dialog_side_text);
        bodyView = view.findViewById(R.id.membership_dialog_body);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        // After recreation the fields start from their defaults, so they are read back first.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("two_button_member_dialog_title");
            subtitle = savedInstanceState.getString("two_button_member_dialog_subtitle");
            sideText = savedInstanceState.getString("two_button_member_dialog_sidetext");
            body = savedInstanceState.getString("two_button_member_dialog_body");
            positiveText = savedInstanceState.getString("two_button_member_dialog_positive_text");
            // The current field value is the fallback, so a missing key keeps the default; for
            // example, positiveColor stays -1.
            positiveColor = savedInstanceState.getInt("two_button_member_dialog_positive_color", positiveColor);
            positiveDrawable = savedInstanceState.getInt("two_button_member_dialog_positive_drawable", positiveDrawable);
            negativeColor = savedInstanceState.getInt("two_button_member_dialog_negative_color", negativeColor);
            negativeDrawable = savedInstanceState.getInt("two_button_member_dialog_negative_drawable", negativeDrawable);
        }

        // Any text field left null hides its view with GONE, so the sheet shows only the parts
        // that were set.
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (subtitle != null) {
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
        if (sideText != null) {
            sideTextView.setText(sideText);
        } else {
            sideTextView.setVisibility(View.GONE);
        }
        if (body != null) {
            bodyView.setText(body);
        } else {
            bodyView.setVisibility(View.GONE);
        }

        // A null positive text keeps the label from the layout.
        if (positiveText != null) {
            positiveButton.setText(positiveText);
        }

        positiveButton.setBackgroundResource(positiveDrawable);
        negativeButton.setBackgroundResource(negativeDrawable);
        // Unlike the positive color, the negative color is applied even at its default of -1,
        // which as an ARGB int is opaque white.
        negativeButton.setTextColor(negativeColor);
        if (positiveColor != -1) {
            positiveButton.setTextColor(positiveColor);
        }
    }

    /**
     * Each setter only stores the value and returns this for chaining. It must run before the view
     * is created, because the fields are read only in onViewCreated.
     */
    public TwoButtonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TwoButtonDialog setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public TwoButtonDialog setSideText(String sideText) {
        this.sideText = sideText;
        return this;
    }

    public TwoButtonDialog setBody(String body) {
        this.body = body;
        return this;
    }

    public TwoButtonDialog setPositiveColor(int color) {
        this.positiveColor = color;
        return this;
    }

    public TwoButtonDialog setNegativeColor(int color){
        this.negativeColor = color;
        return this;
    }

    public TwoButtonDialog setPositiveDrawable(int positiveDrawable) {
        this.positiveDrawable = positiveDrawable;
        return this;
    }

    public TwoButtonDialog setNegativeDrawable(int negativeDrawable) {
        this.negativeDrawable = negativeDrawable;
        return this;
    }

    public TwoButtonDialog setCallback(TwoButtonCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Returns void, so it cannot sit inside a setter chain and must be called as its own
     * statement.
     */
    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys must match the reads in onViewCreated. Null strings are stored and read back as
        // null, which keeps the hidden views hidden after recreation.
        outState.putString("two_button_member_dialog_title", title);
        outState.putString("two_button_member_dialog_subtitle",subtitle);
        outState.putString("two_button_member_dialog_sidetext",sideText);
        outState.putString("two_button_member_dialog_body",body);
        outState.putString("two_button_member_dialog_positive_text", positiveText);
        outState.putInt("two_button_member_dialog_positive_color", positiveColor);
        outState.putInt("two_button_member_dialog_positive_drawable", positiveDrawable);
        outState.putInt("two_button_member_dialog_negative_color", negativeColor);
        outState.putInt("two_button_member_dialog_negative_drawable", negativeDrawable);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The callback is dropped with the view, so a recreated sheet reports nothing until
        // setCallback is called again.
        this.callback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.callback = null;
        if (getActivity() != null) {
            // The watcher is looked up through the activity, so the fragment is handed over only
            // while an activity is still attached.
            PelveRio.refWatcherFor(getActivity()).watch(this);
        }
    }

    /**
     * Implemented by the caller, with one method per button.
     */
    public interface TwoButtonCallback {
        void onPositive();

        void onNegative();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.membership_dialog_negative_button:
                // The sheet dismisses only after a callback has run. With no callback set, a tap
                // leaves it open.
                if (callback != null) {
                    callback.onNegative();
                    dismiss();
                }
                break;
            case R.id.membership_dialog_positive_button:
                if (callback != null) {
                    callback.onPositive();
                    dismiss();
                }
                break;
            default:
                break;

        }
    }
}
