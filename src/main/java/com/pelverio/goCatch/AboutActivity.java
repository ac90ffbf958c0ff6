/*
 * Shows an About screen as a list whose rows come from string resources, and adds a row for
 * preventing driver calls only outside driver mode. Tapping a row reads the tag on that row's
 * title and upper-cases it into a MenuEntry; the terms and privacy rows then open their page in
 * WebViewActivity. onClick treats the clicked view as a CheckBox: it posts the new setting to the
 * API, stores it in Settings only on success, and refreshes the list either way. onResume reloads
 * the opt-out value from the server when the app is not in driver mode.
 */
package com.pelverio.goCatch;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.services.Analytics;
import com.pelverio.goCatch.services.ApiService;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class AboutActivity extends GoCatchFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Constant names must equal the upper-cased tag of a row's title view, so tag "privacy"
     * becomes PRIVACY; a tag with no matching constant makes valueOf throw.
     */
    public enum MenuEntry {
        VERSION, BUILDNUMBER, TERMSANDCONDITIONS, PRIVACY, PREVENTDRIVERCALLS
    }

    private ListView listView;
    private HelpListAdapter adapter;
    /**
     * Read once in onCreate, it decides both whether the opt-out row is listed and which key
     * onClick posts.
     */
    private boolean driverMode;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);

        hideUpButton();
        setActionBarTitle("About");

        listView = (ListView) findViewById(R.id.about_list);

        // set navbar color to black
        if (getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(Color.BLACK);

        ArrayList<String> mainMenu = new ArrayList<>();
        mainMenu.add(getString(R.string.version));
        mainMenu.add(getString(R.string.build_number));
        mainMenu.add(getString(R.string.terms_And_Conditions));
        mainMenu.add(getString(R.string.privacy));

        driverMode = (Settings.getInstance().getMode() == Settings.Mode.driverMode);
        if (!driverMode)
            mainMenu.add(getString(R.string.prevent_driver_calls));

        adapter = new HelpListAdapter(mainMenu, this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override protected void onResume() {
        super.onResume();
        Analytics.trackScreen("About");

        if (!driverMode)
            ApiService.getInstance().requestValue("hide-mobile", new ApiService.ValueCallback() {
                @Override public void onSuccess(Object value) {
                    // A missing server value counts as false, so the stored opt-out is cleared
                    // rather than left as it was.
                    if (value == null)
                        value = false;
                    Settings.getInstance().setDriverCallOptOut((Boolean) value);
                    adapter.notifyDataSetChanged();
                }
                @Override public void onFailure() {
                }
            });
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuEntry selection = MenuEntry.valueOf(view.findViewById(R.id.helpListItemTitle).getTag().toString().toUpperCase());
        switch (selection) {
            case TERMSANDCONDITIONS:
                // Passenger mode gets the passenger terms; otherwise a GOCAR vehicle class gets
                // the gocar terms and any other class gets the taxi terms.
                openUrl(getString(Settings.Mode.passengerMode.equals(Settings.getInstance().getMode()) ? R.string.passenger_tnc_url :
                        ApiClient.VehicleClass.GOCAR.equals(Settings.getInstance().driverVehicleClass()) ? R.string.gocar_tnc_url : R.string.taxi_tnc_url));
                break;
            case PRIVACY:
                openUrl(getString(R.string.inapp_privacy));
                break;
        }
    }

    public void openUrl(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override public void onClick(final View view) {
        final boolean checked = ((CheckBox) view).isChecked();
        JsonObject body = new JsonObject();
        // Drivers post "wants-bookings" and everyone else posts "hide-mobile", matching which
        // Settings field is updated on success.
        body.addProperty(driverMode ? "wants-bookings" : "hide-mobile", checked);
        // Clicks stay disabled until the callback runs, so a second tap cannot send an overlapping
        // request.
        view.setClickable(false);
        ApiService.getInstance().postJson(body, new ApiService.BooleanCallback() {
            public void onResult(boolean success) {
                if (success) {
                    if (driverMode)
                        Settings.getInstance().setDriverWantsBookings(checked);
                    else
                        Settings.getInstance().setDriverCallOptOut(checked);
                } else
                    new AlertDialog.Builder(AboutActivity.this).setMessage("Sorry we were unable to update your preference. Please try again later").setPositiveButton(R.string.okay, null).show();
                adapter.notifyDataSetChanged();
                view.setClickable(true);
            }
        });
    }
}
