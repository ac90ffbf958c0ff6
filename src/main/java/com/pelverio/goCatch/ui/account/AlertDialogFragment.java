/*
 * Shows an alert with an optional title and message and up to two buttons, and reports which
 * button was tapped, with a request code, to the target fragment as a
 * DialogsManager.DialogActionListener. A caller gets an instance from replaceInstance (or
 * newInstance), which first dismisses the previous instance's dialog. It then calls showDialog or
 * showDialogWithNegative, which store the texts and add the fragment. onCreateDialog builds the
 * dialog from those fields, which are restored from the saved state when the fragment is
 * recreated.
 */
package com.pelverio.goCatch.ui.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.pelverio.goCatch.DialogsManager;
import com.pelverio.goCatch.services.AppLogger;

public class AlertDialogFragment extends DialogFragment {
    private int type; // 0 - one button, two with a negative label
    /**
     * Handed back unchanged to the listener so that the target can tell its dialogs apart.
     */
    private int requestCode;
    private String title;
    private String message;
    private String positiveLabel;
    private String negativeLabel;
    /**
     * The instance last made by replaceInstance, which is dismissed when a new one replaces it.
     */
    public static AlertDialogFragment current;

    public static AlertDialogFragment newInstance() {
        return replaceInstance();
    }

    public static AlertDialogFragment replaceInstance() {
        if (current != null) {
            if (current.getDialog() != null) {
                current.getDialog().dismiss();
            }
        }

        current = new AlertDialogFragment();
        return current;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The keys must match those written in onSaveInstanceState; without this, a recreated
        // fragment would build its dialog from default fields.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
            requestCode = savedInstanceState.getInt("requestCode");
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            positiveLabel = savedInstanceState.getString("positiveLabel");
            negativeLabel = savedInstanceState.getString("negativeLabel");
        }
        // Any type other than 0 gets DialogFragment's own dialog, and none of the texts or buttons
        // here are set on it.
        if (type == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The dialog closes first; the target fragment must implement
                    // DialogsManager.DialogActionListener, or the cast fails.
                    dialog.dismiss();
                    ((DialogsManager.DialogActionListener)getTargetFragment()).onDialogConfirmed(requestCode);
                }
            });
            // An empty negative label leaves its button off.
            builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    ((DialogsManager.DialogActionListener)getTargetFragment()).onDialogCancelled(requestCode);
                }
            });
            // An empty or null message or title is left off the dialog rather than shown blank.
            if (!TextUtils.isEmpty(message)) {
                builder.setMessage(message);
            }

            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            return builder.create();
        } else {
            return super.onCreateDialog(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
        outState.putInt("requestCode", requestCode);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putString("positiveLabel", positiveLabel);
        outState.putString("negativeLabel", negativeLabel);
    }

    /**
     * The one-button form: it passes "" as the negative label.
     */
    public void showDialog(FragmentManager manager, int dialogType, int tag, String newTitle, String newMessage, String newButton) {
        AppLogger.getInstance().logInfoFormatted("DialogsManager::showDialog type:%d tag:%d title:%s mes:%s pos:%s", dialogType, tag, newTitle, newMessage, newButton);
        showDialogWithNegative(manager, dialogType, tag, newTitle, newMessage, newButton, "");
    }

    public void showDialogWithNegative(FragmentManager manager, int dialogType, int tag, String newTitle, String newMessage, String newPositiveButton, String newNegativeButton) {
        AppLogger.getInstance().logInfoFormatted("DialogsManager::showDialog type:%d tag:%d title:%s mes:%s pos:%s neg:%s", dialogType, tag, newTitle, newMessage, newPositiveButton, newNegativeButton);
        // These fields must be set before the fragment is added, since onCreateDialog reads them
        // when it builds the dialog.
        type = dialogType;
        requestCode = tag;
        message = newMessage;
        title = newTitle;
        positiveLabel = newPositiveButton;
        negativeLabel = newNegativeButton;

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, null);
        // This lets the dialog be added even after the activity has saved its state; in that case
        // the add may be lost if that state is later restored.
        ft.commitAllowingStateLoss();
    }
}
