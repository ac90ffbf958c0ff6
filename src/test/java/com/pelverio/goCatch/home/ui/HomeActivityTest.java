/*
 * Tests HomeActivity as JobDetailsFragmentTest.home() opens it, signed in as the passenger with
 * the pickup already looked up. assertPinAt advances the clock a second, settles, and compares the
 * TripContext location to a point within 0.001 degrees. The first test clicks every drawer entry
 * and records what each one opened, then starts Home again with location permission denied. The
 * second turns the GPS provider off and on around the location-settings dialog. The third checks
 * the My Trips intent and the Share screen.
 */
package com.pelverio.goCatch.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.SupportMapFragment;
import com.pelverio.goCatch.NavigationAdapter;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Trip;
import com.pelverio.goCatch.support.Ui;
import com.pelverio.goCatch.ui.PermissionDialogFragment;
import com.pelverio.goCatch.ui.account.LocationSettingsDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** The point under the pickup pin, once the map has come to rest. */
    private static void assertPinAt(double lat, double lng) throws Exception {
        // Moving time forward lets delayed map work fall due, and settle then runs it before the
        // location is read.
        App.pass(1000);
        App.settle();
        GoCatchLatLng pin = TripContext.getInstance().getLocation();
        // A tolerance of 0.001 degrees is about 111 metres of latitude.
        assertEquals(lat, pin.getLat(), 0.001);
        assertEquals(lng, pin.getLng(), 0.001);
    }

    /**
     * The map shows, centred on the device's location, with the pickup under the pin; the drawer
     * lists its entries and each opens its screen; the permission dialog shows when the code asks
     * for it.
     */
    @Test
    public void homeCentresTheMapOnTheDeviceAndItsDrawerOpensEachScreen() throws Exception {
        HomeActivity home = JobDetailsFragmentTest.home();
        assertPinAt(-33.8688, 151.2093);
        assertEquals("455 George Street, Sydney NSW 2000", JobDetailsFragmentTest.text(home, R.id.pickup_address));

        ListView drawer = home.findViewById(R.id.left_drawer);
        List<String> opened = new ArrayList<>();
        // Starts at index 1; entries with a blank title are section headers and are not clicked.
        for (int i = 1; i < drawer.getAdapter().getCount(); i++) {
            NavigationAdapter.NavigationItem entry = (NavigationAdapter.NavigationItem) drawer.getAdapter().getItem(i);
            if (entry.getTitle().trim().isEmpty())
                continue; // a section header
            drawer.performItemClick(null, i, entry.getItemId());
            App.settle();
            // getNextStartedActivity removes the intent it returns, so the next entry's check only
            // sees what that entry started.
            Intent started = shadowOf(home).getNextStartedActivity();
            Fragment active = home.getSupportFragmentManager().findFragmentById(R.id.activeFragment);
            // A started activity is named by its short class name, or by its action when it has no
            // component, as My Trips does. A showing dialog is named by its title, and anything
            // else by the active fragment's class.
            if (started != null)
                opened.add(entry.getTitle() + ": " + (started.getComponent() != null ? started.getComponent().getShortClassName() : started.getAction()));
            else if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing())
                opened.add(entry.getTitle() + ": " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            else
                opened.add(entry.getTitle() + ": " + active.getClass().getSimpleName());
            // Back is pressed only when the entry replaced the map fragment, so each click starts
            // from the map.
            if (!(active instanceof JobDetailsFragment)) {
                home.onBackPressed();
                App.settle();
            }
        }
        // For example, Log Out starts nothing and replaces no fragment, so it is recorded by its
        // dialog's title.
        assertEquals(Arrays.asList("Map: JobDetailsFragment", "Account: .account.ui.AccountActivity",
                "Advance Bookings: AdvancedBookingsFragment", "Rewards: .rewards.ui.RewardsActivity",
                "Vouchers: .voucher.ui.VouchersActivity", "My Trips: android.intent.action.VIEW",
                "What's New: .whatsnew.ui.WhatsNewActivity", "Share: ShareFragment", "Help: .HelpActivity",
                "Log Out: Log Out"), opened);
        // The Log Out dialog is still showing, because no back press follows a dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Without the location permission, where Android would explain it, the app's own dialog
        // asks for it and its button asks Android again.
        Application app = RuntimeEnvironment.getApplication();
        // The denied permission and the rationale flag are both set before Home starts again, so
        // the app shows its own dialog.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        HomeActivity again = (HomeActivity) App.start();
        PermissionDialogFragment asking = Trip.find(again, PermissionDialogFragment.class);
        asking.getDialog().findViewById(R.id.need_permission_btn).performClick();
        // The dialog's button asks Android again with request code 2345.
        assertEquals(2345, shadowOf(again).getLastRequestedPermission().requestCode);
        // The rationale flag goes back to false once the check is done.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
    }

    /**
     * GPS off: the location-settings dialog, whose button opens the system's location settings for
     * the settings check's result; back on, it goes and the map returns to the device's address.
     */
    @Test
    public void locationOffAsksForTheSettingsAndBackOnShowsTheFix() throws Exception {
        HomeActivity home = JobDetailsFragmentTest.home();
        assertPinAt(-33.8688, 151.2093);
        LocationManager locationManager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        Map map = ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMap();
        // The centre is moved away from the fix, so the later pin check shows the map returned to
        // the device's location.
        map.setCenter(new GeoCoordinate(-33.8908, 151.2743), Map.Animation.NONE, -1, 0, 0);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Settling lets the app react to the disabled provider by showing the dialog.
        App.settle();
        LocationSettingsDialogFragment dialog = Trip.find(home, LocationSettingsDialogFragment.class);
        assertTrue(dialog.getDialog().isShowing());
        dialog.getDialog().findViewById(R.id.enable_location_settings).performClick();
        App.settle();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        // The action and the request code 34654 are joined into one string so a single comparison
        // checks both.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS + " 34654", settings.intent.getAction() + " " + settings.requestCode);

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The result comes back for the same intent and with RESULT_OK, while the provider is
        // already enabled again.
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null);
        App.settle();
        // A null from Trip.find means the dialog has been removed.
        assertNull(Trip.find(home, LocationSettingsDialogFragment.class));
        assertPinAt(-33.8688, 151.2093);
        assertEquals("455 George Street, Sydney NSW 2000", JobDetailsFragmentTest.text(home, R.id.pickup_address));
    }

    /** From the drawer: My Trips opens the trips page for the session; Share offers the referral code. */
    @Test
    public void myTripsAndShareOpenFromTheDrawer() throws Exception {
        HomeActivity home = JobDetailsFragmentTest.home();
        Ui.drawer(home, "My Trips");
        Intent trips = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trips.getAction());
        // The trips page URL is the base URL with /trips and the stored session id as its session
        // parameter.
        assertEquals("https://127.0.0.1/trips?session=seed-passenger-session", trips.getDataString());

        Ui.drawer(home, "Share");
        assertEquals("GO1001", JobDetailsFragmentTest.text(home, R.id.referral_code));
        assertEquals("$10", JobDetailsFragmentTest.text(home, R.id.deal_text));
        home.findViewById(R.id.share_with_friends).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The chooser carries the real share intent in EXTRA_INTENT, and the text is read from
        // that inner intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Use my code GO1001 to get $10 off your first goCatch ride.", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
