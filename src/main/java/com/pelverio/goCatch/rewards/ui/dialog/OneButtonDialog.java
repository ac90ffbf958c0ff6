/*
 * Shows a bottom sheet with a title, a subtitle, a side image and one button, and reports the tap
 * to an optional ChoiceListener. Title and subtitle travel in the arguments set by newInstance, so
 * they survive recreation. The image resource is a plain field that goes into the saved state and
 * is read back in onActivityCreated. The callback is never saved, so after recreation the caller
 * must set it again; it is dropped when the view or the fragment is destroyed.
 */
package com.pelverio.goCatch.rewards.ui.dialog;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverio.goCatch.PelveRio;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.ui.dialog.listener.ChoiceListener;

public class OneButtonDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private ChoiceListener callback;

    private String title;
    private String subtitle;

    /**
     * Shown when setDialogImage is not called before the sheet is displayed.
     */
    private int dialogImage = R.drawable.ic_yes;
    ImageView sideImage;
    int somethingElse = 0;
    
    public static OneButtonDialog newInstance(String title, String subtitle) {
        final Bundle args = new Bundle();
        args.putString("membership_one_button_dialog_title", title);
        args.putString("membership_one_button_dialog_subtitle", subtitle);
        OneButtonDialog fragment = new OneButtonDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was built without newInstance; title and
        // subtitle then stay null and their views keep the layout's text.
        if (getArguments() != null) {
            title = getArguments().getString("membership_one_button_dialog_title");
            subtitle = getArguments().getString("membership_one_button_dialog_subtitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.membership_bottom_one_button_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (title != null) {
            final TextView titleView = view.findViewById(R.id.membership_one_button_dialog_title);
            titleView.setText(title);
        }
        if (subtitle != null) {
            final TextView subtitleView = view.findViewById(R.id.membership_one_button_dialog_subtitle);
            subtitleView.setText(subtitle);
        }

        view.findViewById(R.id.membership_one_button_dialog_positive_button).setOnClickListener(this);
        sideImage = view.findViewById(R.id.one_button_dialog_side_image);
        // Applies the image set before showing. After recreation this first shows the default, and
        // onActivityCreated then swaps in the saved resource.
        sideImage.setImageResource(dialogImage);
    }

    public void setCallback(ChoiceListener callback) {
        this.callback = callback;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("dialog_image", dialogImage);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Runs after onViewCreated, so sideImage is normally already bound and is updated here
            // to the restored resource.
            dialogImage = savedInstanceState.getInt("dialog_image");
            if(sideImage != null) {
                sideImage.setImageResource(dialogImage);
            }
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

    public void setDialogImage(int dialogImage) {
        this.dialogImage = dialogImage;
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            // The id passed on is the clicked view's, which here can only be the positive button.
            // The sheet closes whether or not a listener is set.
            callback.onChosen(v.getId());
        }
        dismiss();
    }
}
