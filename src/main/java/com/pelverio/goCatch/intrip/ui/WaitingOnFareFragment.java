/*
 * Shows the passenger's in-trip screen while the trip has a driver: driver details, ETA, a map
 * with the driver's position, the destination and the route between them, and a hold-to-activate
 * SOS button. Trip and driver data come from the TripContext singleton, and showInAppMessage
 * copies them into the views and markers. Two handler loops, started in onResume and stopped in
 * onPause, keep the map current: one asks RouteCalculator for a driver-to-destination route, which
 * comes back through onRouteReady, and one re-zooms the map every 3 s. All map work goes through
 * the host activity, which must implement WaitingOnFareDelegate, and is skipped while the fragment
 * is detached. Trip-note edits, destination changes and PayPal linking go out through ApiClient,
 * JobEventHandler and HomeActivity, and their replies arrive through the listener callbacks.
 */
package com.pelverio.goCatch.intrip.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.PelveRio;
import com.pelverio.goCatch.MessageDialogFragment;
import com.pelverio.goCatch.PinIconCache;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.addpayment.ui.AddCardActivity;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.airport.pickup.JobInputDialog;
import com.pelverio.goCatch.intrip.client.IntripClient;
import com.pelverio.goCatch.maps.BoundingBoxBuilder;
import com.pelverio.goCatch.maps.MapMarkerWrapper;
import com.pelverio.goCatch.maps.MarkerFactory;
import com.pelverio.goCatch.maps.MarkerOptions;
import com.pelverio.goCatch.maps.MarkerRemover;
import com.pelverio.goCatch.maps.PaddingListener;
import com.pelverio.goCatch.maps.ReadyChecker;
import com.pelverio.goCatch.maps.core.RouteListener;
import com.pelverio.goCatch.maps.RouteOverlay;
import com.pelverio.goCatch.maps.VisibilityListener;
import com.pelverio.goCatch.maps.ZoomCallback;
import com.pelverio.goCatch.routing.RouteCalculator;
import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.payment.core.manager.PaymentManager;
import com.pelverio.goCatch.search.ui.ResolveLocationFragment;
import com.pelverio.goCatch.segmented.SegmentedViewUtils;
import com.pelverio.goCatch.segmented.WaitView;
import com.pelverio.goCatch.services.Analytics;
import com.pelverio.goCatch.services.AnalyticsEvent;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.services.JobEventHandler;
import com.pelverio.goCatch.services.RemoteConfigManager;
import com.pelverio.goCatch.ui.ActionBarFragment;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitingOnFareFragment extends ActionBarFragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, PaymentManager.PaymentListener, ApiClient.ResponseListener, RouteCalculator.RouteListener {
    /**
     * Host activity, cast in onAttach and cleared in onDetach. Every map call goes through it, so
     * most map paths check it for null first.
     */
    private WaitingOnFareDelegate delegate;
    /**
     * pickupMarker is placed at the driver's reported location in showInAppMessage.
     * destinationMarker sits at the trip destination or at the place just chosen. Both are removed
     * and nulled in onDestroyView, so a new view gets fresh markers.
     */
    private MapMarkerWrapper pickupMarker, destinationMarker;
    /**
     * One reused list, created in onCreate. refreshRouteLocations clears it and refills it with
     * exactly two points, driver first and destination second, before each route request.
     */
    private List<GoCatchLatLng> routePoints;
    /**
     * The route overlay currently on the map. replaceRoute swaps it, and updateMapRoute merges its
     * bounds into the zoom box.
     */
    private RouteOverlay routeLine;
    private String tripId;
    /**
     * Driver JSON from TripContext. showInAppMessage and the car-description getters refresh it;
     * callDriver, smsDriver and updateMapRoute read it.
     */
    private JSONObject tripDetails;
    private TextView destinationSearchBox, etaText;
    private View rootView;
    private PopupMenu passengerMenu;
    private View sosCircle;
    /**
     * Delay in milliseconds between route requests, read from remote config in onCreate.
     */
    long pollInterval;
    private Animation slideUpAnimation;
    /**
     * accreditationText is built once in showInAppMessage; once non-null it also adds the
     * accreditation panel's height to the bottom map padding. editedNotes holds a note awaiting
     * server confirmation; tripNotes is the confirmed note, cached per trip in Settings.
     */
    private String accreditationText, editedNotes, tripNotes;
    private ConstraintLayout accreditationPanel, fareContainer, etaPanel, driverNamePlatePanel, topPanel, sosDetailPanel;
    private TextView accreditationLabel, driverName, vehicleClass, carDescription, numberPlate, satisfactionText;
    private Button sosButton;
    private WaitView waitView;
    /**
     * Runs pollRunnable. onDestroy nulls it together with pollRunnable, so the null guards in
     * onResume and onPause skip the poll loop after that.
     */
    private Handler pollHandler;
    /**
     * Runs refreshRunnable from onResume until onPause or onDestroy removes it.
     */
    Handler refreshHandler = new Handler();
    private CircleImageView driverImage;
    private ApiClient tripDataService;
    private BoundingBoxBuilder routeOptions;
    private RouteCalculator tripMapPresenter;
    private PaymentManager driverEventManager;
    /**
     * Set once the user picks a place in onActivityResult. After that, showInAppMessage stops
     * overwriting the search box with the trip context's address title.
     */
    boolean destinationChosen = false;

    /**
     * growAnimator scales the SOS circle up while the button is held, and releaseAnimator shrinks
     * it back. showPanelsAnimator and hidePanelsAnimator swap the SOS detail panel and the top
     * panel by fading their alpha.
     */
    AnimatorSet growAnimator = new AnimatorSet(),releaseAnimator = new AnimatorSet(), showPanelsAnimator = new AnimatorSet(), hidePanelsAnimator = new AnimatorSet();
    /**
     * Field initializers run before any view is found, so every target here is null and
     * computeSosScale returns 0. onCreateView rebuilds the four fade animators, and the touch
     * listener rebuilds the scale animators, before any of them is played.
     */
    ObjectAnimator growScaleX = ObjectAnimator.ofFloat(sosCircle, "scaleX", 500f), growScaleY = ObjectAnimator.ofFloat(sosCircle, "scaleY", 500f), shrinkScaleX = ObjectAnimator.ofFloat(sosCircle, "scaleX", computeSosScale()), shrinkScaleY = ObjectAnimator.ofFloat(sosCircle, "scaleY", computeSosScale()), sosDetailFadeOut = ObjectAnimator.ofFloat(sosDetailPanel,"alpha",1f,0f), sosDetailFadeIn = ObjectAnimator.ofFloat(sosDetailPanel,"alpha",0f,1f), topPanelFadeOut = ObjectAnimator.ofFloat(topPanel,"alpha",1f,0f), topPanelFadeIn = ObjectAnimator.ofFloat(topPanel,"alpha",0f,1f);

    /**
     * Runs once at once when onResume posts it, then re-posts itself every pollInterval ms until
     * onPause or onDestroy removes it.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override public void run() {
            refreshRouteLocations();
            pollHandler.postDelayed(pollRunnable, pollInterval);
        }
    };

    /**
     * This first countdown is never started: the only start call comes right after resetHoldTimer,
     * which cancels it and builds a replacement.
     */
    private CountDownTimer holdTimer = new CountDownTimer(4500, 2000) {
        public void onTick(long millisUntilFinished) {
        }
        public void onFinish() {
            hidePanelsAnimator.start();
        }
    };

    /**
     * Each SOS touch-down gets a fresh 4.5 s countdown, so pressing again restarts the wait before
     * the panels swap back. The tick callback is empty; only onFinish matters.
     */
    private void resetHoldTimer(){
        if(holdTimer != null ){
            holdTimer.cancel();
        }

        holdTimer = new CountDownTimer(4500, 500) {
            public void onTick(long millisUntilFinished) {}

            public void onFinish() {
                hidePanelsAnimator.start();
                // Makes the search box clickable again after growAnimator's start callback
                // disabled it.
                destinationSearchBox.setClickable(true);
            }
        };

    }

    /**
     * The grow set's cancel callback sets this flag, and Android then also calls the end callback.
     * The flag tells the end callback to skip the emergency action, and the end callback clears it
     * for the next press.
     */
    private boolean animationCancelled = false;
    /**
     * Re-zooms the map every 3000 ms. onResume posts it first with a 3 s delay.
     */
    Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            updateMapRoute();
            refreshHandler.postDelayed(refreshRunnable, 3000);
        }
    };

    /**
     * Set in showInAppMessage to the opposite of the trip context's payment-required flag.
     */
    private boolean notCollected = false;
    /**
     * Returned by getActionBarMode, so this screen keeps the action bar hidden.
     */
    private ActionBarMode actionBarMode = ActionBarMode.HideActionBar ;

    /**
     * The view is inflated and wired only once and cached in rootView. On later calls the cached
     * view is detached from its old parent so it can be returned again. Each call then hides the
     * delegate's position indicator.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.waiting_on_fare_fragment, container, false);
            
            // Registers for payment-manager callbacks (onMethodsReady hides the wait overlay) and
            // for ApiClient replies used by the notes and PayPal flows.
            driverEventManager = PaymentManager.getInstance();
            driverEventManager.addListener(this);
            tripDataService = new ApiClient();
            tripDataService.addListener(this);

            sosCircle = rootView.findViewById(R.id.sos_circle);
            accreditationLabel = (TextView) rootView.findViewById(R.id.accreditation_label);
            accreditationPanel = (ConstraintLayout) rootView.findViewById(R.id.accreditation_panel);
            sosButton = (Button)rootView.findViewById(R.id.sos_button);
            // The SOS button works on touch down and up rather than on clicks; see
            // sosTouchListener.
            sosButton.setOnTouchListener(sosTouchListener);
            fareContainer = (ConstraintLayout) rootView.findViewById(R.id.waiting_fare_container);
            satisfactionText = (TextView) rootView.findViewById(R.id.satisfaction_text);

            driverImage = (CircleImageView) rootView.findViewById(R.id.driver_car_image);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AppUtils.setCircleOutline(driverImage);
            }
            driverImage.setOnClickListener(this);
            // The trip id keys the saved notes in Settings and the note upload in putNoteField.
            tripId = TripContext.getInstance().getTripId();
            tripNotes = Settings.getInstance().getTripNotes(tripId);

            driverNamePlatePanel = (ConstraintLayout) rootView.findViewById(R.id.driver_name_plate_panel);
            driverNamePlatePanel.setOnClickListener(this);
            destinationSearchBox = (TextView) rootView.findViewById(R.id.add_destination_search_box);
            destinationSearchBox.setOnClickListener(this);

            // For a fixed-fare vehicle class, the hint becomes the add_destination string followed
            // by " (optional)".
            if (ApiClient.VehicleClass.isFixedFare(TripContext.getInstance().getSelectedVehicleType())) {
                destinationSearchBox.setHint(getString(R.string.add_destination) + " (optional)");
            }

            etaText = (TextView)rootView.findViewById(R.id.eta_text);
            etaPanel = (ConstraintLayout) rootView.findViewById(R.id.eta_panel);

            topPanel = (ConstraintLayout) rootView.findViewById(R.id.waiting_on_frag_top_panel);

            TripContext.getInstance().getVehicleType();

            sosDetailPanel = (ConstraintLayout) rootView.findViewById(R.id.sos_detail_panel);
            waitView = new WaitView(getActivity());
            waitView.setBackgroundColor(getResources().getColor(R.color.wait_background));
            // The wait overlay is added to the activity's content rather than to rootView, so it
            // covers the whole screen. onDestroy hides it and removes it from the activity.
            getActivity().addContentView(waitView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Added hidden and shown only by showWaitView.
            waitView.hide();

            driverName = (TextView) rootView.findViewById(R.id.driver_name);
            vehicleClass = (TextView) rootView.findViewById(R.id.driver_vehicle_class);
            carDescription = (TextView) rootView.findViewById(R.id.driver_car_description);
            numberPlate = (TextView) rootView.findViewById(R.id.driver_number_plate);

            tripDetails = TripContext.getInstance().getDriver();

            // Rebuilt here because the panels are now found. The field-initializer versions
            // targeted null views.
            sosDetailFadeOut = ObjectAnimator.ofFloat(sosDetailPanel,"alpha",1f,0f);
            sosDetailFadeIn = ObjectAnimator.ofFloat(sosDetailPanel,"alpha",0f,1f);
            topPanelFadeOut = ObjectAnimator.ofFloat(topPanel,"alpha",1f,0f);
            topPanelFadeIn = ObjectAnimator.ofFloat(topPanel,"alpha",0f,1f);

            // Both panel swaps run for 500 ms at constant speed. The show set fades the SOS detail
            // panel in and the top panel out; the hide set does the reverse.
            showPanelsAnimator.setInterpolator(new LinearInterpolator());
            showPanelsAnimator.setDuration(500);
            showPanelsAnimator.playTogether(sosDetailFadeIn, topPanelFadeOut);
            
            hidePanelsAnimator.setInterpolator(new LinearInterpolator());
            hidePanelsAnimator.playTogether(sosDetailFadeOut, topPanelFadeIn);
            hidePanelsAnimator.setDuration(500);

            // Fill-after keeps the accreditation panel at the end position of the slide.
            // showInAppMessage attaches this animation only when it builds the accreditation text.
            slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_relative_self);
            slideUpAnimation.setDuration(370);
            slideUpAnimation.setFillAfter(true);

            // Keeps the SOS button unclickable while the circle shrinks back.
            releaseAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    sosButton.setClickable(false);
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    sosButton.setClickable(true);
                }
                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // The emergency action fires only when the 3 s grow reaches its end without being
            // cancelled.
            growAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Disabled while the SOS button is held; the hold timer's onFinish re-enables
                    // it.
                    destinationSearchBox.setClickable(false);
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!animationCancelled) {
                        // Snaps the circle back to normal size at once, then notifies IntripClient
                        // with the trip id and opens the dialer.
                        sosCircle.setScaleX(1f);
                        sosCircle.setScaleY(1f);
                        sosCircle.invalidate();

                        IntripClient.getInstance().request(TripContext.getInstance().getTripId());
                        callEmergency();
                    } else {
                        // Cancelled run: just re-arm the flag so the next full hold works.
                        animationCancelled = false;
                    }
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                    animationCancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // First fill of the views and markers from TripContext.
            showInAppMessage();
        }

        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        if (delegate != null) {
            delegate.setPositionIndicatorVisible(false);
        }
        return rootView;
    }

    /**
     * Needs a ready map. The calculator is created lazily with this fragment as listener. A route
     * is requested only when both the driver location and a destination exist, and the result
     * arrives in onRouteReady.
     */
    private void refreshRouteLocations() {
        if (delegate == null || !delegate.isReady()) {
            return;
        }

        if (tripMapPresenter == null) {
            tripMapPresenter = new RouteCalculator();
            tripMapPresenter.setListener(this);
        }

        JSONObject driver = TripContext.getInstance().getDriver();
        JSONObject driverLocation;
        if (driver != null) {
            driverLocation = TripContext.getInstance().getDriver().optJSONObject("location");
        } else {
            driverLocation = null;
        }

        GoCatchLatLng driverPosition = null;
        if (driverLocation != null) {
            driverPosition = AppUtils.latLngFromJson(driverLocation);
        }
        if (driverPosition != null && TripContext.getInstance().getDestination() != null) {
            // Clearing first keeps the list at two points however many polls have run.
            routePoints.clear();
            routePoints.add(driverPosition);
            routePoints.add(TripContext.getInstance().getDestination().getLocation());
            tripMapPresenter.calculateRoute(routePoints);
        }
    }

    /**
     * Pressing starts the panel swap, the hold countdown and a 3 s grow of the circle. Releasing
     * early cancels the grow and shrinks the circle back over 500 ms. A grow that is never
     * cancelled triggers the emergency action in growAnimator's end callback.
     */
    private View.OnTouchListener sosTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    resetHoldTimer();
                    holdTimer.start();
                    showPanelsAnimator.start();
                    // cancel any previous animations
                    sosCircle.clearAnimation();
                    // renewSet cancels the old set, which fires its cancel callback if it was
                    // running. It returns a new set with the same listeners, because the scale
                    // target is recomputed on every press.
                    growAnimator = renewSet(growAnimator);

                    releaseAnimator = renewSet(releaseAnimator);

                    // The target scale is computed here, when the button has a screen position and
                    // height.
                    growScaleX = ObjectAnimator.ofFloat(sosCircle, "scaleX", computeSosScale());
                    growScaleY = ObjectAnimator.ofFloat(sosCircle, "scaleY", computeSosScale());
                    growAnimator.setDuration(3000);
                    growAnimator.setInterpolator(new LinearInterpolator());
                    growAnimator.playTogether(growScaleX, growScaleY);
                    growAnimator.start();
                    // Consuming the down event makes the view keep delivering the rest of the
                    // gesture, including the up.
                    return true;
                }
                else if(event.getAction() == MotionEvent.ACTION_UP){
                    // cancel any previous animations
                    sosCircle.clearAnimation();
                    // Cancelling before the 3 s end sets animationCancelled, so no emergency
                    // action follows.
                    growAnimator.cancel();

                    releaseAnimator = renewSet(releaseAnimator);

                    // The shrink starts from the circle's current scale, so it does not jump
                    // before returning to 1.
                    shrinkScaleX = ObjectAnimator.ofFloat(sosCircle, "scaleX", sosCircle.getScaleX(), 1f);
                    shrinkScaleY = ObjectAnimator.ofFloat(sosCircle, "scaleY", sosCircle.getScaleY(), 1f);
                    releaseAnimator.setDuration(500);
                    releaseAnimator.setInterpolator(new LinearInterpolator());
                    releaseAnimator.playTogether(shrinkScaleX, shrinkScaleY);
                    releaseAnimator.start();
                    return true;
                }
                // Other actions, such as moves, are not consumed.
                return false;
            }
        };

    /**
     * Cancels the old set before copying its listeners onto a fresh set. The listener list is
     * copied before iterating so it is not read while it changes.
     */
    private AnimatorSet renewSet(AnimatorSet old) {
        old.cancel();
        AnimatorSet set = new AnimatorSet();
        if (old.getListeners() != null) {
            for (Animator.AnimatorListener listener : new ArrayList<>(old.getListeners())) {
                set.addListener(listener);
            }
        }
        return set;
    }

    /**
     * Distance in pixels from the SOS button's bottom, plus a 25 dp gap, to the bottom of the
     * screen, used as a scale factor for the circle. Example at density 3: screen 1920, button top
     * 300, height 150, 25 dp = 75 gives 1920 − 525 = 1395. Returns 0 while the button is not yet
     * found.
     */
    private int computeSosScale() {
        int scale = 0;
        if (sosButton != null) {
            int[] location = new int[2];
            sosButton.getLocationOnScreen(location);
            scale = AppUtils.getScreenHeight() - (location[1] + sosButton.getHeight() + AppUtils.dpToPx(25));
        }
        return scale;
    }


    /**
     * ACTION_DIAL opens the dialer with the fixed number filled in; the user still places the
     * call. Nothing happens when the fragment is detached or the device reports no phone type.
     */
    private void callEmergency() {
        if (getContext() != null && hasTelephony()) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:000"));
            startActivity(callIntent);
        }
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Treats a missing telephony service like a device without a phone.
        return telephonyManager == null
                ? false
                : telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The host must implement WaitingOnFareDelegate, or attaching throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof WaitingOnFareDelegate)) {
            throw new ClassCastException("Context needs to be of type PassengerCollectedFragmentDelegate");
        }
        delegate = (WaitingOnFareDelegate) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routePoints = new ArrayList<>();
        pollHandler = new Handler();
        // Remote config supplies the poll delay before onResume first posts the loop.
        pollInterval = RemoteConfigManager.getInstance().getRemoteConfig().getLong("polylineRequestInterval");
    }

    /**
     * Teardown: drop the ApiClient listener, stop both loops, remove the route, reset
     * IntripClient, then hide the wait overlay and remove it from the activity's content, where
     * onCreateView added it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        driverEventManager.onMethodAdded(this);
        tripDataService.removeListener(this);

        if (pollHandler != null && pollRunnable != null) {
            pollHandler.removeCallbacks(pollRunnable);
            // Nulling these makes the guards in onResume and onPause skip the poll loop
            // afterwards.
            pollRunnable = null;
            pollHandler = null;
        }

        if(refreshHandler != null && refreshRunnable != null){
            refreshHandler.removeCallbacks(refreshRunnable);
        }

        clearRoute();
        IntripClient.reset();
        hideWaitView();
        if (waitView.getParent() != null) {
            ((ViewGroup) waitView.getParent()).removeView(waitView);
        }

        if (getActivity() != null) {
            // Hands the destroyed fragment to the app's reference watcher for the activity.
            PelveRio.refWatcherFor(getActivity()).watch(this);
        }
    }

    /**
     * Handles taps on the destination box and the driver panels, and also has cases for payment
     * and notes views.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_destination_search_box:
                Bundle locBundle = new Bundle();
                // The type tells the location screen which field is being resolved. Its answer
                // comes back to onActivityResult with the type in the "type" extra.
                locBundle.putSerializable("type", ResolveLocationFragment.LocationType.locationTypeDestination);

                if (getActivity() != null) {
                    ((HomeActivity) getActivity()).showSlideUpFragment(locBundle);
                }
                break;
            case R.id.link_paypal_button:
                // The overlay stays until the PayPal outcome: onMethodsReady, a failed addPaypal
                // request, or a cancelled result for request code 734 hides it.
                showWaitView();
                ((HomeActivity) getActivity()).startFuturePayment();
                break;
            case R.id.add_cc_button:
                startActivity(new Intent(getActivity(), AddCardActivity.class));
                break;
            case R.id.notes_panel:
                // The dialog starts from the confirmed note. onSave stores the new text as pending
                // and uploads it, and onSuccess for putNoteField commits it to tripNotes and
                // Settings.
                editedNotes = tripNotes;
                JobInputDialog dialog = new JobInputDialog(getActivity(), R.drawable.enter_driver_notes, "Trip Notes", "Enter trip notes here", tripNotes);
                dialog.setOnSaveListener(new JobInputDialog.OnSaveListener() {
                    @Override
                    public void onSave(String notes) {
                        WaitingOnFareFragment.this.editedNotes = notes;
                        tripDataService.putNoteField(tripId, notes);
                    }
                });
                dialog.show();
                break;
            case R.id.driver_car_image:
            case R.id.driver_name_plate_panel:
                showPassengerMenu(view);
                break;
        }
    }

    /**
     * Created once and anchored to the view tapped first. Later taps on either driver view reuse
     * that menu and anchor.
     */
    public void showPassengerMenu(View v) {
        if (passengerMenu == null) {
            passengerMenu = new PopupMenu(getActivity(), v);
            passengerMenu.inflate(R.menu.in_trip_passenger_menu_actions);
            passengerMenu.setOnMenuItemClickListener(this);
        }
        passengerMenu.show();
    }

    void callDriver() {
        // optString gives "" for a missing key, so a missing or blank number falls through to the
        // toast.
        String mobilePhone = tripDetails.optString("mobile-number").trim();
        if (!TextUtils.isEmpty(mobilePhone)) {
            String telNumber = "tel:" + mobilePhone;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(telNumber));
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_mobile), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports the change to analytics with the full address, then passes the place to
     * JobEventHandler as an updateDestination event. A JSON failure is logged and shown as that
     * event's error message.
     */
    private void updateDestination(GoCatchPlace destination) {
        Map<String, String> data = new HashMap<>();
        data.put("destination", destination.addressFull());
        Analytics.trackEvent(AnalyticsEvent.ChangeDestination, data);
        try {
            JSONObject eventData = new JSONObject();
            // The place object itself is stored under "destination", not its address string.
            eventData.put("destination", destination);

            JobEventHandler.handleEvent(JobEventHandler.JobEvent.updateDestination, eventData);

        } catch (JSONException e) {
            AppLogger.getInstance().logError("Update Destination Failed :: " + e.getLocalizedMessage());

            showErrorDialog(JobEventHandler.JobEvent.updateDestination.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Result from the location screen: the place arrives as Gson JSON in "result".
            // destinationChosen is set even when the place has no full address.
            case 350304:
                ResolveLocationFragment.LocationType locationType = (ResolveLocationFragment.LocationType) data.getSerializableExtra("type");
                GoCatchPlace place = new Gson().fromJson(data.getStringExtra("result"), GoCatchPlace.class);
                destinationChosen = true;
                if (place.addressFull() != null) {
                    // A marker is created only if none exists yet; an existing destination marker
                    // is not moved here.
                    if (destinationMarker == null && delegate != null) {
                        MarkerOptions options = new MarkerOptions();
                        options.setIconResource(R.drawable.pin_oval).setCoordinate(place.getLocation().getLat(), place.getLocation().getLng());
                        destinationMarker = delegate.addMarker(options);
                    }
                    // Only the first comma-separated part is shown, e.g. "12 Main St, Springfield"
                    // becomes "12 Main St".
                    destinationSearchBox.setText(place.addressFull().split(",")[0]);
                }
                // Only the destination type updates TripContext and sends the job event.
                switch (locationType) {
                    case locationTypeDestination:
                        TripContext.getInstance().setDestination(place);
                        updateDestination(place);
                        break;
                }
                break;
            case 734:
                // Only a cancelled result matters here; it hides the wait overlay shown for PayPal
                // linking.
                if (resultCode == Activity.RESULT_CANCELED) {
                    hideWaitView();
                }
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true for every item, marking the click handled even when the id matches no case.
        switch (item.getItemId()) {
            case R.id.passenger_call_driver_action:
                callDriver();
                break;
            case R.id.passenger_sms_driver_action:
                smsDriver();
                break;
            case R.id.passenger_view_notes_action:
                // Same notes flow as the notes_panel case in onClick.
                editedNotes = tripNotes;
                JobInputDialog dialog = new JobInputDialog(getActivity(), R.drawable.enter_driver_notes, "Trip Notes", "Enter trip notes here", tripNotes);
                dialog.setOnSaveListener(new JobInputDialog.OnSaveListener() {
                    @Override
                    public void onSave(String notes) {
                        WaitingOnFareFragment.this.editedNotes = notes;
                        tripDataService.putNoteField(tripId, notes);
                    }
                });
                dialog.show();
                break;
        }
        return true;
    }

    private void smsDriver() {
        String mobilePhone = tripDetails.optString("mobile-number").trim();
        if (!TextUtils.isEmpty(mobilePhone)) {
            // smsto with an empty body opens a blank message to the driver's number; a missing
            // number shows the same toast as callDriver.
            String messageNumber = "smsto:" + mobilePhone;
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(messageNumber));
            intent.putExtra("sms_body", "");

            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_mobile), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Deferred to a later main-thread message so it runs after the view is attached. The
        // padding reads panel heights, which are 0 before layout.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                if (delegate != null) {
                    delegate.setPadding(getMapPadding());
                }
                updateMapRoute();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches the route listener that onPause cleared, so routes computed while paused are
        // not delivered.
        if (tripMapPresenter != null) {
            tripMapPresenter.setListener(this);
        }
        applyMapPadding();
        if (pollHandler != null && pollRunnable != null) {
            // The poll runs at once; the zoom loop waits 3 s for its first run.
            pollHandler.post(pollRunnable);
        }
        if(refreshHandler != null){
            refreshHandler.postDelayed(refreshRunnable, 3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the route listener and removes both loops; onResume restores them.
        if (tripMapPresenter != null) {
            tripMapPresenter.clearListener();
        }

        if (pollHandler != null) {
            if (pollRunnable != null){
                pollHandler.removeCallbacks(pollRunnable);
            }
        }

        if(refreshHandler != null){
            if(refreshRunnable != null)
            refreshHandler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    protected ActionBarMode getActionBarMode() {
        return actionBarMode;
    }

    @Override
    public void onRequestFailed(ApiClient.RequestType requestType, String errorMessage) {
        // Only addPaypal failures are handled. The isAdded check guards getActivity and getString,
        // which need an attached fragment.
        switch (requestType) {
            case addPaypal:
                if (isAdded()) {
                    hideWaitView();
                    MessageDialogFragment.replaceInstance().showMessage(getActivity().getSupportFragmentManager(), 0, 0, errorMessage, getString(R.string.OK));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMethodTypeAdded(PaymentMethod.PaymentType type) {

    }

    @Override
    public void onMethodsReady() {
        // The payment methods changed, so the PayPal wait overlay is hidden.
        hideWaitView();
    }

    private void showWaitView() {
        waitView.showLoading();
    }

    private void hideWaitView() {
        waitView.hide();
    }

    @Override
    public void onSuccess(ApiClient.RequestType requestType, JSONObject result) {
        // Commits the pending note only after the server accepts it, and caches it for this trip.
        switch (requestType) {

            case putNoteField:
                tripNotes = editedNotes;
                Settings.getInstance().setTripNotes(tripId, tripNotes);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(ApiClient.ErrorCode errorCode, String errorMessage, ApiClient.RequestType requestType) {
        // A failed note upload leaves tripNotes unchanged and shows a toast.
        switch (requestType) {
            case putNoteField:
                Toast.makeText(getActivity(), R.string.trip_note_save_failed, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Reports that this fragment handles the COLLECTED job status and no other.
     */
    @Override
    public boolean handleEvent(JobStatus event) {
        return JobStatus.COLLECTED.equals(event);
    }

    /**
     * Re-reads the trip from TripContext and refreshes markers, driver details, car description,
     * satisfaction, accreditation, ETA, action bar mode and destination text. Called from
     * onCreateView, and overrides the base class's method of the same name.
     */
    @Override
    public void showInAppMessage() {
        super.showInAppMessage();
        TripContext tripContext = TripContext.getInstance();
        tripId = tripContext.getTripId();
        tripDetails = tripContext.getDriver();

        JSONObject position = null;
        if (tripDetails != null) {
            position = tripDetails.optJSONObject("location");
        }

        if (position != null && delegate != null) {
            // The first call creates the driver marker with a pin chosen from the selected vehicle
            // type; later calls only move it.
            if (pickupMarker == null) {
                MarkerOptions options = new MarkerOptions();
                PinIconCache.PinType pinType = PinIconCache.getPinType(TripContext.getInstance().getSelectedVehicleType(), false);
                options.setIconResource(PinIconCache.getInstance().getPinResource(pinType));
                options.setCoordinate(position.optDouble("lat"), position.optDouble("lng"));
                pickupMarker = delegate.addMarker(options);
            } else {
                pickupMarker.setCoordinate(position.optDouble("lat"), position.optDouble("lng"));
            }
        }
        if(TripContext.getInstance().getDestination() != null && delegate != null){
            if(destinationMarker == null){
                MarkerOptions options = new MarkerOptions();
                options.setIconResource(R.drawable.pin_oval);
                options.setCoordinate(TripContext.getInstance().getDestination().getLocation().getLat(), TripContext.getInstance().getDestination().getLocation().getLng());
                destinationMarker = delegate.addMarker(options);
            } else{
                destinationMarker.setCoordinate(TripContext.getInstance().getDestination().getLocation().getLat(), TripContext.getInstance().getDestination().getLocation().getLng());
            }
        }

        driverName.setText(tripDetails.optString("driver-name"));
        // A JSON null plate shows as empty text; otherwise the plate is upper-cased.
        numberPlate.setText(tripDetails.isNull("taxi-number") ? "" : tripDetails.optString("taxi-number").toUpperCase());
        SegmentedViewUtils.loadProfileImage(driverImage, tripDetails.optString("profile-url", null));
        carDescription.setText(getCarDescription());
        if (!TextUtils.isEmpty(getDriverType())) {
            // The vehicle class label is set only when the vehicle type has a display name.
            vehicleClass.setText(getString(R.string.driver_type, getDriverType()));
        }
        boolean paymentRequired = tripContext.isPaymentRequired();

        if(satisfactionText != null){
            if(!tripDetails.isNull("satisfaction-rate")){
                satisfactionText.setVisibility(View.VISIBLE);
                // The rate prints as a whole percent, e.g. 92 becomes "92%". A null rate hides the
                // text.
                satisfactionText.setText(String.format(Locale.ENGLISH, "%d%%", tripDetails.optInt("satisfaction-rate")));
            } else{
                satisfactionText.setVisibility(View.GONE);
            }
        }

        // Built only once, and only when an authority number exists. It uses the driver's name
        // unless that is JSON null, and assigns the slide-up animation to the panel.
        if (TextUtils.isEmpty(accreditationText) && !TextUtils.isEmpty(tripContext.getAuthorityNumber())) {
            accreditationText  = (tripDetails.isNull("driver-name") ? String.format(Locale.ENGLISH, "The driver's Accreditation Number is %s",
                    tripContext.getAuthorityNumber()) : String.format(Locale.ENGLISH, "%s's Accreditation Number is %s",
                    tripDetails.optString("driver-name"), tripContext.getAuthorityNumber()));

            accreditationLabel.setText(accreditationText);
            accreditationPanel.setAnimation(slideUpAnimation);
            accreditationPanel.animate();
        }
        if(!TripContext.getInstance().getContextJson().isNull("arriving-time")){
            // The ISO zoned time is moved into the device's zone and formatted: an instant that
            // falls at 14:05 locally shows as "2:05 PM".
            org.threeten.bp.LocalDateTime time = org.threeten.bp.LocalDateTime.from((org.threeten.bp.temporal.TemporalAccessor) org.threeten.bp.ZonedDateTime.parse(TripContext.getInstance().getContextJson().optString("arriving-time", "")).toInstant().atZone(org.threeten.bp.ZonedDateTime.now().getZone()));
            etaText.setText(time.format(org.threeten.bp.format.DateTimeFormatter.ofPattern("h:mm a")).toUpperCase());
        } else{
            etaText.setText("Soon");
        }

        // Sets notCollected, then re-applies the action bar mode.
        notCollected = !paymentRequired;
        applyActionBarMode();

        // The trip's address title fills the box until the user picks a place themselves.
        if (tripContext.getDestination() != null && !destinationChosen) {
            destinationSearchBox.setText(tripContext.getDestination().addressTitle());
        }

        // Same ETA formatting as above; this block also shows or hides the ETA panel depending on
        // whether "arriving-time" is set.
        if(!TripContext.getInstance().getContextJson().isNull("arriving-time")) {
            etaPanel.setVisibility(View.VISIBLE);
            org.threeten.bp.LocalDateTime time = org.threeten.bp.LocalDateTime.from((org.threeten.bp.temporal.TemporalAccessor) org.threeten.bp.ZonedDateTime.parse(TripContext.getInstance().getContextJson().optString("arriving-time", "")).toInstant().atZone(org.threeten.bp.ZonedDateTime.now().getZone()));
            String eta = time.format(org.threeten.bp.format.DateTimeFormatter.ofPattern("h:mm a"));
            etaText.setText(eta.toUpperCase());
        } else{
            etaPanel.setVisibility(View.GONE);
        }
    }

    private String getDriverType() {
        ApiClient.VehicleClass selectedVehicleClass = TripContext.getInstance().getVehicleType();
        return selectedVehicleClass != null ? selectedVehicleClass.getDisplayName() : null;
    }

    /**
     * Zooms the map to a box around the destination and the driver's location from the cached
     * tripDetails, widened to the drawn route's bounds when a route exists. Does nothing without a
     * destination, a driver location or a delegate.
     */
    private void updateMapRoute() {
        JSONObject driver = tripDetails;
        JSONObject location;
        if (driver != null) {
            location = driver.optJSONObject("location");
        } else {
            location = null;
        }

        Location driverPosition = null;
        if (location != null) {
            driverPosition = AppUtils.locationFromJson(location);
        }
        if (TripContext.getInstance().getDestination() != null && driverPosition != null && delegate != null) {
            routeOptions = new BoundingBoxBuilder();
            routeOptions.extendBounds(TripContext.getInstance().getDestination().getLocation().getLat(), TripContext.getInstance().getDestination().getLocation().getLng(), AppUtils.dpToPx(1), AppUtils.dpToPx(1))
                    .extendBounds(driverPosition.getLatitude(), driverPosition.getLongitude(), AppUtils.dpToPx(1), AppUtils.dpToPx(1));
            if (routeLine != null) {
                // Merging keeps the whole drawn route inside the zoomed view, not just its two end
                // points.
                routeOptions.mergeWith(routeLine.getBounds());
            }

            if(delegate != null) {
                // The current padding keeps the box clear of the top and bottom panels.
                delegate.zoomTo(routeOptions, getMapPadding());
            }
        }
    }

    /**
     * For vehicle classes matched by isNotGoCar, only the model text is shown. Otherwise colour,
     * make and model are joined by spaces and the ends trimmed, e.g. "", "Toyota", "Camry" gives
     * "Toyota Camry".
     */
    private String getCarDescription() {
        if (ApiClient.VehicleClass.isNotGoCar(TripContext.getInstance().getSelectedVehicleType())) {
            return getCarModel();
        } else {
            return TextUtils.join(" ", new String[]{
                    getCarColour(), getCarMake(), getCarModel()}).trim();
        }
    }

    private String getCarMake() {
        // As a side effect, each car getter refreshes tripDetails from TripContext.
        tripDetails = TripContext.getInstance().getDriver();
        return tripDetails.isNull("make") ? "" : tripDetails.optString("make");
    }

    private String getCarModel() {
        tripDetails = TripContext.getInstance().getDriver();
        // Uses the model when it is present and non-empty, otherwise the taxi network, otherwise
        // "".
        return !tripDetails.isNull("model") && !TextUtils.isEmpty(tripDetails.optString("model", ""))
                ? tripDetails.optString("model") :
                tripDetails.isNull("taxi-network") ? "" : tripDetails.optString("taxi-network");
    }

    private String getCarColour() {
        tripDetails = TripContext.getInstance().getDriver();
        return tripDetails.isNull("colour") ? "" : tripDetails.optString("colour");
    }

    @Override
    public int[] getMapPadding() {
        // Built as 45 dp, top, 45 dp, bottom, so the sides get fixed insets and the top and bottom
        // clear the overlaid panels.
        return new int[]{AppUtils.dpToPx(45), getMapTopPadding(), AppUtils.dpToPx(45), getMapBottomPadding()};
    }

    private int getMapTopPadding() {
        int layoutHeight = topPanel != null ? topPanel.getHeight() : 0;
        int buttonHeight = sosButton != null ? sosButton.getHeight() : 0;

        // Top panel height + 30 dp + SOS button height. At density 3, 240 + 90 + 150 = 480 px.
        // Each height counts as 0 until that view exists.
        return layoutHeight + AppUtils.dpToPx(30) +buttonHeight;
    }

    private int getMapBottomPadding() {
        int layoutHeight = driverNamePlatePanel != null ? driverNamePlatePanel.getHeight() : 0;
        int padding =
                AppUtils.dpToPx(25) + layoutHeight;
        // The accreditation panel and a 15 dp gap are added only once accreditationText has been
        // built.
        if (accreditationText != null) {
            padding += accreditationPanel.getHeight()
                    + AppUtils.dpToPx(15);
        }
        return padding;
    }

    /**
     * routeLine stays assigned after removal, so replaceRoute's else branch handles the next
     * route.
     */
    private void clearRoute() {
        if (routeLine != null) {
            delegate.removeRoute(routeLine);
        }
    }

    /**
     * Frees the map markers so a recreated view gets new ones, then removes the route.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //free map resources
        if (delegate != null) {
            if (pickupMarker != null) {
                delegate.removeMarker(pickupMarker);
                pickupMarker = null;
            }
            if (destinationMarker != null) {
                delegate.removeMarker(destinationMarker);
                destinationMarker = null;
            }
        }

        clearRoute();
    }

    @Override
    protected String getScreenName() {
        return "WaitingOnFare";
    }

    /**
     * A finished route calculation from RouteCalculator; it is drawn only while a delegate is
     * attached.
     */
    @Override
    public void onRouteReady(RouteOverlay routeOverlay) {
        setupRoute(routeOverlay);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the delegate makes the map-touching paths that check it skip their work after
        // detach.
        delegate = null;
    }

    /**
     * Colours and swaps in the new route only while a delegate is attached.
     */
    private void setupRoute(RouteOverlay routeOverlay) {
        if (delegate != null) {
            applyRouteColor(routeOverlay);
            replaceRoute(routeOverlay);
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {

    }

    public void onLoadingChanged(boolean loading) {

    }

    @Override
    public void onPaymentCompleted() {

    }

    @Override
    public void onPaymentMethodsChanged() {

    }

    private void applyRouteColor(RouteOverlay routeOverlay) {
        if (getContext() != null) {
            // Without a context the overlay keeps whatever colour it already had.
            routeOverlay.setColor(ContextCompat.getColor(getContext(), R.color.navy_color));
        }
    }

    /**
     * Both branches leave the new overlay in routeLine and on the map. Any older one is removed
     * first, so only one route line is shown.
     */
    private void replaceRoute(RouteOverlay routeOverlay) {
        if (routeLine == null) {
            routeLine = routeOverlay;
            delegate.addRoute(routeLine);
        } else {
            //remove line
            delegate.removeRoute(routeLine);
            //apply updates to line
            routeLine = routeOverlay;
            //add line
            delegate.addRoute(routeLine);
        }
    }


    /**
     * The capabilities the host must offer for this fragment's map work: zooming, readiness,
     * markers, padding, routes and visibility.
     */
    public interface WaitingOnFareDelegate extends ZoomCallback, ReadyChecker, MarkerFactory, PaddingListener, MarkerRemover, RouteListener, VisibilityListener {

    }
}
