/*
 * Abstract base activity for the map screens. It hosts fragments in R.id.activeFragment and wires
 * location, permission, version and job-state callbacks to hooks that subclasses implement.
 * onCreate sends the user to login when no session exists; otherwise it builds the views, starts
 * push registration, a version check and an account sync, and asks for fine location permission.
 * Fragment changes requested while the activity is not resumed are queued in pendingTransactions
 * and committed through the handler on the next onResume. The first location fix is shown on the
 * map and creates a StateNotifier, whose job states come back through onStateChanged. GPS provider
 * broadcasts open or dismiss the location-settings dialog.
 */
package com.pelverio.goCatch.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.MessageDialogFragment;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.SectionedMenuAdapter;
import com.pelverio.goCatch.VersionComparator;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.devUI.DevActivity;
import com.pelverio.goCatch.login.ui.LoginActivity;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.services.ActivityTracker;
import com.pelverio.goCatch.services.AppVersionChecker;
import com.pelverio.goCatch.services.Analytics;
import com.pelverio.goCatch.services.GcmRegistrar;
import com.pelverio.goCatch.services.LocationBuffer;
import com.pelverio.goCatch.services.LocationTracker;
import com.pelverio.goCatch.services.RemoteConfigManager;
import com.pelverio.goCatch.services.StateNotifier;
import com.pelverio.goCatch.ui.account.AppUpdateFragment;
import com.pelverio.goCatch.ui.account.LocationSettingsDialogFragment;
import com.pelverio.goCatch.util.PermissionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class GoCatchMapActivity extends AppCompatActivity implements MessageDialogFragment.DialogActionListener, PermissionHelper.PermissionListener, AppVersionChecker.VersionListener, LocationTracker.TrackerDelegate, StateNotifier.StateListener {

    private boolean initialized = false;
    /**
     * Holds transactions built while not resumed; onResume drains it.
     */
    protected List<FragmentTransaction> pendingTransactions;

    /**
     * True only between onResume and onPause; it controls whether fragment changes commit now or
     * are queued, and whether back presses are handled at all.
     */
    private boolean resumed;
    /**
     * Created in onCreate; every fragment commit is posted through it.
     */
    protected Handler handler;
    /**
     * Set true once setupViews has run, and set false every time checkVersion runs.
     */
    protected boolean fragmentsReady;
    /**
     * Created lazily on first use and then reused for every later permission prompt.
     */
    private PermissionDialogFragment permissionDialog;
    /**
     * Created on the first location fix and released in onDestroy; it stays null if no fix ever
     * arrives.
     */
    protected StateNotifier locationUpdater;

    private LocationSettingsDialogFragment progressDialog; //to show when Location settings is turned off
    IntentFilter providerFilter; // to detect provider changes; location settings OFF and ON
    private BroadcastReceiver locationReceiver;
    /**
     * The first fix received, kept across saved instance state; once it is set, onLocation no
     * longer calls showLocation.
     */
    private Location lastLocation = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the login check, so remote config is fetched even when the activity
        // redirects.
        RemoteConfigManager.getInstance().fetch();

        // Check if we're logged in first and redirect to login if not
        if (TextUtils.isEmpty(Settings.getInstance().sessionId())) {
            // With no session the activity opens login, finishes and returns, so none of the setup
            // below runs and fields such as handler stay null.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        // After we've logged in, proceed with the normal flow
        setTheme(this.onReloadRequested());

        // The bar starts hidden until a fragment's applyActionBarMode shows it.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Both are created before setupViews, so fragment calls made during setup can already be
        // queued and later posted.
        pendingTransactions = new ArrayList<>();
        handler = new Handler();

        setContentView(showProgress());
        setupViews();
        fragmentsReady = true;
        setupListeners();
        loadPaymentIcons();

        // The receiver is only built here; it is registered in onResume and unregistered in
        // onPause.
        setupLocationReceiver(); // Setup Provider change receiver

        GcmRegistrar.getInstance().register(this);
        // Calls back into onVersionChecked, which runs checkVersion.
        AppVersionChecker.getInstance().checkVersion(this); // Check for a new app version

        new ApiClient().syncAccount();

        // Location fixes and failures arrive through onLocation and onLocationFailed until
        // onDestroy removes the delegate.
        LocationTracker.getInstance().setDelegate(this); //listen for location availability
        // The outcome comes back through the PermissionListener methods: a denial re-requests with
        // code 8757, a rationale opens the permission dialog, and a grant dismisses that dialog.
        PermissionHelper.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, this);
        // check permission first; could be turned off
    }

    @Override
    protected void onDestroy() {
        // The null check covers the login redirect and the case where no fix ever arrived.
        if (locationUpdater != null)
            locationUpdater.release();
        LocationTracker.getInstance().removeDelegate(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the activity is not resumed.
        if (this.resumed) {
            Fragment active = getActiveFragment();
            if (active instanceof View.OnKeyListener) {
                ((View.OnKeyListener) active).onKey(null, KeyEvent.KEYCODE_BACK, null);
            } else {
                super.onBackPressed();
            }
        }
    }

    protected abstract void onGpsEnabled();

    protected void onStartupHook() {

    }

    protected void onActivityFailed() {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        registerReceiver(locationReceiver, providerFilter); // register to listen for provider changes

        // Location updates start only when fine location is already granted, using the interval
        // from Settings.
        if (!PermissionHelper.needsPermission(Manifest.permission.ACCESS_FINE_LOCATION, this)) {
            LocationTracker.getInstance().requestLastLocation();
            LocationTracker.getInstance().startUpdates(Settings.getInstance().getDriverLocationInterval());
        }
        // The screen is kept on only while the activity is resumed; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityTracker.getInstance().setCurrentActivity(this);
        Analytics.onResume(this);
        // Runs after resumed is set, so the queued transactions are posted for commit instead of
        // queued again.
        runPendingTransactions();
    }

    @Override
    public void onPause() {
        unregisterReceiver(locationReceiver);
        this.resumed = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LocationTracker.getInstance().stopUpdates();
        ActivityTracker.getInstance().setCurrentActivity(null);
        Analytics.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 707 is the one openDevScreen uses; result 90013 finishes this activity.
        if (requestCode == 707) { // developer screen
            if (resultCode == 90013)
                this.finish();
        } else if (requestCode == 54345) {
            // For request 54345, a cancelled result shows the fine-location permission dialog
            // again.
            if (resultCode == Activity.RESULT_CANCELED)
                showPermissionDialog(Manifest.permission.ACCESS_FINE_LOCATION);
        } else if (requestCode == 34654) {
        } else if (requestCode == 9499) {
            // For request 9499, result 70907 logs out, 90013 finishes, and any other result calls
            // the onActivityFailed hook.
            if (resultCode == 70907)
                logOut();
            else if (resultCode == 90013)
                this.finish();
            else
                onActivityFailed();
        } else if (requestCode == 2345) {
            // For request 2345, the tracker's current location is shown again if one is known.
            if (LocationTracker.getInstance().getLocation() != null)
                showLocation(LocationTracker.getInstance().getLocation());
        }
        // Every result, including those handled above, is also forwarded to the active fragment.
        Fragment active = getActiveFragment();
        if (active != null)
            active.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    // SCREENS AND FRAGMENTS SETUP.

    protected abstract int onReloadRequested();

    /**
     * Returns the layout resource id that onCreate passes to setContentView.
     */
    protected abstract int showProgress();

    /**
     * Called after the content view is set and before fragmentsReady becomes true.
     */
    protected abstract void setupViews();

    private void setupListeners() {
    }

    protected abstract void loadPaymentIcons();

    /**
     * The result arrives in onActivityResult under code 707.
     */
    protected void openDevScreen() {
        startActivityForResult(new Intent(this, DevActivity.class), 707);
    }

    /**
     * Ends the session on the server and clears the stored one first, then the trip context and
     * buffered locations.
     */
    protected void logOut() {
        new ApiClient().signOut();
        Settings.getInstance().logOut();
        clearTripState();
    }

    /**
     * Clears local trip data only; it makes no server call.
     */
    private void clearTripState() {
        TripContext.reset();
        LocationBuffer.getInstance().clearAll();
    }

    /**
     * When true, a confirmation dialog with intent id 24 is shown and logOut runs only after
     * onDialogConfirmed; when false, the user is logged out at once.
     */
    protected void confirmLogout(boolean includeActiveTrips) {
        if (includeActiveTrips)
            MessageDialogFragment.replaceInstance().showDialog(getSupportFragmentManager(), 1, 24, getString(R.string.logout_confirmation_title), getString(R.string.logout_confirmation_message), getString(R.string.menu_Logout), getString(R.string.cancel));
        else
            logOut();
    }

    @Override
    public void onDialogConfirmed(int intentId) {
        // Only the logout confirmation id is acted on; other confirmations are ignored.
        if (intentId == 24)
            logOut();
    }

    @Override
    public void onDialogCancelled(int intentId) {

    }

    @Override
    public void onDialogDismissed(int intentId) {

    }

    /**
     * Invoked with the received job state before it is handled.
     *
     * @param state The current state of the job
     */
    protected void onUserStateReceived(JobStatus state) {
    }

    public abstract void showScreen(String screen);

    //PENDING TRANSACTIONS ....

    protected void runPendingTransactions() {
        // Removing through the iterator empties the queue while walking it, so each queued
        // transaction is posted exactly once.
        Iterator<FragmentTransaction> it = pendingTransactions.iterator();
        while (it.hasNext()) {
            commitTransaction(it.next());
            it.remove();
        }
    }

    protected void commitTransaction(final FragmentTransaction transaction) {
        // Posting defers the commit until the current callback, such as onResume, has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // A transaction marked with disallowAddToBackStack first pops the whole back
                // stack, so a replace without history becomes the new root screen.
                if (!transaction.isAddToBackStackAllowed()) {
                    fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                // commitAllowingStateLoss avoids an exception if state was saved between posting
                // and running; executePendingTransactions applies the change at once so
                // getActiveFragment sees the new fragment.
                transaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        });
    }

    public boolean replaceFragment(Fragment fragment, boolean addToHistory) {
        return replaceFragmentAnimated(fragment, addToHistory, 0, 0);
    }

    public boolean replaceFragmentAnimated(Fragment fragment, boolean addToHistory, int enterAnim, int exitAnim) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (enterAnim != 0 || exitAnim != 0) {
            // The arguments map to enter, exit, popEnter and popExit, so enterAnim plays on entry
            // and exitAnim only when this entry is popped off the back stack.
            transaction.setCustomAnimations(enterAnim, 0, 0, exitAnim);
        }
        transaction.replace(R.id.activeFragment, fragment);

        if (addToHistory) {
            transaction.addToBackStack(null);
        } else {
            transaction.disallowAddToBackStack();
        }

        // Returns true when the commit has been posted and false when the transaction was queued
        // for the next onResume.
        if (this.resumed) {
            commitTransaction(transaction);
            return true;
        } else {
            pendingTransactions.add(transaction);
            return false;
        }
    }

    public boolean addFragment(Fragment fragment) {
        return addFragmentAnimated(fragment, 0, 0);
    }

    public boolean addFragmentAnimated(Fragment fragment, int enterAnim, int exitAnim) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (enterAnim != 0 || exitAnim != 0) {
            transaction.setCustomAnimations(enterAnim, 0, 0, exitAnim);
        }
        transaction.add(R.id.activeFragment, fragment);
        // Adds are always put on the back stack, so back removes the added fragment and the stack
        // is never cleared first.
        transaction.addToBackStack(null);

        if (this.resumed) {
            commitTransaction(transaction);
            return true;
        } else {
            pendingTransactions.add(transaction);
            return false;
        }
    }

    protected Fragment getActiveFragment() {
        // May be null when the container holds no fragment.
        return getSupportFragmentManager().findFragmentById(R.id.activeFragment);
    }

    @Override
    public void onStateChanged(JobStatus state, boolean replay) {
        // LOGGED_OUT short-circuits, so neither onUserStateReceived nor handleUserState sees that
        // state.
        if (JobStatus.LOGGED_OUT.equals(state))
            logOut();
        else {
            onUserStateReceived(state);
            handleUserState(state, replay);
        }
    }

    protected abstract void handleUserState(JobStatus state, boolean replay);

    public abstract void setActionBarMode(ActionBarFragment.ActionBarMode mode);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment = getActiveFragment();
        boolean consumed = false;
        // The active fragment gets the item first; the activity's default handling runs only if
        // the fragment returns false.
        if (getActiveFragment() != null) {
            consumed = fragment.onOptionsItemSelected(item);
        }
        if (!consumed) {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void onVersionChecked() {
        checkVersion();
    }

    protected void checkVersion() {
        // Cleared on every version check, even when no update is needed.
        fragmentsReady = false;
        VersionComparator versionComparator = new VersionComparator();
        final String currentVersion = AppUtils.getVersionName();

        // If the installed version ranks below the minimum, a mandatory update screen is shown;
        // otherwise an optional one appears only if it ranks below the current release.
        if (versionComparator.compareVersions(currentVersion, AppVersionChecker.getInstance().getMinVersion()) < 0) {
            showPermissionRationale(true, AppVersionChecker.getInstance().getMinVersion(), currentVersion);
        } else {
            if (versionComparator.compareVersions(currentVersion, AppVersionChecker.getInstance().getCurrentVersion()) < 0) {
                showPermissionRationale(false, AppVersionChecker.getInstance().getCurrentVersion(), currentVersion);
            }
        }
    }

    private void showPermissionRationale(boolean mandatory, String newVersion, String currentVersion) {
        // Goes through addFragment, so the update screen lands on the back stack or is queued if
        // the activity is not resumed.
        addFragment(AppUpdateFragment.newInstance(mandatory, newVersion, currentVersion));
    }

    /// Handle permission listeners From Permission Helper ////////////

    @Override
    public void onPermissionDenied(String permission) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, 8757);
    }

    @Override
    public void onPermissionGranted() {
        // Dismisses the dialog only if it is showing; a dialog that was never created is left
        // alone.
        if (permissionDialog != null && permissionDialog.isVisible())
            permissionDialog.dismissAllowingStateLoss();
    }

    @Override
    public void onShowRationale(String permission) {
        showPermissionDialog(permission);
    }

    protected void showPermissionDialog(String permission) {
        // Showing a DialogFragment after state is saved would throw, so the prompt is skipped in
        // that case.
        if (getSupportFragmentManager() == null || getSupportFragmentManager().isStateSaved())
            return;
        // The dialog keeps the permission it was first created with; later calls for a different
        // permission reuse the same instance.
        if (permissionDialog == null) {
            permissionDialog = PermissionDialogFragment.newInstance(permission);
        }
        if (!permissionDialog.isVisible())
            permissionDialog.show(getSupportFragmentManager(), null);
    }

    protected void showProgressDialog() {
        if (getSupportFragmentManager() == null || getSupportFragmentManager().isStateSaved())
            return;
        // Same lazy, reuse-once pattern as the permission dialog, with the same guard on saved
        // state.
        if (progressDialog == null) {
            progressDialog = new LocationSettingsDialogFragment();
        }
        if (!progressDialog.isVisible())
            progressDialog.show(getSupportFragmentManager(), null);
    }

    // TRACK LOCATION CHANGES ///////////////
    @Override
    public void onLocation(Location location) {
        // Only the first fix is shown. If lastLocation was restored from saved state, no new fix
        // is shown here.
        if (lastLocation == null) {
            lastLocation = location;
            showLocation(lastLocation);
        }
        // The notifier is created once, on the first fix; its state changes then reach
        // onStateChanged.
        if (locationUpdater != null)
            return;
        locationUpdater = new StateNotifier();
        locationUpdater.setListener(this);
    }

    @Override
    public void onLocationFailed() {
        // A location failure opens the same location-settings dialog as turning GPS off.
        showProgressDialog();
    }


    protected abstract void showLocation(Location location);

    /// Provider Change Listener  ////////////////

    public void setupLocationReceiver() {
        providerFilter = new IntentFilter();
        providerFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts with no intent or no action are dropped before any checks.
                if (intent == null || intent.getAction() == null)
                    return;
                onProvidersChanged(intent);
            }
        };
    }

    private void onProvidersChanged(Intent intent) {
        if (LocationManager.PROVIDERS_CHANGED_ACTION.matches(intent.getAction())) {
            // With GPS off the settings dialog is shown; with GPS on it is dismissed if visible
            // and the onGpsEnabled hook runs.
            if (!LocationTracker.getInstance().isGpsEnabled()) {
                showProgressDialog();
            } else {
                if (progressDialog != null && progressDialog.isVisible())
                    progressDialog.dismissAllowingStateLoss();
                onGpsEnabled();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Location is Parcelable; null is stored when no fix has arrived yet.
        outState.putParcelable(SAVE_LOCATION, lastLocation);
    }

    private static final String SAVE_LOCATION = "last_known_location";

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored after onCreate, so a fix saved before a recreation stops the next
            // onLocation from showing a new one.
            lastLocation = savedInstanceState.getParcelable(SAVE_LOCATION);
            Log.i("Sam-testing", "Is Location null? " + (lastLocation == null));
        }
    }

    /* -----------------------------------------------------------
        ABSTRACT METHODS
      -------------------------------------------------------------   */

    public abstract void setMapPadding(int left, int top, int right, int bottom);

    protected abstract void setMapState(SectionedMenuAdapter adapter);

}
