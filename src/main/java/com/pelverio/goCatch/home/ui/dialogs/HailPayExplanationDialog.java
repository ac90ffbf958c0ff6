/*
 * Shows the hail-and-pay explanation as a dialog built from its own layout, and closes it when the
 * layout's exit icon is tapped, because the fragment itself is the click listener that calls
 * dismiss.
 */
package com.pelverio.goCatch.home.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.pelverio.goCatch.R;

public class HailPayExplanationDialog extends DialogFragment implements View.OnClickListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With no attached activity there is no context for the builder or inflater, so the plain
        // base dialog is returned with no title and no explanation content.
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.hail_and_pay_explanation_dialog, null);
            view.findViewById(R.id.exit_icon).setOnClickListener(this);
            builder.setView(view);
            return builder.create();
        } else {
            return dialog;
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
