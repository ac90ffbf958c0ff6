/*
 * Shows alert dialogs or a progress dialog through the support fragment manager. One static
 * current instance is swapped out by replaceInstance, which first dismisses the old dialog. A show
 * method stores the type, tag, texts and labels and adds the fragment in a transaction;
 * onCreateDialog then builds the dialog from those fields. Each button dismisses the dialog and
 * reports the tag to the hosting activity, which must implement DialogActionListener or the click
 * throws ClassCastException. A type 2 progress dialog stays up until dismissProgress is called.
 */
package com.pelverio.goCatch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelverio.goCatch.services.AppLogger;

public class MessageDialogFragment extends DialogFragment{



    /**
     * The tag from the show call is passed back, so one activity can tell its dialogs apart. The
     * positive button calls confirmed, the negative button cancelled, and the neutral button
     * dismissed.
     */
    public interface DialogActionListener {
        public void onDialogConfirmed(int tag);
        public void onDialogCancelled(int tag);
        public void onDialogDismissed(int tag);
    }

    /**
     * Any value other than 0, 1, 2 or 5 falls through to the base DialogFragment dialog.
     */
    private int type;
    private int tag;
    private String message;
    private String title;
    private String positiveLabel, negativeLabel, neutralLabel;
    private ProgressDialog progressDialog;
    /**
     * This flag guards dismissProgress, because progressDialog exists only for type 2.
     */
    private boolean progressShowing;

    /**
     * current is shared by all callers, and replaceInstance is the only place shown that assigns
     * it.
     */
    public static MessageDialogFragment current;

    public MessageDialogFragment() {
        this.progressShowing = false;
    }

    /**
     * The previous instance's progress and open dialog are dismissed before the new instance
     * replaces it, so the old dialog does not stay on screen.
     */
    public static MessageDialogFragment replaceInstance() {
        if (current != null) {
            current.dismissProgress();
            if(current.getDialog() != null) {
                current.getDialog().dismiss();
            }
        }
        current = new MessageDialogFragment();
        return current;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back and outside touches cannot close the dialog, so the user has to press a button.
        // Retaining the instance keeps the stored fields when the activity is re-created.
        setCancelable(false);
        setRetainInstance(true);
        // type 0: single positive button
        if (this.type == 0) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((DialogActionListener)getActivity()).onDialogConfirmed(tag);
                }
            });
            // message and title must not be null, because equals on null throws
            // NullPointerException. An empty string simply skips that part of the dialog.
            if (!message.equals("")) {
                dialogBuilder.setMessage(message);
            }
            if (!title.equals("")) {
                dialogBuilder.setTitle(title);
            }
            return dialogBuilder.create();
        } else if (this.type == 1) {
            // type 1: positive and negative buttons
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setPositiveButton(positiveLabel, (dialog, which) -> {
                dialog.dismiss();
                ((DialogActionListener)getActivity()).onDialogConfirmed(tag);
            });
            dialogBuilder.setNegativeButton(negativeLabel, (dialog, which) -> {
                dialog.dismiss();
                ((DialogActionListener)getActivity()).onDialogCancelled(tag);
            });
            if (!message.equals("")) {
                dialogBuilder.setMessage(message);
            }
            if (!title.equals("")) {
                dialogBuilder.setTitle(title);
            }
            return dialogBuilder.create();
        }

        else if (type == 2) {
            // type 2: progress dialog
            progressDialog = new ProgressDialog(getActivity());
            // The progress dialog uses only the message; the title and labels are ignored.
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            // Setting this flag here is how dismissProgress learns that a progress dialog exists.
            progressShowing = true;
            return progressDialog;
        } else if (type == 5) {
            // type 5: positive, negative and neutral buttons
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            // neutralLabel is set only by the showDialog overload that takes it.
            dialogBuilder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((DialogActionListener)getActivity()).onDialogConfirmed(tag);
                }
            }).setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((DialogActionListener)getActivity()).onDialogCancelled(tag);
                }
            }).setNeutralButton(neutralLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((DialogActionListener)getActivity()).onDialogDismissed(tag);

                }
            });
            if (!title.equals("")) {
                dialogBuilder.setTitle(title);
            }

            if (!message.equals("")) {
                dialogBuilder.setMessage(message);
            }
            return dialogBuilder.create();
        } else {
            // Unknown types get the default dialog, which has no content from these fields.
            return super.onCreateDialog(savedInstanceState);
        }
    }

    public void dismissProgress() {
        if (progressShowing) {
            // After the first dismissal the flag is cleared, so later calls, or calls for other
            // types, do nothing.
            progressDialog.dismiss();
            progressDialog = null;
            progressShowing = false;
        }
    }

    public void showMessage(FragmentManager fragmentManager,
                            int type, int tag, String message, String positiveLabel) {
        // The title and negative label are passed as "", but the type still comes from the caller,
        // so type 1 would show a blank-labelled negative button.
        AppLogger.getInstance().logInfoFormatted("DialogsManager::showDialog type:%d tag:%d mes:%s",
                type, tag, message);
        showDialog(fragmentManager, type, tag,
                "", message, positiveLabel, "");
    }

    /**
     * The position argument becomes the positive button's label.
     */
    public void showMessageWithPosition(FragmentManager fragmentManager,
                                        int type, int tag, String message, String position) {
        AppLogger.getInstance().logInfoFormatted("DialogsManager::showDialog type:%d tag:%d mes:%s pos:%s",
                type, tag, message, position);
        showDialog(fragmentManager, type, tag,
                "", message, position, "");
    }

    public void showTitledMessage(FragmentManager fragmentManager,
                                  int type, int tag, String title, String message, String position) {
        AppLogger.getInstance().logInfoFormatted("DialogsManager::showDialog type:%d tag:%d title:%s mes:%s pos:%s",
                type, tag, title, message, position);
        showDialog(fragmentManager, type, tag,
                title, message, position, "");
    }

    /**
     * The neutral label is stored here, and the seven-argument overload below never resets it.
     */
    public void showDialog(FragmentManager fragmentManager,
                           int type, int tag, String title, String message, String positiveLabel,
                           String negativeLabel, String neutralLabel) {
        this.neutralLabel = neutralLabel;
        showDialog(fragmentManager, type, tag, title, message, positiveLabel, negativeLabel);
    }

    public void showDialog(FragmentManager fragmentManager,
                           int type, int tag, String title, String message, String positiveLabel,
                           String negativeLabel) {
        AppLogger.getInstance().logInfoFormatted("DialogsManager::showDialog type:%d tag:%d title:%s mes:%s pos:%s neg:%s",
                type, tag, title, message, positiveLabel, negativeLabel);
        // These fields must be set before the transaction, because onCreateDialog reads them when
        // the fragment is shown.
        this.type = type;
        this.tag = tag;
        this.message = message;
        this.title = title;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is added with no tag, so it cannot be found by tag; callers reach it
        // through current.
        fragmentTransaction.add(this, null);
        // This allows the dialog to be shown after the activity has saved its state, though the
        // add can be lost if that state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }


}
