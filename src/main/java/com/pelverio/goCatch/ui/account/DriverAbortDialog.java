/*
 * Two-button dialog whose title, message and positive-button label come from its arguments, built
 * as an AlertDialog around a custom layout. The dismiss button only closes the dialog. The
 * positive button closes it and then passes resultCode to the listener set through setListener.
 * That listener is cleared when either the view or the fragment is destroyed, so it has to be set
 * again after re-creation.
 */
package com.pelverio.goCatch.ui.account;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelverio.goCatch.R;

public class DriverAbortDialog extends DialogFragment implements View.OnClickListener {

    private int messageResId;
    /**
     * The value -1 means "no format argument", which selects the plain message resource in
     * onCreateDialog.
     */
    private float messageArg = -1;
    private String subtitle = null;
    private int buttonTitleResId;
    private int titleResId;
    private String titleString;
    private String messageString;
    private int resultCode;
    /**
     * The value -1 means "keep the layout's colour". Because opaque white (0xFFFFFFFF) also equals
     * -1 as an int, passing white leaves the layout colour in place.
     */
    private int positiveTextColor = -1;

    Button dismissButton;
    Button positiveButton;
    TextView bodyText;
    TextView titleText;

    PositiveClickListener listener;

    public interface PositiveClickListener {
        public void onPositiveClick(int resultCode);
    }

    /**
     * Only the title string, message string and button label resource are stored. The
     * resource-based title and message keys are absent, so onCreate reads them as -1.
     */
    public static DriverAbortDialog newInstance(String titleString, String messageString, int buttonTitleResId) {
        Bundle args = new Bundle();
        args.putString("dialog_title_string", titleString);
        args.putString("dialog_message_string", messageString);
        args.putInt("dialog_button_title", buttonTitleResId);
        DriverAbortDialog fragment = new DriverAbortDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Any key that is missing reads as -1, which onCreateDialog treats as "not set".
            messageResId = getArguments().getInt("dialog_message", -1);
            buttonTitleResId = getArguments().getInt("dialog_button_title", -1);
            titleResId = getArguments().getInt("dialog_title", -1);
            titleString = getArguments().getString("dialog_title_string");
            messageString = getArguments().getString("dialog_message_string");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature applies to the base dialog, which is returned only when there is no
        // activity.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = getActivity().getLayoutInflater().inflate(R.layout.driver_abort_job_dialog, null);
            titleText = view.findViewById(R.id.two_button_dialog_title);
            dismissButton = view.findViewById(R.id.dismiss_dialog);
            positiveButton = view.findViewById(R.id.two_button_dialog_positive_button);
            bodyText = view.findViewById(R.id.two_button_dialog_body);

            // The colour is applied only if setPositiveTextColor was called before the dialog was
            // created.
            if (positiveTextColor != -1) {
                positiveButton.setTextColor(positiveTextColor);
            }

            if (titleResId != -1) {
                titleText.setText(titleResId);
            }

            // The string title is set after the resource title, so when both are present the
            // string wins.
            if (titleString != null) {
                titleText.setText(titleString);
            }

            // A message string takes priority. Otherwise messageResId is used, formatted with
            // messageArg when that is not -1. For example, a message string of "Abort job?" is
            // shown even if messageResId is also set.
            if (messageString == null) {
                if (messageArg != -1) {
                    bodyText.setText(getString(messageResId, messageArg));
                } else {
                    bodyText.setText(messageResId);
                }
            } else {
                bodyText.setText(messageString);
            }

            // The label resource is applied without a -1 check.
            positiveButton.setText(buttonTitleResId);

            dismissButton.setOnClickListener(this);
            positiveButton.setOnClickListener(this);

            builder.setView(view);
            return builder.create();
        } else {
            return dialog;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dismiss_dialog:
                dismiss();
                break;
            case R.id.two_button_dialog_positive_button:
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closing.
                dismiss();
                if (listener != null) {
                    listener.onPositiveClick(resultCode);
                }
                break;
        }
    }

    public void setSubtitle(String title) {
        this.subtitle = title;
    }

    /**
     * Returning this lets callers chain the colour setter straight after newInstance.
     */
    public DriverAbortDialog setPositiveTextColor(int color) {
        this.positiveTextColor = color;
        return this;
    }

    public void setListener(PositiveClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }
}
