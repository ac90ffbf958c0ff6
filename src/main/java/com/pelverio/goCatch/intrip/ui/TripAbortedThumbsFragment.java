/*
 * Shows the feedback screen after a trip is aborted. It inflates the aborted-trip layout into the
 * shared thumbs template, bolds the status panel's header and sets its body to the feedback
 * message held by TripContext. The overrides give FeedbackFragment the abort-specific reason names
 * and messages, the screen name and the skip default reason.
 */
package com.pelverio.goCatch.intrip.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.segmented.GenericPanel;
import com.pelverio.goCatch.ui.account.FeedbackFragment;

public class TripAbortedThumbsFragment extends FeedbackFragment {

    GenericPanel genericPanel;
    ConstraintLayout container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.thumbs_up_down_template, container, false);

        this.container = rootView.findViewById(R.id.view_container);
        inflater.inflate(R.layout.job_aborted_thumbs_up_down, this.container, true);

        return rootView;
    }

    /**
     * genericPanel is bound and styled before initProgressDialog reads it.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        genericPanel = rootView.findViewById(R.id.trip_aborted_status);
        genericPanel.setHeaderTextTypeFace(Typeface.DEFAULT_BOLD);

        initProgressDialog();
    }

    @Override
    protected String getScreenName() {
        return "Trip Aborted Thumbs";
    }

    @Override
    protected String[] getReasonNames() {
        return getResources().getStringArray(R.array.passenger_feedback_actionsheet_abort_job);
    }

    @Override
    protected String[] getReasonMessages() {
        return getResources().getStringArray(R.array.feedback_actionsheet_actions_abort_messages_passenger);
    }

    /**
     * The message is read anew on each call, so rerunning this refreshes the panel text.
     */
    private void initProgressDialog() {
        String loading_message = TripContext.getInstance().getFeedbackMessage();
        genericPanel.setBodyText(loading_message);
    }

    /**
     * The parent's handling runs first, then the panel body is refreshed from the current
     * TripContext message.
     */
    @Override
    public void showInAppMessage() {
        super.showInAppMessage();
        initProgressDialog();
    }

    @Override
    protected ApiClient.ThumbsDownReason getDefaultReason() {
        return ApiClient.ThumbsDownReason.ThumbsDownSkip;
    }
}
