/*
 * Robolectric test that moves home's map onto an airport and steps through the pickup dialog that
 * then appears. The dialog is read as ShadowDialog's latest dialog, and its dismiss button drives
 * every step. With no spot chosen it refuses with a toast. With a spot chosen it moves on to the
 * spot's details and fee. A final press makes the spot TripContext's pickup and fills home's
 * pickup address.
 */
package com.pelverio.goCatch.airport.pickup;

import static com.pelverio.goCatch.home.ui.JobDetailsFragmentTest.home;
import static com.pelverio.goCatch.home.ui.JobDetailsFragmentTest.text;
import static com.pelverio.goCatch.support.Trip.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.Spinner;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.SupportMapFragment;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.support.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AirportPickupDialogTest {

    /**
     * The pin at one of the market's airports opens the two-step dialog: pick a pickup spot, read
     * its details and fee, and the spot becomes the pickup.
     */
    @Test
    public void thePinAtAnAirportPicksAPickupSpot() throws Exception {
        HomeActivity home = home();
        Map map = ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMap();
        // The map is centred with no animation so it moves at once. App.pass(500) then runs the
        // app's clock so home can react to the new position before settle.
        map.setCenter(new GeoCoordinate(-33.9366, 151.1660), Map.Animation.NONE, -1, 0, 0);
        App.pass(500);
        App.settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Welcome to Sydney", text(dialog, R.id.title_text));
        Spinner spots = dialog.findViewById(R.id.airport_pickup_spinner);
        // Pressing on with the spinner's initial selection is refused with a toast, while index 1
        // below is accepted as a real spot.
        assertEquals(3, spots.getCount());
        dialog.findViewById(R.id.dialog_button_dismiss).performClick();
        assertEquals("You must select a pickup location", ShadowToast.getTextOfLatestToast());

        spots.setSelection(1);
        dialog.findViewById(R.id.dialog_button_dismiss).performClick();
        App.pass(500); // the second step slides in
        assertEquals("International pickup", text(dialog, R.id.title_text));
        assertEquals("Meet your driver at the taxi rank", text(dialog, R.id.airport_description));
        assertEquals("Airport pickup fee: $4.50", text(dialog, R.id.airport_fee));
        assertEquals("Ok, Let's Go!", text(dialog, R.id.dialog_button_dismiss));

        dialog.findViewById(R.id.dialog_button_dismiss).performClick();
        // The dialog closes and the pickup updates only after delays, so the clock runs a full
        // second before the checks.
        App.pass(1000);
        App.settle();
        assertEquals("Sydney Airport T1", TripContext.getInstance().getPickup().getName());
        assertEquals("Sydney Airport T1 International Terminal", text(home, R.id.pickup_address));
    }
}
