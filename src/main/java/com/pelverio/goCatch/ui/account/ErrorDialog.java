/*
 * Shows a one-button alert whose text is fixed at creation: newInstance puts the message into the
 * fragment's argument bundle under "message", and onCreateDialog reads it back every time the
 * dialog is built.
 */
package com.pelverio.goCatch.ui.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pelverio.goCatch.R;

/**
 * One-button dialog showing a message. The message is kept in the arguments, so it survives
 * re-creation.
 */
public class ErrorDialog extends DialogFragment {

    /**
     * Use this factory rather than the plain constructor, because only the factory sets the
     * arguments that onCreateDialog reads.
     */
    public static ErrorDialog newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        ErrorDialog dialog = new ErrorDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When no arguments are set, the message falls back to null instead of failing on the
        // missing bundle.
        String message = getArguments() != null ? getArguments().getString("message") : null;
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
