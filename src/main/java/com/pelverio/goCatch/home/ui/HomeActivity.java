/*
 * Runs the passenger's main screen: a map with a side drawer, and one active fragment at a time on
 * top that shows the current step of a ride. Job status changes arrive through handleUserState and
 * onStateChanged. The active fragment gets the first chance to handle each state, and otherwise
 * onRideStateChanged swaps in the matching fragment. Until SMS verification the screen shows phone
 * entry and code verification; after it, payment methods are loaded and the user is sent to add
 * one when none or only cash exists. The map is created 300 ms after onCreate. Most map calls from
 * fragments pass through this activity, which ignores them or returns null until the map is ready
 * and keeps the newest location meanwhile.
 */
package com.pelverio.goCatch.home.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.menu.ActionMenuItem;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.pelverio.goCatch.AppEnvironment;
import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.PelveRio;
import com.pelverio.goCatch.HelpActivity;
import com.pelverio.goCatch.MessageDialogFragment;
import com.pelverio.goCatch.NavigationAdapter;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.SectionedMenuAdapter;
import com.pelverio.goCatch.account.ui.AccountActivity;
import com.pelverio.goCatch.addpayment.ui.AddPaymentMethodActivity;
import com.pelverio.goCatch.booking.advanced.AdvancedBookingDetailFragment;
import com.pelverio.goCatch.booking.advanced.ConfirmBookingFragment;
import com.pelverio.goCatch.booking.confirm.PassengerConfirmFragment;
import com.pelverio.goCatch.maps.BoundingBoxBuilder;
import com.pelverio.goCatch.maps.BoundsChangeListener;
import com.pelverio.goCatch.maps.MapManager;
import com.pelverio.goCatch.maps.MapMarkerWrapper;
import com.pelverio.goCatch.maps.MapTransformListener;
import com.pelverio.goCatch.maps.MarkerOptions;
import com.pelverio.goCatch.maps.Resettable;
import com.pelverio.goCatch.maps.RouteOverlay;
import com.pelverio.goCatch.payment.PaymentController;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.intrip.ui.ApproachFragment;
import com.pelverio.goCatch.intrip.ui.PassengerThumbsFragment;
import com.pelverio.goCatch.intrip.ui.PaymentFailedFragment;
import com.pelverio.goCatch.intrip.ui.TripAbortedThumbsFragment;
import com.pelverio.goCatch.intrip.ui.WaitingOnFareFragment;
import com.pelverio.goCatch.job.ui.ActiveJobFragment;
import com.pelverio.goCatch.model.Booking;
import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.balance.BalanceManager;
import com.pelverio.goCatch.paymentmethods.dialog.PaymentMethodDialog;
import com.pelverio.goCatch.payment.PaymentMethodManager;
import com.pelverio.goCatch.payment.WalletClientHolder;
import com.pelverio.goCatch.pending.PendingFragment;
import com.pelverio.goCatch.pendingtimeout.PendingTimeoutFragment;
import com.pelverio.goCatch.rewards.ui.RewardsActivity;
import com.pelverio.goCatch.search.ui.ResolveLocationFragment;
import com.pelverio.goCatch.services.Analytics;
import com.pelverio.goCatch.services.EventLogger;
import com.pelverio.goCatch.services.AnalyticsEvent;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.services.LocationTracker;
import com.pelverio.goCatch.services.CommonlyUsedLocations;
import com.pelverio.goCatch.ui.ActionBarFragment;
import com.pelverio.goCatch.ui.GoCatchMapActivity;
import com.pelverio.goCatch.ui.account.AdvancedBookingsFragment;
import com.pelverio.goCatch.ui.account.ErrorDialog;
import com.pelverio.goCatch.ui.account.FeedbackFragment;
import com.pelverio.goCatch.ui.account.PhoneEntryFragment;
import com.pelverio.goCatch.ui.account.VerifyMobileFragment;
import com.pelverio.goCatch.ui.share.ShareFragment;
import com.pelverio.goCatch.util.PermissionHelper;
import com.pelverio.goCatch.voucher.ui.VouchersActivity;
import com.pelverio.goCatch.whatsnew.ui.WhatsNewActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.PositioningManager;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.paypal.android.sdk.payments.PayPalService;

import java.util.List;
import java.util.Random;

/**
 * Main passenger map activity
 *
 */
