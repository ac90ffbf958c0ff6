/*
 * Shows a full-screen dialog that cannot be cancelled and blocks the app until GPS is on. Its
 * single button asks LocationTracker to check the location settings for the activity. Each time
 * the dialog resumes, for example after the user comes back from the settings screen, it dismisses
 * itself once GPS reports enabled.
 */
package com.pelverio.goCatch.ui.account;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.services.LocationTracker;

public class LocationSettingsDialogFragment extends DialogFragment implements View.OnClickListener {
    Button enableButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);
        setStyle(STYLE_NORMAL, R.style.GoCatchOpaqueFullScreenDialog);
    }

    /**
     * Setting the window layout to MATCH_PARENT in both directions makes the dialog fill the
     * screen instead of wrapping its content.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.location_settings_needed, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        enableButton = view.findViewById(R.id.enable_location_settings);
        enableButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.enable_location_settings) {
            openLocationSettings();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * dismissAllowingStateLoss is used because this can run after the activity's state is saved,
     * where a plain dismiss would throw.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (LocationTracker.getInstance().isGpsEnabled()) {
            dismissAllowingStateLoss();
        }
    }

    private void openLocationSettings() {
        LocationTracker.getInstance().checkSettings(getActivity());
    }
}
