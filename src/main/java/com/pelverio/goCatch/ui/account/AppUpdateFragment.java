/*
 * Full-screen prompt that tells the user a newer app version exists, shows the new and old version
 * in its body text, and offers to open the app's store listing. newInstance packs the forced flag
 * and both version strings into the arguments, and onCreate reads them back. onSaveInstanceState
 * and onActivityCreated carry the same values across re-creation under separate "_saved" keys. A
 * forced update hides the dismiss button, leaving the store button as the only choice on screen.
 */
package com.pelverio.goCatch.ui.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.ui.ActionBarFragment;

public class AppUpdateFragment extends ActionBarFragment  implements View.OnClickListener, View.OnKeyListener {

    TextView bodyText;
    Button updateNowButton;
    Button dismissButton;

    boolean forcedUpdate;
    String oldVersion;
    String newVersion;

    /**
     * The keys written here must match the ones onCreate reads, or the fields stay at false and
     * null.
     */
    public static AppUpdateFragment newInstance(boolean forcedUpdate, String newVersion, String oldVersion) {
        Bundle args = new Bundle();
        args.putBoolean("forced_update", forcedUpdate);
        args.putString("new_version", newVersion);
        args.putString("old_version", oldVersion);
        AppUpdateFragment fragment = new AppUpdateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, forcedUpdate stays false and both versions stay null.
        if (getArguments() != null) {
            forcedUpdate = getArguments().getBoolean("forced_update");
            oldVersion = getArguments().getString("old_version");
            newVersion = getArguments().getString("new_version");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_update_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bodyText = view.findViewById(R.id.app_update_body_text);
        dismissButton = view.findViewById(R.id.dismiss_update);
        updateNowButton = view.findViewById(R.id.update_now);

        // The new version is passed first and the old version second, so the string resource's
        // placeholders must follow that order.
        bodyText.setText(getString(R.string.app_update_string, new Object[]{newVersion, oldVersion}));

        dismissButton.setOnClickListener(this);
        updateNowButton.setOnClickListener(this);

        if (forcedUpdate) {
            // Hiding the dismiss button removes the only on-screen way to pop this fragment.
            dismissButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {

    }

    @Override
    public boolean handleEvent(JobStatus jobStatus) {
        // Every job status is reported as handled.
        return true;
    }

    @Override
    protected ActionBarMode getActionBarMode() {
        return ActionBarMode.HideActionBarWithoutAnimate;
    }

    @Override
    public int[] getMapPadding() {
        return new int[] { 0,0,0,0 };
    }

    @Override
    protected String getScreenName() {
        return "Update App";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These values are stored under keys distinct from the argument keys, and
        // onActivityCreated reads them back.
        outState.putBoolean("forced_update_saved", forcedUpdate);
        outState.putString("old_version_saved", oldVersion);
        outState.putString("new_version_saved", newVersion);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bundle is null on first creation, so the values taken from the arguments in onCreate
        // remain in place.
        if(savedInstanceState != null){
            forcedUpdate = savedInstanceState.getBoolean("forced_update_saved");
            oldVersion = savedInstanceState.getString("old_version_saved");
            newVersion = savedInstanceState.getString("new_version_saved");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dismiss_update:
                // Dismiss this update.
                if(getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                    // The back stack is popped synchronously, so the pop has finished before
                    // onClick returns.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
                break;

            case R.id.update_now:
                openStore();
                break;
        }
    }

    private void openStore() {
        if(getContext() != null) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            // The market scheme targets the store app's listing for this app's own package name.
            myIntent.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
            try {
                getContext().startActivity(myIntent);
            } catch (ActivityNotFoundException e) {
                // No app on the device can open the store link.
            }
        }
    }

    /**
     * Consumes the back key.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Every other key returns false and is left to other handlers. The key action is not
        // checked, so both the down and up events of a back press are consumed.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
