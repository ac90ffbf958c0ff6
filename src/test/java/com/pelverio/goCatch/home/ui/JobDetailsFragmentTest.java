package com.pelverio.goCatch.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.SupportMapFragment;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.airport.pickup.ConfirmJobDialog;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.vehicleclass.VehicleClassPagerAdapter;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.pending.PendingFragment;
import com.pelverio.goCatch.search.model.SearchItem;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Trip;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import server.Accounts;
import server.Job;
import server.Jobs;

/** The booking panel on Home: the places of the trip, the class and its quote, Hail & Pay. */
@RunWith(RobolectricTestRunner.class)
public class JobDetailsFragmentTest {

    /** Home, signed in, with the pickup under the pin looked up. */
    public static HomeActivity home() throws Exception {
        App.host();
        App.restoreSession(App.PASSENGER_SESSION);
        HomeActivity home = (HomeActivity) App.start();
        App.pass(1500);
        App.settle();
        return home;
    }

    public static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString().trim();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((SearchItem) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    /** Opens the place search from a bar, types the text if any, and picks the entry with that title. */
    public static void choose(HomeActivity home, int bar, String typed, String title) throws Exception {
        home.findViewById(bar).performClick();
        App.settle();
        ListView results = home.findViewById(R.id.search_results);
        if (typed != null) {
            ((EditText) home.findViewById(R.id.search_box)).setText(typed);
            App.pass(600);
            App.settle();
        }
        int at = titles(results).indexOf(title);
        results.performItemClick(null, at, at);
        App.pass(1000);
        App.settle();
    }

    /**
     * The search offers the market's places, then suggestions as one types; a choice fills its bar
     * through onActivityResult(350304) and moves the map to a pickup. Moving the map looks the
     * pickup up again.
     */
    @Test
    public void pickupAndDestinationComeFromTheSearchAndTheMap() throws Exception {
        HomeActivity home = home();

        home.findViewById(R.id.destination_address).performClick();
        App.settle();
        ListView results = home.findViewById(R.id.search_results);
        // the places used before (none in a fresh install), then the market's
        assertTrue(titles(results).toString().endsWith("Sydney Airport T1, Sydney Airport T2]"));
        ((EditText) home.findViewById(R.id.search_box)).setText("bondi");
        App.pass(600);
        App.settle();
        assertEquals("[Bondi Beach]", titles(results).toString());
        results.performItemClick(null, 0, 0);
        App.pass(1000);
        App.settle();
        assertEquals("Bondi Beach", text(home, R.id.destination_address));
        assertEquals("2026", TripContext.getInstance().getDestination().getPostCode());

        choose(home, R.id.pickup_address, null, "Central Station");
        assertEquals("Central Station Eddy Avenue", text(home, R.id.pickup_address));
        assertEquals(-33.8832, TripContext.getInstance().getLocation().getLat(), 0.001);

        Map map = ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMap();
        map.setCenter(new GeoCoordinate(-33.8612, 151.2110), Map.Animation.NONE, -1, 0, 0);
        App.pass(1000);
        App.settle();
        assertEquals("Alfred Street, Sydney NSW 2000", text(home, R.id.pickup_address));
        assertEquals("Bondi Beach", text(home, R.id.destination_address));
    }

    /**
     * The selector starts on the class of the last ride; a second tap on a class shows what it is.
     * The class chosen goes to the server's fare estimation with the two places, and its quote,
     * from the class's rate card and the distance, shows in the booking dialog. No car of the
     * class nearby: the button says so.
     */
    @Test
    public void theQuoteForTheChosenClassShowsInTheBookingDialog() throws Exception {
        Settings.getInstance().setDefaultVehicleType(ApiClient.VehicleClass.MAXI);
        HomeActivity home = home();
        assertTrue(((RadioButton) home.findViewById(R.id.vehicle_option_maxi)).isChecked());
        choose(home, R.id.destination_address, "bondi", "Bondi Beach");
        home.findViewById(R.id.vehicle_option_rideshare).performClick();
        // a second tap on the class tells about it
        home.findViewById(R.id.vehicle_option_rideshare).performClick();
        ViewPager about = home.findViewById(R.id.vehicle_class_info_pager);
        assertEquals(View.VISIBLE, home.findViewById(R.id.vehicle_class_info).getVisibility());
        assertEquals(((VehicleClassPagerAdapter) about.getAdapter()).getPosition(ApiClient.VehicleClass.GOCAR), about.getCurrentItem());
        home.findViewById(R.id.vehicle_class_info_close).performClick();
        home.findViewById(R.id.confirm_pickup_button).performClick();
        App.await(() -> Trip.find(home, ConfirmJobDialog.class) != null);
        App.settle();

        View dialog = Trip.find(home, ConfirmJobDialog.class).getView();
        assertEquals("Economy Confirmation", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        // 6.59 km from the Queen Victoria Building to Bondi Beach: $2.50 + 6.59 x $1.45
        assertEquals("$12.06", ((TextView) dialog.findViewById(R.id.fare_estimate_text)).getText().toString());
        assertEquals("No cars available", ((TextView) dialog.findViewById(R.id.request_car_button)).getText().toString());
    }

    /** Ends the ride, so that the next test starts on Home. */
    @After
    public void endTheRide() {
        Trip.end();
    }

    /**
     * Hail & Pay sends the driver's mobile with the saved card: an unknown mobile shows the code's
     * message; the seed driver's, typed as a local number, makes a job bound to that driver,
     * which the app then waits on.
     */
    @Test
    public void hailAndPayGoesToAKnownDriverOnly() throws Exception {
        HomeActivity home = home();
        choose(home, R.id.destination_address, "bondi", "Bondi Beach");
        home.findViewById(R.id.hail_and_pay_label).performClick();
        TextView send = home.findViewById(R.id.confirm_pickup_button);
        assertEquals("Send Hail & Pay Request", send.getText().toString());

        ((EditText) home.findViewById(R.id.driver_mobile_value)).setText("0400 111 222");
        send.performClick();
        App.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Please ensure that you entered the correct driver number"
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertNull(Jobs.current(Accounts.byId("1001")));

        // the pending screen's pulses run for minutes; with a zero scale they end as they start
        ValueAnimator.setDurationScale(0f);
        ((EditText) home.findViewById(R.id.driver_mobile_value)).setText("0498 765 432");
        send.performClick();
        App.settle();
        App.pass(3000); // the next poll brings the job
        App.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.activeFragment) instanceof PendingFragment);
        Job job = Jobs.current(Accounts.byId("1001"));
        assertEquals(Accounts.byId("2001"), job.driver);
        assertEquals("STRIPE_CREDIT_CARD", job.paymentMethod.get("type").getAsString());
        assertTrue(TripContext.getInstance().isHailAndPay());
    }
}
