/*
 * A fixed notice screen: onCreateView fills a title and a support message from string resources,
 * and handleEvent answers every job status with the stored blocked flag. The other overrides give
 * the action bar a drawer, show no progress and give the map no padding.
 */
package com.pelverio.goCatch.account.suspended;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.ui.ActionBarFragment;

/**
 * Shown in place of the booking screen while the account is blocked; it keeps the screen for every
 * job state until the account is unblocked.
 */
public class AccountSuspendedFragment extends ActionBarFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_suspended_fragment, container, false);
        ((TextView) view.findViewById(R.id.account_suspended_title)).setText(R.string.account_suspended);
        ((TextView) view.findViewById(R.id.account_suspended_message)).setText(R.string.call_support_for_more);
        return view;
    }

    /**
     * Nothing on this screen shows progress, so requests to show or hide it are ignored.
     */
    @Override
    public void setProgressVisible(boolean visible) {
    }

    /**
     * The job state is not read at all; the answer is false as soon as Settings no longer has the
     * blocked flag, whatever the state.
     */
    @Override
    public boolean handleEvent(JobStatus state) {
        return Settings.getInstance().isBlocked();
    }

    @Override
    protected String getScreenName() {
        return "AccountSuspended";
    }

    @Override
    protected ActionBarMode getActionBarMode() {
        return ActionBarMode.Drawer;
    }

    /**
     * Four zeros, one per side, so the map gets no padding.
     */
    @Override
    public int[] getMapPadding() {
        return new int[]{0, 0, 0, 0};
    }
}
