/*
 * Full-screen dialog that the user cannot cancel, telling them a permission is required. The
 * permission string comes from the arguments and is kept across recreation through saved state.
 * The button asks the system for the permission, with request code 2345, only while it is still
 * not granted. Each time the dialog resumes it re-checks and dismisses itself once the permission
 * is held.
 */
package com.pelverio.goCatch.ui;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.util.PermissionHelper;

/**
 * The dialog informing user that he must grant a permission.
 */

public class PermissionDialogFragment extends DialogFragment implements View.OnClickListener {
    Button needButton;
    String permission;

    public static PermissionDialogFragment newInstance(String permission) {
        Bundle args = new Bundle();
        // The key "permission" is read back in onCreate; saved state uses the separate key
        // "permission_saved".
        args.putString("permission", permission);
        PermissionDialogFragment fragment = new PermissionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the dialog cannot be cancelled, it goes away only by a dismiss call, here or
        // from the activity.
        setCancelable(false);
        this.setStyle(STYLE_NORMAL, R.style.GoCatchOpaqueFullScreenDialog);
        if (getArguments() != null)
            permission = getArguments().getString("permission");
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on every resume, for example after the system permission prompt closes, so a
        // granted permission dismisses the dialog.
        if (permission != null && !PermissionHelper.needsPermission(permission, getActivity()))
            dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.permission_needed_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        needButton = (Button) view.findViewById(R.id.need_permission_btn);
        needButton.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("permission_saved", permission);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When state was saved, the saved value replaces the one read from the arguments in
        // onCreate.
        if (savedInstanceState != null)
            permission = savedInstanceState.getString("permission_saved");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.need_permission_btn) {
            // The request is made through the host activity, so any result goes to the activity
            // rather than to this fragment.
            if (getActivity() != null && ActivityCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, 2345);
            }
        }
    }
}
