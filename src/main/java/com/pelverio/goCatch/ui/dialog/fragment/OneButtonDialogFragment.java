/*
 * Shows an alert dialog with an optional title, an optional message and one positive button, and
 * reports the press to a SelectionListener. newInstance stores title and message in the fragment
 * arguments, and onCreate copies them back into fields. onCreateDialog builds the dialog and picks
 * the listener: the target fragment if it implements SelectionListener, otherwise the host
 * activity. The listener reference is dropped when the view or the fragment is destroyed.
 */
package com.pelverio.goCatch.ui.dialog.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.pelverio.goCatch.ui.dialog.listener.SelectionListener;

public class OneButtonDialogFragment extends DialogFragment {

    String title;
    String message;
    String buttonText;
    private SelectionListener callback;
    private int buttonIndex;

    /**
     * The framework recreates fragments through this no-argument constructor and restores their
     * arguments, which is why values travel in the Bundle.
     */
    public OneButtonDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param title The dialog title.
     * @param message The message body text to display.
     * @return A new instance of OneButtonDialogFragment.
     */
    public static OneButtonDialogFragment newInstance(String title, String message) {
        Bundle args = new Bundle();
        args.putString("one_button_title", title);
        args.putString("one_button_message", message);

        OneButtonDialogFragment frag = new OneButtonDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("one_button_title");
            message = getArguments().getString("one_button_message");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The target fragment wins over the activity when both implement SelectionListener. If
        // neither does, a press only dismisses the dialog.
        if (getTargetFragment() instanceof SelectionListener) {
            callback = (SelectionListener) getTargetFragment();
        } else if (getActivity() instanceof SelectionListener) {
            callback = (SelectionListener) getActivity();
        }
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        // A null label falls back to Ok.
        if (buttonText == null) {
            buttonText = "Ok";
        }
        builder.setPositiveButton(buttonText, clickListener);
        return builder.create();
    }

    /**
     * Reports buttonIndex, which keeps its default of 0 unless assigned, then dismisses the
     * dialog.
     */
    final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int i) {
            if (callback != null) {
                callback.onSelected(buttonIndex);
            }
            dismiss();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the callback stops the dialog from holding on to its host after teardown.
        // onCreateDialog resolves it again.
        this.callback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.callback = null;
    }
}