public class HomeActivity extends GoCatchMapActivity implements FragmentManager.OnBackStackChangedListener,
        ListView.OnItemClickListener,
        PaymentMethodManager.PaymentListener,
        MessageDialogFragment.DialogActionListener,
        JobDetailsFragment.HomeFragmentDelegate,
        ApproachFragment.JobAcceptedDelegate,
        WaitingOnFareFragment.WaitingOnFareDelegate,
        TripContext.PlaceListener,
        PendingFragment.PendingFragmentDelegate,
        MapManager.MapReadyListener,
        MapTransformListener.TransformCallback,
        PaymentController.PaymentMethodsListener,
        FeedbackFragment.FeedbackHost,
        VerifyMobileFragment.MobileVerifiedListener,
        PhoneEntryFragment.PhoneNumberListener,
        PositioningManager.OnPositionChangedListener {


    /**
     * Read when the state returns to SCAN_TAXIS, where true sends the user to the pending-timeout
     * screen. resetFlags clears it on SCAN_TAXIS and again on ERROR.
     */
    public boolean bookingPending;
    /**
     * Only checked on SCAN_TAXIS when bookingPending and the rating-required flag are both false;
     * true then opens the share screen. Cleared by resetFlags with bookingPending.
     */
    protected boolean cancelPending;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ProgressDialog waitDialog;
    private TextView networkPanel;
    /**
     * Replaced by a new dialog on every setHailPay call, so it refers to the last dialog shown.
     */
    PaymentMethodDialog loadingDialog;
    protected SectionedMenuAdapter drawerAdapter;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Stays null until initMapManager finds the map fragment. isPositioningReady treats null as
     * not ready, so map calls made before then are ignored.
     */
    private MapManager mapManager;
    /**
     * Holds only the newest location received while the map was not ready; each new one overwrites
     * the last. onMapReady centres on it and then clears it.
     */
    private Location queuedLocation;
    /**
     * Kept as a field so onDestroy can drop the delayed initMapManager call if the activity dies
     * within the 300 ms delay.
     */
    private final Handler mapInitHandler = new Handler();


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // drawerToggle is only assigned in initDrawer, reached through loadPaymentIcons, and there
        // is no null check, so that setup must already have run by the time onPostCreate is
        // called.
        drawerToggle.syncState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a session id the method stops here, so waitDialog, networkPanel and the
        // listeners below stay unset. The progress dialog helpers check for null for this reason.
        if (TextUtils.isEmpty(Settings.getInstance().sessionId())) {
            return;
        }
        // Shared by showWaitDialog and hideProgressDialog for the DELIVERED and REQUESTING_PAYMENT
        // states, so only one wait dialog can be on screen at once.
        waitDialog = new ProgressDialog(this, R.style.PassengerInJobDialogtheme);
        waitDialog.setMessage("Please wait...");


        // The navigation bar colour can only be set from Lollipop onward, so older devices skip
        // it.
        if (getWindow() != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.BLACK);

        }

        // Initialise analytics
        if (!EventLogger.getInstance().isEnabled()) {
            EventLogger.init(this);
        }

        // Starts the PayPal service one second after creation, with the configuration from
        // PaymentMethodManager. onDestroy stops the service again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPayPalService();
            }
        }, 1000);


        // Initiate PaymentMethodsManager
        PaymentMethodManager.getInstance().addListener(this);
        // After a log in the manager's first fetch has ended before home listens; a fetch under
        // way is not repeated.
        PaymentMethodManager.getInstance().fetchPaymentMethods();
        networkPanel = (TextView) findViewById(R.id.networkPanel);

        // Both listeners added here are removed in onDestroy, so the singleton TripContext and the
        // fragment manager keep no reference to a destroyed activity.
        TripContext.getInstance().addPlaceListener(this);
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // An unverified user gets the phone entry screen whatever the saved state. A verified user
        // starting fresh gets the job details screen. When restoring, nothing is replaced, so the
        // fragment manager's restored fragments stay.
        if (!Settings.getInstance().isSMSVerified()) {
            onStartupHook();
        } else if (savedInstanceState == null) {
            updateEmptyState();
        }

        createNotificationChannels();


        // Map setup is delayed by 300 ms and posted on mapInitHandler so onDestroy can cancel it.
        // Until it runs, mapManager is null and every guarded map call does nothing.
        mapInitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initMapManager();
            }
        }, 300);

    }

    /**
     * Runs only on Android O and later. Creating a channel whose id already exists only updates
     * its name and description, so calling this on each onCreate does not add duplicate channels.
     */
    private void createNotificationChannels() {
        // Notification channels were introduced in Android Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel[] channels = buildNotificationChannels();
            if (mgr != null && channels.length > 0) {
                for (NotificationChannel channel : channels) {
                    mgr.createNotificationChannel(channel);
                }
            }
        }
    }

    @TargetApi(26)
    private NotificationChannel[] buildNotificationChannels() {
        // Both channels are built from string resources. Their ids must stay the same, since a
        // changed id makes a new channel and leaves the old one in the system settings.
        return new NotificationChannel[]{
                buildPassengerChannel(),
                buildMarketingChannel()
        };
    }

    @TargetApi(26)
    private NotificationChannel buildPassengerChannel() {
        String id = getString(R.string.passenger_notification_channel_id);
        String name = getString(R.string.passenger_notification_channel_name);
        String description = getString(R.string.passenger_notification_channel_description);
        // High importance lets ride notifications make a sound and show as heads-up alerts. The
        // marketing channel below uses low importance, which posts them silently.
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH); // Important notifications
        channel.setDescription(description);
        return channel;
    }

    @TargetApi(26)
    private NotificationChannel buildMarketingChannel() {
        String id = getString(R.string.passenger_notification_marketing_channel_id);
        String name = getString(R.string.passenger_notification_marketing_channel_name);
        String description = getString(R.string.passenger_notification_marketing_channel_description);
        NotificationChannel channel = new NotificationChannel(id, name,
                NotificationManager.IMPORTANCE_LOW); // Marketing notifications
        channel.setDescription(description);
        return channel;
    }

    /**
     * HERE mapManager specific initialisation.
     */
    private void initMapManager() {

        // Without the map fragment in the layout no manager is created, and every map method below
        // stays a no-op because isPositioningReady returns false.
        Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        if (null != mapFragment) {
            // Create map mapManager and initialise it
            mapManager = new MapManager();
            // The manager calls onMapReady on this activity once the map engine is ready; only
            // from then on do the guarded map methods act.
            mapManager.setReadyListener(this).init(this, mapFragment);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // A voucher code stored before verification is acted on only once the user is
        // SMS-verified. Until then it waits in Settings for a later onStart.
        if (Settings.getInstance().isSMSVerified()) {
            String code = Settings.getInstance().getVoucherCode();
            if (Settings.getInstance().getVoucherCode() != null) {
                Intent intent = new Intent(this, VouchersActivity.class);
                intent.putExtra("skip_to_redeem", true);
                intent.putExtra("voucher_code", code);
                // The code is cleared before VouchersActivity starts, so the next onStart reads
                // null and does not open the redeem screen again.
                Settings.getInstance().setVoucherCode(null);
                startActivity(intent);
            }
        }

        // Reads a Firebase Dynamic Link from the launching intent. The success listener also runs
        // with null data when there is no link, hence the null check below.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            float startLat = parseCoordinate(deepLink, "startLat");
                            float startLng = parseCoordinate(deepLink, "startLng");
                            float endLat = parseCoordinate(deepLink, "endLat");
                            float endLng = parseCoordinate(deepLink, "endLng");

                            // A trip is only taken from the link when all four coordinates are
                            // non-zero. parseCoordinate returns 0 for a missing or unparseable
                            // value, so a link with only startLat and startLng changes nothing. A
                            // real coordinate of exactly 0 is treated the same way.
                            if (startLat != 0 && startLng != 0 && endLat != 0 && endLng != 0) {
                                // When the map is ready, the start and end points go straight to
                                // the active fragment if it listens for bounds. Otherwise they are
                                // stored in Settings to be picked up later.
                                if (HomeActivity.this.isReady()) {
                                    if (HomeActivity.this.getActiveFragment() instanceof BoundsChangeListener) {
                                        ((BoundsChangeListener) HomeActivity.this.getActiveFragment()).onBoundsChanged(new GoCatchLatLng(startLat, startLng), new GoCatchLatLng(endLat, endLng));
                                    }
                                } else {
                                    // not ready so save to preferences
                                    Settings.getInstance().setStartLocation(startLat, startLng);
                                    Settings.getInstance().setEndLocation(endLat, endLng);
                                }

                            }


                        }
                    }
                });
    }

    /**
     * Turns one query parameter into a float, with 0 for absent or bad input. For example
     * "startLat=-33.87" gives -33.87f, while "startLat=abc" or no startLat at all gives 0.
     */
    private static float parseCoordinate(Uri link, String name) {
        String value = link.getQueryParameter(name);
        if (value == null) {
            return 0;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void showWaitDialog() {
        if (waitDialog != null && !waitDialog.isShowing()) waitDialog.show();
    }

    private void hideProgressDialog() {
        if (waitDialog != null && waitDialog.isShowing()) waitDialog.dismiss();
    }

    /**
     * The dialog is shown without a tag, so repeated calls each add their own dialog instead of
     * replacing an earlier one.
     */
    public void showMessageDialog(String message) {
        final ErrorDialog alertDialogFragment = ErrorDialog.newInstance(message);
        alertDialogFragment.show(getSupportFragmentManager(), null);
    }

    @Override
    protected int onReloadRequested() {
        return AppUtils.navigationTheme;
    }

    @Override
    public void showScreen(String title) {
        // A null title shows the custom action bar view. Any non-null title, even an empty one,
        // hides the custom view and shows the text title.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(title == null);
            actionBar.setTitle(title);
        }
    }

    @Override
    protected void setupViews() {
        ActionBar actionBar = getSupportActionBar();
        // setDisplayOptions replaces every display flag with SHOW_CUSTOM alone, so the lines below
        // have to switch the other flags back on one by one.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); //Hide the default title

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("");

        //Inflate custom view
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, so its layout parameters come from the explicit
        // centred WRAP_CONTENT params passed to setCustomView.
        View customView = inflater.inflate(R.layout.passenger_action_bar, null);

        //Add custom view
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        getSupportActionBar().setCustomView(customView, params);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gocatch_grey)));

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        setupHomeClickListener();
    }

    private void setupHomeClickListener() {
        // The action bar title view may not be found, and then the title is not clickable at all.
        View titleView = AppUtils.getActionBarTitle(getWindow());
        if (titleView != null) {

            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a menu item with the android.R.id.home id and sends it through
                    // onOptionsItemSelected, so tapping the title acts like pressing the home
                    // button.
                    ActionMenuItem item = new ActionMenuItem(HomeActivity.this, 0, android.R.id.home, 0, 0, null);
                    HomeActivity.this.onOptionsItemSelected(item);
                }
            });
        }
    }

    /**
     * Set the state of the ActionBar.
     * This is specific to the ActionBarFragment class.
     *
     * @param mode Any one of the modes described in ActionBarFragment.
     */
    @Override
    public void setActionBarMode(ActionBarFragment.ActionBarMode mode) {
        // Drawer and DrawerWithoutActionBar unlock the drawer; only Drawer also restores the menu
        // icon. Cancel and Up show the back arrow and lock the drawer. The hidden and None modes
        // only lock it.
        switch (mode) {
            case Drawer:
                setHomeIndicator(true, "");
                // The values are DrawerLayout lock modes: 0 is LOCK_MODE_UNLOCKED and 1 is
                // LOCK_MODE_LOCKED_CLOSED, so 1 keeps the drawer shut and ignores swipes.
                setDrawerLock(0);
                break;
            case DrawerWithoutActionBar:
                setDrawerLock(0);
                break;
            case Cancel:
                setHomeIndicator(false, "");
                setDrawerLock(1);
                break;
            case Up:
                setHomeIndicator(false, "");
                setDrawerLock(1);
                break;
            case None:
            case HideActionBar:
            case HideActionBarWithoutAnimate:
                setDrawerLock(1);
                break;
        }
    }

    /**
     * Sets the home indictor
     *
     * @param isDrawerIndicator set true to enable traditional drawer indicator
     * @param animation         the title shown in the action bar
     */
    public void setHomeIndicator(boolean isDrawerIndicator, String animation) {
        ActionBar actionBar = this.getSupportActionBar();

        if (actionBar == null) {
            return;
        }

        // The toggle's indicator and the action bar's up icon are set together, and syncState then
        // redraws the toggle. The second argument, whatever its name, becomes the action bar
        // title.
        drawerToggle.setDrawerIndicatorEnabled(isDrawerIndicator);
        actionBar.setHomeAsUpIndicator(isDrawerIndicator ? R.drawable.ic_menu : R.drawable.ic_arrow_back);
        drawerToggle.syncState();

        actionBar.setTitle(animation);
    }

    /**
     * Sets the drawer to lock
     *
     * @param mode sets the drawer mode. See specific fields in DrawerLayout
     *             drawer-locking modes.
     */
    public void setDrawerLock(int mode) {
        // drawerLayout is assigned in initDrawer, so this throws if called before the drawer has
        // been built.
        drawerLayout.setDrawerLockMode(mode);
    }

    @Override
    protected void loadPaymentIcons() {
        // The drawer is built here rather than in onCreate, and drawerToggle and drawerLayout are
        // only usable after this has run.
        initDrawer();
    }

    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerAdapter = new SectionedMenuAdapter(this);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        LayoutInflater inflater = getLayoutInflater();
        // The menu entries are added to the adapter before the header view and the adapter are
        // attached to the list.
        setMapState(drawerAdapter);
        View v = inflater.inflate(R.layout.nav_view_header, null);
        v.setClickable(false);
        v.setFocusable(false);
        // The header goes in before setAdapter, which older Android ListView versions require. It
        // also shifts every list position by one, which onItemClick allows for.
        drawerList.addHeaderView(v);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(this);

        // Both overrides only call through to the superclass and add no behaviour of their own.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }
        };

        drawerLayout.setDrawerListener(drawerToggle);
        // Turns on the home button so the drawer toggle can open and close the drawer from the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    /**
     * Toggles the drawer: closes it when open, opens it otherwise.
     */
    public void bindStore() {
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else {
            drawerLayout.openDrawer(drawerList);
        }
    }

    public void setupList() {
        // Closes the drawer. handleMenuAction calls it after every menu choice.
        drawerLayout.closeDrawer(drawerList);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is the header view
        if (position == 0) return;

        // getItemAtPosition already skips the header, so list position 1 gives the adapter's first
        // entry, the Map item.
        NavigationAdapter.NavigationItem menuItem = (NavigationAdapter.NavigationItem) parent.getItemAtPosition(position);
        handleMenuAction(menuItem.getItemId());
    }

    private NavigationAdapter.NavigationItem createMenuItem(String caption, int id) {
        NavigationAdapter.NavigationItem item = new NavigationAdapter.NavigationItem(caption, id);
        return item;
    }

    @Override
    protected void setMapState(SectionedMenuAdapter adapter) {
        // Each id here must equal a case in handleMenuAction. The Map id has no case there, so
        // picking it only closes the drawer.
        adapter.addItem(createMenuItem(getString(R.string.menuMap), 1542));
        adapter.addItem(createMenuItem(getString(R.string.menu_Account), 3855));
        adapter.addItem(createMenuItem(getString(R.string.menu_AdvancedBookings), 40863));
        adapter.addItem(createMenuItem(getString(R.string.menu_qff), 36751));
        adapter.addItem(createMenuItem(getString(R.string.menu_Vouchers), 19532));

        // Trip Screen
        adapter.addSectionHeader(createMenuItem("", new Random().nextInt()));
        adapter.addItem(createMenuItem(getString(R.string.menu_my_trips), 12090));

        adapter.addSectionHeader(createMenuItem(" ", new Random().nextInt()));

        // What's new
        adapter.addItem(createMenuItem(getString(R.string.menu_whats_new), 12074));
        // Share
        adapter.addItem(createMenuItem(getString(R.string.menu_Share), 28270));
        //Help
        adapter.addItem(createMenuItem(getString(R.string.menu_Help), 7967));
        adapter.addSectionHeader(createMenuItem(" ", new Random().nextInt()));

        //LOGOUT
        adapter.addItem(createMenuItem(getString(R.string.menu_Logout), 23901));

        // The developer entry is only listed in test mode, so its case in handleMenuAction is only
        // reachable there.
        if (AppEnvironment.isTestMode()) {
            adapter.addItem(createMenuItem(getString(R.string.menu_Dev), 10794));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending map setup is cancelled first, so initMapManager cannot run on a destroyed
        // activity. After that the listeners, map, dialog, PayPal service and wallet client are
        // released.
        mapInitHandler.removeCallbacksAndMessages(null);
        PaymentMethodManager.getInstance().removeListener(this);
        if (mapManager != null) {
            mapManager.release();
        }
        hideProgressDialog();
        //stop paypal service
        stopService(new Intent(this, PayPalService.class));
        WalletClientHolder.release();

        TripContext.getInstance().removePlaceListener(this);

        getSupportFragmentManager().removeOnBackStackChangedListener(this);

        // Handed to the application's ref watcher last, after every listener above has been
        // removed.
        PelveRio.refWatcherFor(this).watch(this);
    }

    public void handleMenuAction(int itemId) {

        switch (itemId) {
            // Account is started for a result with request code 0, which onActivityResult sends to
            // the default branch.
            case 3855:
                Intent intent = new Intent(this, AccountActivity.class);
                startActivityForResult(intent, 0);
                break;
            case 10794:
                super.openDevScreen();
                break;
            case 19532:
                Intent voucherIntent = new Intent(this, VouchersActivity.class);
                startActivity(voucherIntent);
                break;
            case 12090:
                // The session token is formatted into the trips URL string resource. The test-mode
                // URL is used in test mode and the production URL otherwise, and the page opens in
                // an external viewer through ACTION_VIEW.
                final String token = Settings.getInstance().sessionId();
                String url;
                if (AppEnvironment.isTestMode())
                    url = getString(R.string.url_my_trips_soak, token);
                else
                    url = getString(R.string.url_my_trips_prod, token);
                Intent sessionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(sessionIntent);
                break;
            case 40863:
                showAdvancedBookings();
                break;
            case 36751:
                startActivity(new Intent(HomeActivity.this, RewardsActivity.class));
                break;
            case 28270:
                shareText();
                break;
            case 12074:
                Intent whatsNewIntent = new Intent(HomeActivity.this, WhatsNewActivity.class);
                whatsNewIntent.putExtra("shouldFinishActivity", true);
                startActivity(whatsNewIntent);
                break;
            case 23901:
                // The drawer logout passes true to confirmLogout; the logout result from the
                // add-payment screen passes false.
                super.confirmLogout(true);
                break;
            case 7967:
                Intent tutorialIntent = new Intent(HomeActivity.this, HelpActivity.class);
                startActivity(tutorialIntent);
                break;
        }
        // Runs for every id, including ids with no case, so the drawer always closes after a
        // selection.
        setupList();
    }


    @Override
    public void setMapPadding(int topApp, int top, int right, int bottom) {
        // Unlike setPadding, this checks only that the manager exists, not that the map is ready.
        // Top and app-top padding go into one four-value array.
        if (mapManager != null) mapManager.setPadding(new int[]{topApp, top, right, bottom});
    }

    public void onRideStateChanged(JobStatus state) {
        // Maps each job status to its screen. States a fragment has already handled through
        // handleEvent never reach this method.
        switch (state) {
            case ERROR:
                hideProgressDialog();
                break;
            case CANCELLED:
            case CREATED:
                showAddPanel();
                break;
            case SCAN_TAXIS:
                // The job details screen is shown first. A pending booking or a required rating
                // then goes to the pending-timeout screen and clears the rating flag; failing
                // both, a pending cancel goes to share.
                updateEmptyState();
                if (bookingPending || TripContext.getInstance().isRatingRequired()) {
                    TripContext.getInstance().setRatingRequired(false);
                    showSelectPanel();
                } else if (cancelPending) {
                    shareText();
                }
                // Both flags are cleared whichever branch ran, so one return to SCAN_TAXIS uses
                // them only once.
                resetFlags();
                break;
            case ACCEPTED:
                Analytics.trackEvent(AnalyticsEvent.AcceptJob);
                slideInAddPanel();
                break;
            case COLLECTED:
                slideInSelectPanel();
                break;
            case DELIVERED:
                // The progress dialog shown for DELIVERED and REQUESTING_PAYMENT is dismissed by
                // ERROR, NO_SHOW, ABANDONED, PAYMENT_FAILED, FEEDBACK or PAID.
                showWaitDialog();
                break;
            case REQUESTING_PAYMENT:
                showWaitDialog();
                break;
            case NO_SHOW:
            case ABANDONED:
                hideProgressDialog();
                showNoShow();
                break;
            case PAYMENT_FAILED:
                hideProgressDialog();
                showPaymentFailed();
                break;
            case FEEDBACK:
            case PAID:
                hideProgressDialog();
                showFeedback();
                break;
            case CONFIRMED:
                showConfirmedBooking(TripContext.getInstance().getBooking());
                break;
            case SCAN_JOBS:
                // Only fails when Java assertions are enabled; otherwise this state does nothing
                // here.
                assert (false);
                break;
        }
    }

    @Override
    protected void handleUserState(JobStatus state, boolean leaveOneLevel) {
        // No job state changes the screen while the user is entering or verifying a phone number,
        // so verification is not interrupted.
        if (getActiveFragment() instanceof PhoneEntryFragment) {
            return;
        }
        if (getActiveFragment() instanceof VerifyMobileFragment) {
            return;
        }

        // An ActiveJobFragment on top is popped before the state is dispatched, unless the user is
        // blocked.
        if (!Settings.getInstance().isBlocked() && getActiveFragment() instanceof ActiveJobFragment
                && getSupportFragmentManager() != null) {
            getSupportFragmentManager().popBackStack();
        }

        ActionBarFragment fragment = (ActionBarFragment) getActiveFragment();
        // The pending message is taken on every call, even when it is not shown, so it is used at
        // most once.
        String appError = TripContext.getInstance().takePendingMessage();
        // With no active fragment, or with a non-ERROR state the fragment does not handle,
        // onRideStateChanged picks the screen. ERROR with a fragment present shows that fragment's
        // error dialog, and handleEvent is never called for ERROR. A handled state shows an in-app
        // message.
        if (fragment == null || (!JobStatus.ERROR.equals(state) && !fragment
                .handleEvent(state))) {
            onRideStateChanged(state);
        } else if (JobStatus.ERROR.equals(state)) {
            fragment.showErrorDialog(appError);
        } else {
            fragment.showInAppMessage();
        }
    }

    public void updateEmptyState() {
        // A new JobDetailsFragment is made on each call, so calling this again rebuilds the home
        // screen from scratch.
        Fragment emptyFragment = new JobDetailsFragment();
        replaceFragment(emptyFragment, false);
    }

    public void loadMethods() {
        Fragment paymentFragment = new ConfirmBookingFragment();
        replaceFragment(paymentFragment, true);
    }

    public void showAddPanel() {
        // The pending screen is built from the current notification and the hail-and-pay flag in
        // TripContext.
        Fragment addFragment = PendingFragment
                .newInstance(TripContext.getInstance().getNotification(), TripContext.getInstance().isHailAndPay());
        replaceFragment(addFragment, true);
    }

    public void showSelectPanel() {
        replaceFragment(new PendingTimeoutFragment(), true);
    }

    public void slideInAddPanel() {
        Fragment approachFragment = new ApproachFragment();
        replaceFragment(approachFragment, false);
    }

    public void slideInSelectPanel() {
        Fragment waitFragment = new WaitingOnFareFragment();
        replaceFragment(waitFragment, false);
    }

    public void showVerifyFragment(String phone) {
        Fragment verifyFragment = VerifyMobileFragment.newInstance(phone);
        replaceFragment(verifyFragment, true);
    }

    public void hideProgress() {
        Fragment phoneFragment = new PhoneEntryFragment();
        replaceFragment(phoneFragment, false);
    }

    public void shareText() {
        Fragment taxiFragment = new ShareFragment();
        replaceFragment(taxiFragment, true);
    }

    public void showSlideUpFragment(Bundle bundle) {
        ResolveLocationFragment slideFragment = new ResolveLocationFragment();
        slideFragment.setArguments(bundle);
        // The active fragment becomes the target with request code 350304, so the location search
        // can send its result back to the screen that opened it.
        slideFragment.setTargetFragment(getActiveFragment(), 350304);
        addFragmentAnimated(slideFragment, R.anim.slideup, R.anim.slidedown);
    }

    public void showPaymentFailed() {
        Fragment ratingFragment = new PaymentFailedFragment();
        replaceFragment(ratingFragment, false);
    }

    public void showFeedback() {
        Fragment tipFragment = new PassengerThumbsFragment();
        replaceFragment(tipFragment, false);
    }

    public void showNoShow() {
        Fragment tipFragment = new TripAbortedThumbsFragment();
        replaceFragment(tipFragment, false);
    }

    public void showAdvancedBookings() {
        Fragment bookingFragment = new AdvancedBookingsFragment();
        replaceFragment(bookingFragment, true);
    }

    public void showBookingDetails(Booking booking) {
        // Details of an existing confirmed booking
        Fragment advancedDetailFragment = new AdvancedBookingDetailFragment();
        Bundle args = new Bundle();
        // The booking always goes in under the "booking" key, which AdvancedBookingDetailFragment
        // reads from its arguments.
        args.putParcelable("booking", booking);

        advancedDetailFragment.setArguments(args);
        replaceFragment(advancedDetailFragment, true);
    }

    public void showConfirmedBooking(Booking booking) {

        // Details of a new job just booked
        Fragment confirmFragment = new PassengerConfirmFragment();
        // With a null booking the fragment is given no arguments at all, not a bundle without the
        // key.
        if (booking != null) {
            Bundle args = new Bundle();
            args.putParcelable("confirmed-booking", booking);
            confirmFragment.setArguments(args);
        }
        replaceFragment(confirmFragment, false);
    }

    public void setHailPay(boolean hailPay) {
        // hailPay is passed to the constructor and also set again afterwards.
        loadingDialog = new PaymentMethodDialog(this, hailPay);
        loadingDialog.setHailPay(hailPay);
        loadingDialog.show();
    }


    /**
     * Starts the PayPal service
     */

    private void startPayPalService() {
        Intent intent = new Intent(this, PayPalService.class);
        // The configuration goes under the PayPal SDK's configuration extra key, which the service
        // reads when it starts.
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", PaymentMethodManager.getPayPalConfig());
        startService(intent);
    }

    public void startFuturePayment() {
        Intent intent = new Intent(this, PayPalFuturePaymentActivity.class);
        // Results for request 734 come back in onActivityResult, where an authorization code is
        // passed on to PaymentMethodManager.
        startActivityForResult(intent, 734);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Request 20 comes from openAddPayment. RESULT_OK rebuilds the job details screen.
            // RESULT_LOGOUT calls confirmLogout with false, whereas the drawer logout passes true.
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    updateEmptyState();
                }
                if (resultCode == AddPaymentMethodActivity.RESULT_LOGOUT) {
                    confirmLogout(false);
                }
                break;
            case 734:
                if (resultCode == Activity.RESULT_OK) {
                    // Only RESULT_OK carries an authorization. Its code, together with the client
                    // metadata id, is sent to PaymentMethodManager to add PayPal as a payment
                    // method.
                    PayPalAuthorization auth = (PayPalAuthorization) data
                            .getParcelableExtra("com.paypal.android.sdk.authorization");
                    if (auth != null) {
                        String authorization_code = auth.getAuthorizationCode();

                        PaymentMethodManager.getInstance()
                                .addPaypal(authorization_code,
                                        com.paypal.android.sdk.payments.PayPalConfiguration.getClientMetadataId(this));
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    AppLogger.getInstance().logInfo("PaypalFuturePayment - The user canceled.");
                } else if (resultCode == 2) {
                    // Result code 2 is only logged, using the message the PayPal SDK gives for
                    // this case.
                    AppLogger.getInstance().logInfo("PaypalFuturePayment - Probably the attempt to previously start the PayPalService had an invalid PayPalConfiguration. Please see the docs.");
                }
                break;
            default:
                // For any other request code, a result code of 437370 opens the payment method
                // dialog with hail pay off.
                if (437370 == resultCode) {
                    setHailPay(false);
                }
                break;
        }

        // The superclass sees every result after the cases above, including those already handled.
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void openAddPayment() {
        Intent intent = new Intent(this, AddPaymentMethodActivity.class);
        // REORDER_TO_FRONT brings an existing add-payment screen forward instead of stacking a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 20);
    }

    @Override
    public void onDialogConfirmed(int code) {
        switch (code) {
            // Code 24 also logs out of the Facebook SDK before the superclass handles it. Every
            // other code goes only to the active fragment.
            case 24:
                LoginManager.getInstance().logOut();
                super.onDialogConfirmed(code);
                break;
            default:
                Fragment current = getSupportFragmentManager()
                        .findFragmentById(R.id.activeFragment);
                // When the fragment in the activeFragment container does not implement the
                // listener, the confirmation is dropped.
                if (current instanceof MessageDialogFragment.DialogActionListener) {
                    ((MessageDialogFragment.DialogActionListener)
                            current)
                            .onDialogConfirmed(code);
                }
        }
    }

    @Override
    protected void onActivityFailed() {
        // A failed step sends an unverified user back to phone entry; verified users see no change
        // here.
        if (!Settings.getInstance().isSMSVerified()) {
            onStartupHook();
        }
    }

    @Override
    protected void onStartupHook() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Enter Mobile");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
        }
        // hideProgress replaces the active fragment with a PhoneEntryFragment, which begins the
        // verification flow.
        hideProgress();
    }

    @Override
    public void onStateChanged(JobStatus status, boolean leaveOneLevel) {
        // ERROR shows the network panel and clears the booking and cancel flags before the
        // superclass dispatches the state; any other state hides the panel.
        if (JobStatus.ERROR.equals(status)) {
            networkPanel.setVisibility(View.VISIBLE);
            resetFlags();
        } else {
            networkPanel.setVisibility(View.GONE);
        }
        super.onStateChanged(status, leaveOneLevel);
    }

    private void resetFlags() {
        bookingPending = false;
        cancelPending = false;
    }


    /**
     * The user's mobile number has been verified
     */
    @Override
    public void onMobileVerified() {
        // Initialize action bar for the main drawer
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setLogo(R.drawable.invisible);
            getSupportActionBar().setDisplayUseLogoEnabled(true);

        }

        // get the payment methods from the API
        PaymentController.getInstance().setListener(this);
        // The payment controller reports back through onPaymentMethodsLoaded, which then shows job
        // details or opens add payment.
        PaymentController.getInstance().initialize(this);
    }

    /**
     * The number entry fragment calls this to signal that the user has switched to the code
     * verification fragment.
     *
     * @param phone: the user's phone number
     */
    @Override
    public void onPhoneNumberReady(final String phone) {
        // set the title of the action bar
        if (getSupportActionBar() != null) {
            // Sets the title before the verify fragment is shown. onBackStackChanged sets it again
            // whenever that fragment returns to the top.
            getSupportActionBar().setTitle("Verify");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        }

        showVerifyFragment(phone);
    }

    /**
     * The back stack has changed
     */
    @Override
    public void onBackStackChanged() {
        // Only the verify screen has its title restored; every other fragment sets its own action
        // bar state.
        Fragment fragment = this.getActiveFragment();
        if (fragment != null && getSupportActionBar() != null) {
            if (fragment instanceof VerifyMobileFragment) {
                getSupportActionBar().setTitle("Verify");
            }
        }
    }


    @Override
    public void onRequestFailed(ApiClient.RequestType request, String message) {
        // The listener is removed on any failure, so later payment changes no longer reach this
        // screen. Only a failed payment-method fetch rebuilds the job details screen.
        PaymentMethodManager.getInstance().removeListener(this);
        switch (request) {
            case getUserPaymentMethods:
                updateEmptyState();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPaymentMethodsChanged() {
        // Removing the listener first makes this a single check. The user is sent to add a payment
        // method only when there is nothing better than cash.
        PaymentMethodManager.getInstance().removeListener(this);
        if (PaymentMethodManager.getInstance().hasOnlyCashMethod() || PaymentMethodManager.getInstance().hasNoMethods())
            openAddPayment();
    }


    @Override
    public void onMethodTypeAdded(PaymentMethod.PaymentType type) {

    }

    @Override
    protected void logOut() {
        super.logOut();
        // Singleton state is cleared after the superclass logout, then the application rebuilds
        // its start screen and this activity finishes.
        clearSessionState();
        ((PelveRio) getApplication()).initUserInterface(this);
        this.finish();
    }

    private void clearSessionState() {
        BalanceManager.clearInstance();
        PaymentMethodManager.clearInstance();
        CommonlyUsedLocations.clearInstance();
    }

    @Override
    public void onPaymentMethodsLoaded(List<PaymentMethod> paymentTypes) {
        if (paymentTypes != null && !paymentTypes.isEmpty()) {
            // Fragment transactions after the state is saved throw, so a list that arrives while
            // the activity is stopped leaves the screen unchanged.
            if (!getSupportFragmentManager().isStateSaved()) {
                updateEmptyState();
            }
        } else {
            // A null or empty list means there is nothing to pay with, so the add-payment screen
            // opens.
            openAddPayment();
        }
    }


    @Override
    public void onMapReady() {
        // Runs once the map engine is ready. It attaches the transform listener, starts
        // positioning and sets the position icon before any padding or centring is applied.
        this.mapManager.hidePositionIndicator();
        // Add the transform listener and start position tracking
        this.mapManager.attachTransformListener();
        this.mapManager.setTransformCallback(this);
        this.mapManager.startPositioning(this);
        this.mapManager.setPositionIcon();

        // Uses the padding of whichever fragment is showing, so controls drawn over the map do not
        // hide its centre.
        if (getActiveFragment() != null
                && getActiveFragment() instanceof ActionBarFragment) {
            // Give the map the correct padding for the fragment loaded in the view.
            int[] padding = ((ActionBarFragment) getActiveFragment()).getMapPadding();
            this.mapManager.setPadding(padding);
        }

        // center on the last known location
        if (LocationTracker.getInstance().getLocation() != null) {
            this.mapManager.setCenter(LocationTracker.getInstance().getLocation().getLatitude(),
                    LocationTracker.getInstance().getLocation().getLongitude());
        }

        // Runs after the last-known-location centring, so a location queued before the map was
        // ready wins, and it is used only once.
        if (queuedLocation != null) {
            this.mapManager.setCenter(queuedLocation.getLatitude(), queuedLocation.getLongitude());
            queuedLocation = null;
        }
        // Fragments that built map content before the map existed can rebuild it now.
        if (getActiveFragment() instanceof Resettable) {
            ((Resettable) getActiveFragment()).reset();
        }

    }

    /**
     * Location has changed - move the map to the new location,
     * or queue it until the map is ready.
     */
    @Override
    public void onLocationChanged(double latitude, double longitude, float accuracy) {
        // Before the map is ready only the newest location is kept, and onMapReady centres on it.
        if (isPositioningReady()) {
            mapManager.setCenter(latitude, longitude);
        } else {
            // Map is not ready so save up the location
            queuedLocation = new Location("queueLocationProvider");
            queuedLocation.setLatitude(latitude);
            queuedLocation.setLongitude(longitude);
        }
    }

    /**
     * Location has changed - Animate the map to the new location
     */
    @Override
    public void onLocationUpdated(double latitude, double longitude, float accuracy) {
        // Animated updates that come before the map is ready are dropped, not queued.
        if (isPositioningReady()) {
            mapManager.setCenterAnimated(latitude, longitude);
        }
    }

    @Override
    public GoCatchLatLng locate(float x, float y) {
        if (isPositioningReady()) {
            // Returns null until the map is ready, so callers must handle a null position.
            return this.mapManager.pixelToGeo(x, y);
        }
        return null;
    }

    @Override
    public void removeMarker(MapMarkerWrapper marker) {
        if (isPositioningReady()) {
            mapManager.removeMarker(marker);
        }
    }

    @Override
    public void removeMarkers(List<MapMarkerWrapper> markers) {
        if (isPositioningReady()) {
            mapManager.removeMarkers(markers);
        }
    }

    @Override
    public MapMarkerWrapper addMarker(MarkerOptions options) {
        if (isPositioningReady()) {
            // Returns null when the map is not ready, and no marker is added later.
            return mapManager.addMarker(options);
        }
        return null;
    }

    @Override
    public void onTransformStarted() {
        // Transform events go to the active fragment only when it implements the callback, and
        // only once the map is ready.
        if (!isPositioningReady()) {
            return;
        }
        Fragment fragment = getActiveFragment();
        if (fragment instanceof MapTransformListener.TransformCallback) {
            ((MapTransformListener.TransformCallback) fragment).onTransformStarted();
        }
    }

    @Override
    public void onTransformEnded() {
        if (!isPositioningReady()) {
            return;
        }
        Fragment fragment = getActiveFragment();
        if (fragment instanceof MapTransformListener.TransformCallback) {
            ((MapTransformListener.TransformCallback) fragment).onTransformEnded();
        }
    }

    @Override
    public void addRoute(RouteOverlay route) {
        if (isPositioningReady()) {
            mapManager.addRoute(route);
        }
    }

    @Override
    public void setPadding(int[] padding) {
        // Padding set before the map is ready is ignored; onMapReady applies the active fragment's
        // padding once the map is ready.
        if (isPositioningReady()) {
            mapManager.setPadding(padding);
        }

    }

    @Override
    public void removeRoute(RouteOverlay route) {
        if (isPositioningReady())  {
            mapManager.removeRoute(route);
        }
    }

    @Override
    public void zoomTo(BoundingBoxBuilder bounds, int... padding) {
        if (isPositioningReady()) {
            mapManager.zoomToBounds(bounds, padding);
        }
    }


    @Override
    public void onPrepare() {
        if (isPositioningReady()) {
            // onPrepare enables map gestures and onFinish disables them; both do nothing until the
            // map is ready.
            mapManager.enableGestures();
        }

    }

    @Override
    public void onFinish() {
        if (isPositioningReady()) {
            mapManager.disableGestures();
        }
    }

    @Override
    public boolean isReady() {
        return isPositioningReady();
    }

    private boolean isPositioningReady() {
        // False while the manager is still null, which covers the 300 ms before initMapManager and
        // layouts without a map fragment.
        return mapManager != null ? mapManager.isMapReady() : false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Positioning restarts only with fine location permission granted and the map ready. The
        // first start happens in onMapReady.
        if (!PermissionHelper.needsPermission(Manifest.permission.ACCESS_FINE_LOCATION, this)) {
            if (isPositioningReady()) {
                mapManager.startPositioning(this);
                mapManager.setPositionIcon();

            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops positioning in the background; onResume starts it again.
        if (isPositioningReady()) {
            mapManager.stopPositioning(this);
        }

    }

    @Override
    public void setPositionIndicatorVisible(boolean visible) {
        if (isPositioningReady()) {
            if (visible) {
                mapManager.showPositionIndicator();
            } else {
                mapManager.hidePositionIndicator();
            }
        }
    }

    @Override
    protected void onGpsEnabled() {
        // When GPS is switched on, the active fragment is told only if it implements
        // PanelListener.
        if (getActiveFragment() instanceof PanelListener) {
            ((PanelListener) getActiveFragment()).onPanelAction();
        }

    }

    @Override
    protected void showLocation(Location location) {
        if (isPositioningReady()) {
            // Ignored until the map is ready, unlike onLocationChanged, which queues the location.
            mapManager.setCenter(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    protected int showProgress() {
        // Returns the layout resource for this activity's screen.
        return R.layout.passenger_map;
    }

    /**
     * Left empty; place changes from TripContext cause no screen change here.
     */
    @Override
    public void onPickupChanged(GoCatchPlace place) {

    }

    @Override
    public void onDestinationChanged(GoCatchPlace place) {

    }

    public void startInstructions() {

    }

    @Override
    public void onDialogDismissed(int code) {

    }

    @Override
    public void onDialogCancelled(int code) {

    }

    @Override
    public void onMethodsReady() {

    }

    /**
     * Left empty; the map is centred from onLocationChanged, onLocationUpdated and showLocation
     * instead.
     */
    @Override
    public void onPositionUpdated(PositioningManager.LocationMethod method, GeoPosition position, boolean isMapMatched) {

    }

    @Override
    public void onPositionFixChanged(PositioningManager.LocationMethod method, PositioningManager.LocationStatus status) {

    }
}
