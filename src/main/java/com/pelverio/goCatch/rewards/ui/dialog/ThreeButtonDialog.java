/*
 * Shows a bottom sheet with a title and positive, negative, neutral and dismiss buttons, and maps
 * each tap to the matching ThreeButtonCallback method before closing. The title comes from the
 * arguments written by newInstance and read in onCreate, so it survives recreation. The callback
 * is set separately through setCallback and is never saved. It is cleared in onDestroyView and
 * onDestroy, so after recreation no choice is reported until setCallback is called again.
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

public class ThreeButtonDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private String dialogTitle;
    private ThreeButtonCallback callback;

    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private Button dismissButton;
    private TextView titleView;

    public static ThreeButtonDialog newInstance(String title) {
        final Bundle args = new Bundle();
        args.putString("dialog_title", title);
        ThreeButtonDialog fragment = new ThreeButtonDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments dialogTitle stays null and the title view keeps the layout's text.
        if (getArguments() != null) {
            dialogTitle = getArguments().getString("dialog_title");
        }
    }

    public void setCallback(ThreeButtonCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.membership_three_button_bottom_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        positiveButton = view.findViewById(R.id.membership_three_dialog_positive);
        negativeButton = view.findViewById(R.id.membership_three_dialog_negative);
        neutralButton = view.findViewById(R.id.membership_three_dialog_neutral);
        titleView = view.findViewById(R.id.membership_three_dialog_title);
        dismissButton = view.findViewById(R.id.membership_three_dialog_dismiss);

        // onViewCreated runs after onCreate, so the title read from the arguments is already in
        // place here.
        if (dialogTitle != null) {
            titleView.setText(dialogTitle);
        }

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        neutralButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each of the three choice buttons first notifies the callback, if one is set, and then
        // dismisses. The dismiss button closes without any callback, and other ids are ignored.
        switch (v.getId()) {
            case R.id.membership_three_dialog_negative:
                if (callback != null) {
                    callback.onNegative();
                }
                dismiss();
                break;
            case R.id.membership_three_dialog_positive:
                if (callback != null) {
                    callback.onPositive();
                }
                dismiss();
                break;
            case R.id.membership_three_dialog_neutral:
                if (callback != null) {
                    callback.onNeutral();
                }
                dismiss();
                break;
            case R.id.membership_three_dialog_dismiss:
                dismiss();
                break;
            default:
                break;

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.callback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.callback = null;
        // The watcher is looked up through the activity, so the fragment is handed over only while
        // an activity is still attached.
        if (getActivity() != null) {
            PelveRio.refWatcherFor(getActivity()).watch(this);
        }
    }

    /**
     * Implemented by the caller. Exactly one method runs for each choice tap, and none runs for
     * the dismiss button.
     */
    public interface ThreeButtonCallback {
        void onPositive();

        void onNeutral();

        void onNegative();
    }
}
