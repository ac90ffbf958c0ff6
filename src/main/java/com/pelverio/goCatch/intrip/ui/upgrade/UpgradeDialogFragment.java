/*
 * Dialog fragment that tells the passenger their ride was upgraded, showing a reason text and a
 * sentence built from the vehicle class's display name. newInstance packs both values into the
 * arguments bundle, onCreate reads them back, and onCreateView writes them into the layout, so the
 * values survive the fragment being recreated. onStart stretches the dialog window to full screen
 * with a transparent background, and the done button dismisses it.
 */
package com.pelverio.goCatch.intrip.ui.upgrade;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;

public class UpgradeDialogFragment extends DialogFragment implements View.OnClickListener {

    private String upgradeReason;
    TextView upgradeTypeView;
    TextView upgradeDescriptionView;
    private ApiClient.VehicleClass vehicleClass;

    /**
     * Either value may be null; the matching text view then keeps the text from its layout.
     */
    public static UpgradeDialogFragment newInstance(String upgradeReason, ApiClient.VehicleClass vehicleClass) {
        Bundle args = new Bundle();
        args.putString("upgrade_reason", upgradeReason);
        args.putSerializable("job_vehicle_class", vehicleClass);
        UpgradeDialogFragment instance = new UpgradeDialogFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            upgradeReason = getArguments().getString("upgrade_reason");
            vehicleClass = (ApiClient.VehicleClass) getArguments().getSerializable("job_vehicle_class");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passenger_upgraded_screen, container);

        upgradeTypeView = (TextView) view.findViewById(R.id.upgrade_type);
        upgradeDescriptionView = (TextView) view.findViewById(R.id.upgrade_description);
        ((Button) view.findViewById(R.id.done_viewing_upgrade_information)).setOnClickListener(this);

        if(upgradeReason != null){
            upgradeTypeView.setText(upgradeReason);
        }

        if(vehicleClass != null){
            // The vehicle class's display name fills the placeholder in the
            // passenger_upgrade_second_reason string resource.
            String secondReason = getString(R.string.passenger_upgrade_second_reason, vehicleClass.getDisplayName());
            upgradeDescriptionView.setText(secondReason);
        }

        // remove the dialog title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    /**
     * getDialog returns null when the fragment is used without a dialog, and the window can also
     * be null, so both are checked before the window is resized.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null){
            Window window = dialog.getWindow();
            if(window != null){
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
