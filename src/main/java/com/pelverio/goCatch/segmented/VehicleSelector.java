/*
 * A compound view that offers vehicle classes as radio buttons in a RadioGroup and reports choices
 * to a listener. Checking a new button goes through onCheckedChanged. That method recolours the
 * button, stores the matching VehicleClass and calls onVehicleClassSelected. Tapping the button
 * that is already checked changes nothing in the group, so onClick reports it as
 * onVehicleClassReselected. The suppressClick flag links the two paths: a check change sets it,
 * and onClick clears it and ignores the tap that caused the change.
 */
package com.pelverio.goCatch.segmented;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient.VehicleClass;
import com.pelverio.goCatch.services.RemoteConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleSelector extends ConstraintLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private Context context;

    private OnVehicleClassChangedListener listener;
    private RadioGroup vehicleGroup;
    private HorizontalScrollView scrollView;
    private RadioButton rideshareButton, taxiButton, maxiButton, premiumButton, premiumTaxiButton;
    private List<VehicleClass> vehicleClasses = new ArrayList<>(Arrays.asList(VehicleClass.GOCAR,VehicleClass.STANDARD,VehicleClass.MAXI, VehicleClass.PREMIUM_GOCAR));
    /**
     * Maps each radio button id to its class. Only onClick reads it, to identify the checked
     * button.
     */
    private Map<Integer, VehicleClass> classByButtonId = new HashMap<>();
    private VehicleClass selectedVehicleClass;
    /**
     * Set by each check change and cleared by the next onClick. A RadioButton toggles its checked
     * state before its click listener runs, so a tap on a new button is seen here only after
     * onCheckedChanged.
     */
    private boolean suppressClick = false;
    private ConstraintLayout container;

    public VehicleSelector(Context context) {
        super(context);
        initView(context);
    }

    public VehicleSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(11)
    public VehicleSelector(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initView(context);
    }

    private void applyVehicleClass(VehicleClass vehicleClass) {
        // Stored before notifying, so a listener that calls getSelectedVehicleClass already sees
        // the new class.
        selectedVehicleClass = vehicleClass;
        if (listener != null) {
            listener.onVehicleClassSelected(vehicleClass);
        }
    }

    private void setSelectedCar(VehicleClass vehicleClass){
        applyVehicleClass(vehicleClass);
    }

    private void initView(Context context) {
        // Read once, when the view is built. If the remote flag is false, the premium taxi button
        // is removed from layout with GONE.
        boolean showPremiumTaxi = RemoteConfigManager.getInstance().getRemoteConfig().getBoolean("showPremiumTaxi");
        this.context = context;
        inflate(this.context, R.layout.vehicle_selector, this);

        vehicleGroup = (RadioGroup) findViewById(R.id.vehicle_selector_group);
        rideshareButton = (RadioButton) findViewById(R.id.vehicle_option_rideshare);
        taxiButton = (RadioButton) findViewById(R.id.vehicle_option_taxi);
        maxiButton = (RadioButton) findViewById(R.id.vehicle_option_maxi);
        premiumButton = (RadioButton) findViewById(R.id.vehicle_option_premium);
        premiumTaxiButton = (RadioButton) findViewById(R.id.vehicle_option_premium_taxi);
        scrollView = (HorizontalScrollView) findViewById(R.id.scroll_vehicle);
        container = (ConstraintLayout) findViewById(R.id.vehicle_selector_container);

        vehicleGroup.setOnCheckedChangeListener(this);

        rideshareButton.setOnClickListener(this);
        taxiButton.setOnClickListener(this);
        maxiButton.setOnClickListener(this);
        premiumButton.setOnClickListener(this);
        premiumTaxiButton.setOnClickListener(this);

        if (!showPremiumTaxi) {
            premiumTaxiButton.setVisibility(GONE);
        }

        this.populateButtonMap();
    }

    public void setOnVehicleClassChangedListener(OnVehicleClassChangedListener listener) {
        this.listener = listener;
    }

    public VehicleClass getSelectedVehicleClass() {
        return selectedVehicleClass;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.vehicle_option_rideshare:
                // Each case sets suppressClick, recolours the checked button, then stores the
                // class and notifies the listener. An id with no case changes nothing.
                suppressClick = true;
                setButtonTextColor(this.rideshareButton);
                setSelectedCar(VehicleClass.GOCAR);
                break;
            case R.id.vehicle_option_taxi:
                suppressClick = true;
                setButtonTextColor(this.taxiButton);
                setSelectedCar(VehicleClass.STANDARD);
                break;
            case R.id.vehicle_option_maxi:
                suppressClick = true;
                setButtonTextColor(this.maxiButton);
                setSelectedCar(VehicleClass.MAXI);
                break;
            case R.id.vehicle_option_premium:
                suppressClick = true;
                setButtonTextColor(this.premiumButton);
                setSelectedCar(VehicleClass.PREMIUM_GOCAR);
                break;
            case R.id.vehicle_option_premium_taxi:
                suppressClick = true;
                setButtonTextColor(this.premiumTaxiButton);
                setSelectedCar(VehicleClass.PREMIUM_TAXI);
                break;
        }
    }

    public void setButtonTextColor(RadioButton v){
            // Only the given button is recoloured here.
            v.setTextColor(ContextCompat.getColor(this.context, R.color.new_navy_color));
    }


    public void onClick(View v) {
        if (suppressClick) {
            suppressClick = false;
            return;
        }
        int checkedId = vehicleGroup.getCheckedRadioButtonId();

        // The class of the checked button is compared with the stored one. Only a match reaches
        // the listener, as a reselection.
        VehicleClass selectedClass = classByButtonId.get(checkedId);
        if (selectedVehicleClass.equals(selectedClass)) {
            if (listener != null) {
                listener.onVehicleClassReselected(selectedVehicleClass);
            }
        }
    }

    public void populateButtonMap(){
        classByButtonId.put(R.id.vehicle_option_rideshare, VehicleClass.GOCAR);
        classByButtonId.put(R.id.vehicle_option_taxi, VehicleClass.STANDARD);
        classByButtonId.put(R.id.vehicle_option_maxi, VehicleClass.MAXI);
        classByButtonId.put(R.id.vehicle_option_premium, VehicleClass.PREMIUM_GOCAR);
        classByButtonId.put(R.id.vehicle_option_premium_taxi, VehicleClass.PREMIUM_TAXI);
    }

    public void disableCheckListener(){
        // While the listener is detached, setSelectedVehicleClass checks a button without
        // recolouring, setting suppressClick or notifying.
        vehicleGroup.setOnCheckedChangeListener(null);
    }

    public void enableCheckListener(){
        vehicleGroup.setOnCheckedChangeListener(this);
    }

    public void setSelectedVehicleClass(VehicleClass selectedVehicleClass){
        // The field is set before the button is checked. With the check listener attached,
        // onCheckedChanged then stores the class again and notifies. A value with no case changes
        // nothing, and null throws NullPointerException at the switch.
        switch (selectedVehicleClass){
            case GOCAR:
                this.selectedVehicleClass = selectedVehicleClass;
                rideshareButton.setChecked(true);
                break;
            case STANDARD:
                this.selectedVehicleClass = selectedVehicleClass;
                taxiButton.setChecked(true);
                break;
            case MAXI:
                this.selectedVehicleClass = selectedVehicleClass;
                maxiButton.setChecked(true);
                break;
            case PREMIUM_GOCAR:
                this.selectedVehicleClass = selectedVehicleClass;
                premiumButton.setChecked(true);
                break;
            case PREMIUM_TAXI:
                this.selectedVehicleClass = selectedVehicleClass;
                premiumTaxiButton.setChecked(true);
                break;
        }
    }

    public void hideOptions(){
        // Hides only the radio group; the scroll view and the container stay as they are.
        vehicleGroup.setVisibility(GONE);
    }

    public void showOptions(){
        vehicleGroup.setVisibility(VISIBLE);
    }

    public interface OnVehicleClassChangedListener {
        void onVehicleClassSelected(VehicleClass vehicleClass);
        void onVehicleClassReselected(VehicleClass vehicleClass);
    }
}
