/*
 * Drives a rideshare booking from the driver's acceptance to the approach screen and then to a
 * cancellation with a reason. The Trip helpers stand between the app and the test server's jobs.
 * Trip.driver sends a driver-side call and returns the status code followed by the body.
 * Trip.until returns the active fragment once it matches the predicate, and Trip.text joins the
 * text of several views with spaces. The choose helper fires a popup menu item and reports the
 * activity it started. tearDown ends the trip after every test.
 */
package com.pelverio.goCatch.intrip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;

import com.here.android.mpa.mapping.MapRoute;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.intrip.ui.upgrade.UpgradeDialogFragment;
import com.pelverio.goCatch.segmented.OptionsBottomSheet;
import com.pelverio.goCatch.support.Trip;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import server.Jobs;

@RunWith(RobolectricTestRunner.class)
public class ApproachFragmentTest {

    @After
    public void tearDown() {
        Trip.end();
    }

    /**
     * A taxi takes an economy job: its driver, car, ETA and route show with the upgrade; call and
     * SMS open their apps, and cancelling with a reason abandons the job.
     */
    @Test
    public void driverApproachingShowsTheDriverAndCancelsWithAReason() throws Exception {
        HomeActivity home = Trip.home();
        // The booking uses the rideshare option with a null third argument. The upgrade dialog
        // later reports this Economy ride as a Taxi.
        String id = Trip.request(home, R.id.vehicle_option_rideshare, null);
        assertTrue(Trip.driver("PUT", "/api/v2/jobs/" + id + "/accepted", "{}").startsWith("200 {\"state\":\"accepted\""));
        // A second accept of the same job gets a 422, so a job can be accepted only once.
        assertTrue(Trip.driver("PUT", "/api/v2/jobs/" + id + "/accepted", "{}").startsWith("422"));

        assertTrue(Trip.until(home, f -> f instanceof ApproachFragment) instanceof ApproachFragment);
        // A poll runs before the driver, car and ETA views are read.
        Trip.poll();
        assertEquals("Dan Driver T1234 White Toyota Camry Economy 97% 2 minutes away Dan Driver's Accreditation Number is DA12345",
                Trip.text(home, R.id.driver_name, R.id.driver_number_plate, R.id.driver_car_description, R.id.driver_vehicle_class,
                        R.id.satisfaction_text, R.id.eta_text, R.id.accreditation_label));
        // The route drawn for the approach is found among the map objects as a MapRoute.
        assertTrue(Trip.mapObjects(home).stream().anyMatch(o -> o instanceof MapRoute));
        UpgradeDialogFragment upgrade = Trip.find(home, UpgradeDialogFragment.class);
        assertEquals("From Economy to Taxi Your ride is now a Taxi at no extra cost.", Trip.text(upgrade, R.id.upgrade_type, R.id.upgrade_description));
        // The upgrade dialog is dismissed before the driver panel is touched.
        upgrade.getView().findViewById(R.id.done_viewing_upgrade_information).performClick();

        // Tapping the name-plate panel opens the popup, and the same menu is then used for all
        // three choose calls.
        home.findViewById(R.id.driver_name_plate_panel).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Call and SMS both use the driver's number, +61498765432, as a tel: URI and an smsto:
        // URI.
        assertEquals(Intent.ACTION_DIAL + " tel:+61498765432", choose(home, menu, R.id.passenger_call_driver_action));
        assertEquals(Intent.ACTION_SENDTO + " smsto:+61498765432", choose(home, menu, R.id.passenger_sms_driver_action));

        choose(home, menu, R.id.passenger_cancel_job_action);
        // The pass lets the reasons sheet come up before its list is read.
        Trip.pass(300);
        RecyclerView reasons = Trip.find(home, OptionsBottomSheet.class).getDialog().findViewById(R.id.bottom_sheet_options);
        reasons.getChildAt(1).performClick(); // Driver too far away
        // The test waits for the cancel call to be answered before it checks the server's job
        // state.
        Trip.answered();
        assertEquals("abandoned", Jobs.byId(Integer.parseInt(id)).state);
        // After the cancel, the active fragment is no longer ApproachFragment; the fragment that
        // replaces it carries the aborted status.
        Fragment aborted = Trip.until(home, f -> !(f instanceof ApproachFragment));
        assertEquals("You cancelled this trip.",
                Trip.text(aborted, R.id.trip_aborted_status));
    }

    /** Picks the menu item; returns the action and address of the app it opened, if any. */
    private static String choose(HomeActivity home, PopupMenu menu, int item) {
        // Calls the item listener directly rather than clicking a view, then takes the next
        // started activity. The result is null when the item started none.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        Intent started = shadowOf(home).getNextStartedActivity();
        return started == null ? null : started.getAction() + " " + started.getData();
    }
}
