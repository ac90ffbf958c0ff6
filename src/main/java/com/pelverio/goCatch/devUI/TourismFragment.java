/*
 * Offers a fixed list of named coordinates as radio buttons and saves the chosen one to Settings
 * as a location override. Each location is a JSONObject with name, lat and lng, and its index in
 * the locations list doubles as its radio button id. The stored override is matched back to an
 * index by comparing serialized JSON text. Choosing the first entry clears the override.
 */
package com.pelverio.goCatch.devUI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.services.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TourismFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup locationGroup;
    private List<JSONObject> locations;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.tourism, container, false);
        this.locationGroup = (RadioGroup) view.findViewById(R.id.tourism_list);

        // Build list
        this.locations = new ArrayList<>();
        // "None" must be added first because id 0 is the value that restoreSelection and
        // onCheckedChanged treat as no override.
        addLocation("None", 0.0, 0.0);
        addLocation("The Office", -33.863538, 151.208436);
        addLocation("Canley Heights", -33.881595, 150.914628);
        addLocation("The Den", -33.8597587, 151.2779974);
        addLocation("Edgecliff", -33.87903820877171, 151.2370204925537);
        addLocation("Zetland", -33.907461, 151.209434);
        addLocation("Melbourne", -37.806311957237, 144.9707794189453);
        addLocation("Hobart", -42.879989517714804, 147.3324966430664);
        addLocation("Brisbane", -27.45928747369202, 153.03268432617188);
        addLocation("Canberra", -35.286825473077606, 149.1280746459961);
        addLocation("Adelaide", -34.932442208395145, 138.60042572021484);
        addLocation("Perth", -31.952222, 115.858889);
        addLocation("Launceston", -41.441944, 147.145);
        addLocation("Singapore", 1.2783355281519715, 103.81);
        addLocation("UK", 54.5535, -5.3501);
        addLocation("US", 39.8022060747497, -98.567962646484);
        addLocation("London", 51.514084206610455, -0.0933837890625);
        addLocation("Croatia", 44.66865287227321, 16.65802001953125);
        addLocation("Europe", 49.9306, 5.5482);

        // Restore current selection
        restoreSelection();

        // Register to listen for changes
        this.locationGroup.setOnCheckedChangeListener(this);

        return view;
    }

    /**
     * Runs before the change listener is registered, so checking a button here does not write back
     * to Settings.
     */
    private void restoreSelection() {
        final String rawLocationOverride = Settings.getInstance().getLocationOverride();
        if (rawLocationOverride == null) {
            this.locationGroup.check(0);
            return;
        }

        // Iterate through locations looking for match to current value
        this.locationGroup.check(indexOfLocation(rawLocationOverride));
    }

    /**
     * Matches by exact equality of serialized text, so a stored override matches only if it
     * serializes identically; returns -1 when nothing matches, and check(-1) clears the group's
     * selection.
     */
    private int indexOfLocation(final String rawLocationOverride) {
        final String rawCompare = rawLocationOverride.toString();
        for (int i = 0; i < this.locations.size(); i++) {
            final JSONObject item = this.locations.get(i);
            final String rawLocation = item.toString();
            if (rawLocation.equals(rawCompare)) {
                return i;
            }
        }

        return -1;
    }

    private void addLocation(final String name, final double lat, final double lng) {
        // A JSONException from put skips both the button and the list entry. Ids therefore stay
        // equal to list positions: the first location gets 0, the second 1, and so on.
        try {
            final JSONObject location = new JSONObject();
            location.put("name", name);
            location.put("lat", lat);
            location.put("lng", lng);
            final int id = this.locations.size();
            addRadioButton(location, id);
            this.locations.add(location);
        } catch (final JSONException e) {
            AppLogger.getInstance().logErrorFormatted("Failed to add tourism location - label: %s, lat: %f, lng: %f", name, lat, lng);
        }
    }

    private void addRadioButton(final JSONObject object, final int id) {
        // Style the radio button to look like a button
        final RadioButton radioButton = new RadioButton(getActivity());
        // Removing the button drawable leaves only the text, so each option looks like a plain
        // row.
        radioButton.setButtonDrawable(null);
        radioButton.setText(object.optString("name", "Unknown"));
        radioButton.setId(id);
        // Converts 44 dp to pixels for the current screen density, giving 88 px at a density of
        // 2.0.
        final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        this.locationGroup.addView(radioButton, ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // Id 0 is the "None" entry, which clears the override instead of storing its zero
        // coordinates.
        if (checkedId == 0) {
            Settings.getInstance().setLocationOverride(null);
        } else {
            final JSONObject location = this.locations.get(checkedId);
            // Stores the entry's serialized JSON, the same text that indexOfLocation compares
            // against when the screen reopens.
            Settings.getInstance().setLocationOverride(location.toString());
        }
    }

}
