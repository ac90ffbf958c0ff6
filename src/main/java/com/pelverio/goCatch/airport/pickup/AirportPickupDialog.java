/*
 * Shows a two-stage airport pickup dialog. In the first stage the user picks a place from a
 * spinner. The second stage slides in the chosen place's title, fee and description, and a second
 * press hands the place to the listener. Whether selectView is visible decides which stage the
 * dismiss button and back key act on. The spinner holds a hint entry at position 0, so places are
 * looked up at the spinner position minus one.
 */
package com.pelverio.goCatch.airport.pickup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.LocalMarkets;
import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.segmented.GenericDialog;
import com.pelverio.goCatch.segmented.HintSpinnerAdapter;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.services.CannedPlaces;

import org.apache.commons.lang3.ArrayUtils;

import java.util.List;

public class AirportPickupDialog extends GenericDialog implements View.OnClickListener {

    private GoCatchLatLng criteria;
    private PickupListener listener;

    private TextView titleText;
    private TextView feeText;
    private TextView descriptionText;
    private View feePanel;
    private View slider;
    private View selectView;
    private View proceedView;

    private Button dismissButton;

    private Spinner pickupSpinner;
    /**
     * Same order as the spinner entries, shifted by one because of the leading hint entry.
     */
    private List<GoCatchPlace> places;
    /**
     * Only the first market name is used, for the welcome title.
     */
    List<String> cityNames;

    public AirportPickupDialog(Activity baseActivity, GoCatchLatLng criteria, PickupListener listener) {
        super(baseActivity, null, R.drawable.airport_pickup_plane, R.layout.airport_pickup_dialog, "Next", null);
        this.criteria = criteria;
        this.listener = listener;
        // init looks up views by id, so it runs after the superclass constructor.
        init();
    }

    private void init() {

        titleText = (TextView)findViewById(R.id.title_text);
        descriptionText = (TextView)findViewById(R.id.airport_description);
        feeText = (TextView)findViewById(R.id.airport_fee);
        feePanel = findViewById(R.id.airport_fee_panel);

        slider = findViewById(R.id.airport_slider);
        selectView = findViewById(R.id.airport_slider_select);
        proceedView = findViewById(R.id.airport_slider_proceed);

        dismissButton = (Button)findViewById(R.id.dialog_button_dismiss);
        dismissButton.setOnClickListener(this);

        setImageRotation(45f);

        //Setup the airport pickup places spinner
        cityNames = LocalMarkets.getInstance().getMarketsFor(criteria);
        pickupSpinner = (Spinner) findViewById(R.id.airport_pickup_spinner);
        // Position 0 is a hint, not a place. With two places A and B the entries are [hint, A, B],
        // so picking B (position 2) maps to places.get(1).
        String[] airportPickupNames = new String[]{"Pickup Location"};
        places = CannedPlaces.getInstance().getAirportPlaces(criteria);
        for(GoCatchPlace place : places) {
            airportPickupNames = ArrayUtils.add(airportPickupNames, place.getName());
        }
        HintSpinnerAdapter<String> spinnerList = new HintSpinnerAdapter<>(getContext(), android.R.layout.simple_spinner_item, airportPickupNames);
        spinnerList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pickupSpinner.setAdapter(spinnerList);

        // Every dialog opens in the select stage.
        defaultTheme();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.dialog_button_dismiss) {

            // In the select stage a press checks the choice and moves on. In the proceed stage it
            // closes the dialog and reports the place.
            if(selectView.getVisibility() == View.VISIBLE) {
                // Position 0 is the hint. getSelectedPlace also yields null when the index falls
                // outside places.
                if(pickupSpinner.getSelectedItemPosition() > 0 && getSelectedPlace() != null) {
                    applySeverity();
                } else {
                    Toast.makeText(getContext(), "You must select a pickup location", Toast.LENGTH_SHORT).show();
                }
            } else {
                // The place is read before dismiss so the spinner state is taken while the dialog
                // is still showing.
                GoCatchPlace place = getSelectedPlace();
                dismiss();
                if(listener != null) {
                    listener.onPlaceSelected(place);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog only from the select stage. From the proceed stage it returns to
        // selection instead.
        if(selectView.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            defaultTheme();
        }
    }

    private void applySeverity() {

        // Only reached after onClick checked that a place is selected, so place is not null here.
        GoCatchPlace place = getSelectedPlace();

        titleText.setText(place.getAirportTitle());

        // The fee panel is shown only when the place has a non-empty fee string.
        if(!TextUtils.isEmpty(place.getAirportFee())) {
            feeText.setText(getContext().getString(R.string.airport_booking_fee, place.getAirportFee()));
            feePanel.setVisibility(View.VISIBLE);
        } else {
            feePanel.setVisibility(View.GONE);
        }

        // On KitKat and later, layout changes from the new texts animate over 400 ms. The root is
        // the slider's grandparent, cast to ViewGroup.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ChangeBounds transition = new ChangeBounds();
            transition.setDuration(400);
            TransitionManager.beginDelayedTransition((ViewGroup) slider.getParent().getParent(), transition);
        }

        descriptionText.setText(place.getAirportDescription());

        dismissButton.setText("Ok, Let's Go!");
        slideInProceed();
    }

    private void defaultTheme() {
        //Customize the dialog
        String airportName = org.apache.commons.lang3.text.WordUtils.capitalize(cityNames.size()>0? cityNames.get(0) : "");
        titleText.setText(TextUtils.isEmpty(airportName)? "Airport Pickup" : getContext().getString(R.string.welcome_to_location, airportName));
        feePanel.setVisibility(View.GONE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ChangeBounds transition = new ChangeBounds();
            transition.setDuration(400);
            TransitionManager.beginDelayedTransition((ViewGroup) slider.getParent().getParent(), transition);
        }

        descriptionText.setText("");

        dismissButton.setText("Next");
        slideInSelect();
    }

    private void slideInProceed() {

        // The proceed panel starts just past the slider's right edge and slides to 0 while the
        // select panel slides off to the left and is hidden at the end. setListener(null) clears
        // the hiding listener left on this view's animator by slideInSelect. Without it, that
        // listener would hide the panel being shown.
        proceedView.setX(slider.getWidth());
        proceedView.setVisibility(View.VISIBLE);
        proceedView.animate().setListener(null).translationX(0f);
        selectView.animate().translationX(-1f * slider.getWidth()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                selectView.setVisibility(View.INVISIBLE);
            }
        });

    }

    private void slideInSelect() {

        // Mirror of slideInProceed: the select panel enters from the left and the proceed panel
        // leaves to the right.
        selectView.setX(-1f * slider.getWidth());
        selectView.setVisibility(View.VISIBLE);
        selectView.animate().setListener(null).translationX(0f);
        proceedView.animate().translationX(slider.getWidth()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                proceedView.setVisibility(View.INVISIBLE);
            }
        });

    }

    private GoCatchPlace getSelectedPlace() {
        GoCatchPlace place = null;
        try {
            // With the hint selected the index is -1, which throws. The exception is caught and
            // logged, and null is returned.
            place = places.get(pickupSpinner.getSelectedItemPosition() - 1);
        } catch(Exception e) {
            AppLogger.getInstance().logError("Airport pickup places spinner selected invalid index in airportPickupGoCatchPlaces list");
        }
        return place;
    }

    /**
     * Called once, after the dialog is dismissed from the proceed stage.
     */
    public interface PickupListener {
        void onPlaceSelected(GoCatchPlace place);
    }
}
