package com.pelverio.goCatch.airport.pickup;

import static com.pelverio.goCatch.home.ui.JobDetailsFragmentTest.choose;
import static com.pelverio.goCatch.home.ui.JobDetailsFragmentTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.paymentmethods.dialog.Chooser;
import com.pelverio.goCatch.pending.PendingFragment;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Trip;
import com.pelverio.goCatch.support.Ui;

import com.google.android.gms.wallet.PaymentsClient;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.MapRoute;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.Accounts;
import server.Job;
import server.Jobs;

@RunWith(RobolectricTestRunner.class)
public class ConfirmJobDialogTest {

    /** The seed driver's app reports it available in the city, a taxi near the pickup. */
    private static void driverNearby() throws Exception {
        Trip.driver("PUT", "/api/v2/drivers/2001/background-location-update", "{}");
    }

    /** With Bondi Beach as the destination, Next opens the booking dialog; its view once loaded. */
    private static View bookingDialog(HomeActivity home) throws Exception {
        choose(home, R.id.destination_address, "bondi", "Bondi Beach");
        home.findViewById(R.id.confirm_pickup_button).performClick();
        App.await(() -> Trip.find(home, ConfirmJobDialog.class) != null);
        App.settle();
        return Trip.find(home, ConfirmJobDialog.class).getView();
    }

    @After
    public void endTheRide() {
        Trip.end();
        Chooser.restore();
    }

    /**
     * Without a destination Next goes no further. With one, and a taxi nearby, the booking dialog
     * takes the notes and the incentive, and Request sends the job with the saved card; the server
     * creates it and the app waits for a driver.
     */
    @Test
    public void aRideIsRequestedWithTheNotesTheIncentiveAndTheSavedCard() throws Exception {
        App.host();
        driverNearby();
        HomeActivity home = home();
        home.findViewById(R.id.confirm_pickup_button).performClick();
        App.settle();
        assertNull(Trip.find(home, ConfirmJobDialog.class));
        assertEquals("Next", ((TextView) home.findViewById(R.id.confirm_pickup_button)).getText().toString());

        View dialog = bookingDialog(home);
        assertTrue(dialog.findViewById(R.id.request_car_button).isEnabled());

        dialog.findViewById(R.id.notes_panel).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_text)).setText("At the side door");
        Ui.answer(R.id.dialog_button_save);
        dialog.findViewById(R.id.incentive_panel).performClick();
        Ui.answer(R.id.incentiveRadio5);
        Ui.answer(R.id.dialog_button_dismiss);
        assertEquals("$5.00", ((TextView) dialog.findViewById(R.id.driver_incentive_value)).getText().toString());

        // the search animations run for minutes; with a zero scale they end as they start
        ValueAnimator.setDurationScale(0f);
        dialog.findViewById(R.id.request_car_button).performClick();
        App.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.activeFragment) instanceof PendingFragment);

        Job job = Jobs.current(Accounts.byId("1001"));
        assertEquals("created", job.state);
        assertEquals("TAXI", job.vehicleClass);
        assertEquals(Integer.valueOf(1), job.rateCardId);
        assertEquals("At the side door", job.instructions);
        assertEquals("$5.00", job.tip);
        assertEquals("STRIPE_CREDIT_CARD", job.paymentMethod.get("type").getAsString());
        assertEquals("Bondi Beach", job.destination.getAsJsonObject("address").get("name").getAsString());
        // the places come back with the hyphenated keys the app reads
        assertEquals(String.valueOf(job.id), TripContext.getInstance().getTripId());
        assertEquals("2026", TripContext.getInstance().getDestination().getPostCode());
        assertEquals("NSW", TripContext.getInstance().getPickup().getState());
    }

    /** A tap on the booking dialog's fare panel draws the route from the pickup to the destination. */
    @Test
    public void theFarePanelDrawsTheRouteToTheDestination() throws Exception {
        App.host();
        driverNearby();
        HomeActivity home = home();
        View dialog = bookingDialog(home);
        assertTrue(Trip.mapObjects(home).stream().noneMatch(o -> o instanceof MapRoute));
        dialog.findViewById(R.id.fare_estimate_panel).performClick();
        MapRoute route = (MapRoute) Trip.mapObjects(home).stream().filter(o -> o instanceof MapRoute).findFirst().get();
        List<GeoCoordinate> points = route.getRoute().getRouteElements().getGeometry().getAllPoints();
        assertEquals(TripContext.getInstance().getPickup().getLocation().getLat(), points.get(0).getLatitude(), 1e-6);
        assertEquals(TripContext.getInstance().getDestination().getLocation().getLat(), points.get(points.size() - 1).getLatitude(), 1e-6);
    }

    /**
     * With Google Pay ready and chosen in the booking dialog, Request pays the quoted fare through
     * the wallet, and the job goes with the wallet's token for that amount instead of a saved card.
     */
    @Test
    public void aRideIsPaidWithGooglePayForTheQuotedFare() throws Exception {
        App.host();
        driverNearby();
        PaymentsClient.setReadyToPay(true);
        HomeActivity home = home();
        View dialog = bookingDialog(home);
        dialog.findViewById(R.id.payment_method_panel).performClick();
        Dialog chooser = Chooser.loaded(ShadowDialog.getLatestDialog());
        int googlePay = Chooser.rows(chooser).indexOf("Google Pay");
        ((RecyclerView) chooser.findViewById(R.id.payment_methods_listview)).getChildAt(googlePay).performClick();
        App.settle();

        ValueAnimator.setDurationScale(0f);
        dialog.findViewById(R.id.request_car_button).performClick();
        App.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.activeFragment) instanceof PendingFragment);

        Job job = Jobs.current(Accounts.byId("1001"));
        String cents = ((TextView) dialog.findViewById(R.id.fare_estimate_text)).getText().toString().replaceAll("[$.]", "");
        assertEquals("GOOGLE_PAY", job.paymentMethod.get("type").getAsString());
        assertTrue(job.paymentMethod.get("token").getAsString().endsWith("_" + cents));
    }
}
