package com.pelverio.goCatch;

/**
 * The older name of MessageDialogFragment, kept for the callers that still use it:
 * DialogsManager.replaceInstance() and DialogsManager.DialogActionListener are MessageDialogFragment's.
 */
public class DialogsManager extends MessageDialogFragment {
}
