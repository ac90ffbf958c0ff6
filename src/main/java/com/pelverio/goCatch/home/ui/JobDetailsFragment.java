/*
 * Drives the home screen's job-details panel, where the passenger sets a pickup, a destination, a
 * vehicle class, an optional booking time and a payment method before a ride request is sent. Map
 * drags arrive through the transform callbacks. They update the shared TripContext location, may
 * snap to a pinned place or offer an airport pickup, and otherwise schedule a delayed reverse
 * geocode of the point under the passenger pin. The confirm button runs beginBooking, then
 * startRequestIfReady, then submitRequest, which picks a scheduled booking, a hail-and-pay request
 * to the driver repository, or a quote request whose estimate is held until payment methods report
 * back and then shown in the booking dialog. ConstraintSet swaps move the panel between the
 * default, advance-booking and hail-and-pay layouts, while the host activity, as
 * HomeFragmentDelegate, supplies map positioning, markers and padding.
 */
package com.pelverio.goCatch.home.ui;

import static android.support.constraint.ConstraintSet.BOTTOM;
import static android.support.constraint.ConstraintSet.LEFT;
import static android.support.constraint.ConstraintSet.PARENT_ID;
import static android.support.constraint.ConstraintSet.RIGHT;
import static android.support.constraint.ConstraintSet.TOP;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.constraint.Group;
import android.support.constraint.Guideline;
import android.support.transition.TransitionManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.PelveRio;
import com.pelverio.goCatch.MessageDialogFragment;
import com.pelverio.goCatch.PinIconCache;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.account.suspended.AccountSuspendedFragment;
import com.pelverio.goCatch.airport.pickup.AirportPickupDialog;
import com.pelverio.goCatch.airport.pickup.ConfirmJobDialog;
import com.pelverio.goCatch.booking.datetime.DateTimePickerDialog;
import com.pelverio.goCatch.custom.animation.DoughnutRadiusAnimator;
import com.pelverio.goCatch.custom.view.Doughnut;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.FareEstimate;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.data.RateCardParser;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.maps.BoundsChangeListener;
import com.pelverio.goCatch.maps.MapMarkerWrapper;
import com.pelverio.goCatch.maps.MapTransformListener;
import com.pelverio.goCatch.maps.MarkerFactory;
import com.pelverio.goCatch.maps.MarkerListRemover;
import com.pelverio.goCatch.maps.MarkerOptions;
import com.pelverio.goCatch.maps.PaddingListener;
import com.pelverio.goCatch.maps.ReadyChecker;
import com.pelverio.goCatch.maps.RouteOverlay;
import com.pelverio.goCatch.maps.Resettable;
import com.pelverio.goCatch.maps.VisibilityListener;
import com.pelverio.goCatch.geo.GeoLocator;
import com.pelverio.goCatch.routing.RouteCalculator;
import com.pelverio.goCatch.payment.googlepay.GooglePayClient;
import com.pelverio.goCatch.home.request.DriverRepository;
import com.pelverio.goCatch.home.request.QuoteRepository;
import com.pelverio.goCatch.home.ui.dialogs.HailPayExplanationDialog;
import com.pelverio.goCatch.home.ui.vehicleclass.VehicleClassPagerAdapter;
import com.pelverio.goCatch.listener.LocationListener;
import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.payment.PaymentMethodManager;
import com.pelverio.goCatch.paymentmethods.dialog.PaymentMethodDialog;
import com.pelverio.goCatch.presenter.PlacePresenter;
import com.pelverio.goCatch.search.ui.ResolveLocationFragment;
import com.pelverio.goCatch.segmented.SimpleMessagePanel;
import com.pelverio.goCatch.segmented.VehicleSelector;
import com.pelverio.goCatch.services.ActivityTracker;
import com.pelverio.goCatch.services.Analytics;
import com.pelverio.goCatch.services.AnalyticsEvent;
import com.pelverio.goCatch.services.AnalyticsParams;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.services.EventLogger;
import com.pelverio.goCatch.services.LocationTracker;
import com.pelverio.goCatch.services.RemoteConfigManager;
import com.pelverio.goCatch.services.StateNotifier;
import com.pelverio.goCatch.services.http.ApiRequester;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;
import com.pelverio.goCatch.services.CannedPlaces;
import com.pelverio.goCatch.services.SuggestedPlaces;
import com.pelverio.goCatch.ui.ActionBarFragment;
import com.pelverio.goCatch.ui.GoCatchMapActivity;
import com.pelverio.goCatch.util.ImageLoader;
import com.pelverio.goCatch.util.KeyframeHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
* Handles next states, viz. an On-demand ride, Schedule ride or a Hail & Pay ride
* Manages various components including setting pickup and destination, handling geo-location
* */


@SuppressLint("ValidFragment")
public class JobDetailsFragment extends ActionBarFragment implements View.OnClickListener,
    View.OnKeyListener, PaymentMethodManager.PaymentListener, MessageDialogFragment.DialogActionListener,
    DriverRepository.DriverRequestCallback, PanelListener, AirportPickupDialog.PickupListener,
    PlacePresenter.PlaceView, MapTransformListener.TransformCallback, Resettable, BoundsChangeListener,
    VehicleSelector.OnVehicleClassChangedListener, ActivityTracker.ForegroundListener, ApiRequester.ResponseCallback {

  /**
   * Request code checked in onActivityResult; a matching result is parsed into a Google Pay token
   * and passed to the open booking dialog to create the job.
   */
  private static final int GOOGLE_SDK_PAYMENT_REQUEST_CODE = 25289;
  /**
   * Request code whose result Intent carries a location type under "type" and a JSON-serialized
   * place under "result", applied as the new pickup or destination.
   */
  private static final int PLACE_PICKER_CODE = 350304;

  /**
   * Bundle keys written in onSaveInstanceState and read back in onActivityCreated to restore the
   * pin position, panel geometry and the one-shot geocode flag.
   */
  private static final String KEY_PASSENGER_PIN_Y = "passenger_pin_y";
  private static final String KEY_JOB_DETAILS_HEIGHT = "job_details_height";
  private static final String KEY_JOB_DETAILS_MARGIN = "job_details_margin";
  private static final String KEY_TOP_BAR_HEIGHT = "top_bar_height";
  private static final String KEY_SHOULD_REVERSE_GEOCODE = "should_reverse_geocode";

  // constraint layout panel
  private ConstraintLayout jobDetailsPanel;
  // search button
  private Button confirmPickupButton;
  // pickup and destination address bar
  private ConstraintLayout addressPickerContainer;
  // container for the advance booking feature
  private ConstraintLayout hailContainer;
  /**
   * Payment row of the hail-and-pay layout; tapping it opens the payment dialog, and it is shaken
   * when hail and pay is submitted with no method or with cash.
   */
  private ConstraintLayout paymentMethodContainer;
  // top layer container used to transition child layouts in and out
  private ConstraintLayout jobDetailsContainer;
  // advance booking "clear" button
  private ConstraintLayout clearButtonContainer;
  // container of the driver mobile number input
  private ConstraintLayout driverMobileContainer;
  // container for hail and pay features
  private Group hailAndPayGroup;
  // container for the driver mobile number and payment method
  private Group driverMobileGroup;
  // passenger pin
  private View passengerPin;
  /**
   * Tapping either address view opens the slide-up search screen for that field; both are made
   * unclickable while a request is in progress.
   */
  private TextView pickupAddressView;
  private TextView destinationAddressView;
  /**
   * Splits the booking row between the advance-booking text on its left and the hail-and-pay label
   * on its right; it is hidden in the hail-and-pay and scheduled layouts.
   */
  private Guideline bookingGuideline;
  private View recenterButton;
  /**
   * Shows either the "right now" string or the formatted scheduled date and time; tapping it opens
   * the date-time picker.
   */
  private TextView advanceBookingText;
  private ImageView backIcon;
  /**
   * Shows the selected method's presentation text, or a prompt when the selected method is cash.
   */
  private TextView paymentMethodValue;
  /**
   * Tapping this label toggles hailAndPayActive and swaps between the hail-and-pay layout and the
   * default layout.
   */
  private TextView hailAndPayLabel;
  // message panel
  private SimpleMessagePanel messagePanel;
  /**
   * Divider above the vehicle selector, hidden whenever the hail-and-pay or scheduled layout is
   * applied.
   */
  private View bookingSeparator;
  // panel for selecting vehicle type
  private VehicleSelector vehicleSelector;
  // driver mobile number input
  private EditText driverMobileInput;
  /**
   * Overlay with a pager of vehicle class cards; it is shown when the already-selected class is
   * tapped again and closed by vehicleClassInfoClose.
   */
  private View vehicleClassInfo;
  private View vehicleClassInfoClose;
  private ViewPager vehicleClassInfoPager;
  private VehicleClassPagerAdapter vehicleInfoAdapter;
  // loading indicator
  private Doughnut circleIndicator;
  // provides vehicle animation on the vehicle selector
  private Animation slideInAnimation;
  // root view
  private View rootView;

  private boolean isAwaitingGeocode = false;
  /**
   * Set true by beginBooking and reset to false on every onCreateView.
   */
  private boolean pickupConfirmed;
  /**
   * Set in onAttach and cleared in onDetach; posted tasks and callbacks check it for null because
   * they can run after the fragment has detached.
   */
  private HomeFragmentDelegate delegate;
  // current location of the device
  private GoCatchLatLng userLocation;
  /**
   * Pulses the loading doughnut's radius; started by showLoading and cancelled by hideLoading.
   */
  private DoughnutRadiusAnimator indicatorAnimator;
  private ImageView navBarImage;
  private ImageView drawerButton;
  /**
   * URL of the navbar image last loaded, so a theme response carrying the same URL does not reload
   * the image.
   */
  private String navBarImageUrl;
  /**
   * Reverse-geocodes the coordinate under the pin; its results come back to this fragment's
   * showPlace, which sets the pickup.
   */
  private PlacePresenter pickupGeocoder;
  /**
   * Looks up the end location; its results go to destinationListener, which sets the destination.
   */
  private PlacePresenter destinationPresenter;
  /**
   * Non-null only while attached to the panel; attachLayoutListener uses the null check to avoid
   * adding a second listener.
   */
  private View.OnLayoutChangeListener layoutChangeListener;
  /**
   * Estimate parsed from the last successful quote; onPaymentMethodsChanged opens the booking
   * dialog only once this is set.
   */
  private FareEstimate fareEstimate;
  // advance booking dialog
  DateTimePickerDialog scheduleDialog;
  /**
   * Fare confirmation dialog; it also receives the Google Pay token, and its fare panel is reset
   * when a GoCar-family pickup or destination changes.
   */
  ConfirmJobDialog bookingDialog;
  // flag to show or hide the hail and pay container
  private boolean showHailAndPay = true;
  /**
   * True while the hail-and-pay layout is shown; it selects the hail-and-pay branch in
   * submitRequest, the confirm button text in enableInputs and whether the back key is consumed.
   */
  private boolean hailAndPayActive = false;
  private float passengerPinY;
  // whether the pinned place's address has been applied
  private boolean pinnedAddressApplied = false;
  // place chosen from a nearby pickup suggestion
  private GoCatchPlace pinnedPlace;
  /**
   * Whether taxis of the chosen class were nearby when the quote was requested; captured before
   * the async call and passed to the booking dialog.
   */
  private boolean hasNearbyVehicles;
  /**
   * Markers this fragment put on the map; they are removed before each refresh and when the view
   * is destroyed, so stale taxis do not remain.
   */
  private List<MapMarkerWrapper> nearbyMarkers;
  /**
   * These three values are only restored from saved state here; the live values are read from the
   * views when needed.
   */
  private int jobDetailsHeight;
  private int jobDetailsMargin;
  private int topBarHeight;

  /**
   * Created on the thread that constructs the fragment, so posted geocode tasks run on that
   * thread's looper.
   */
  private Handler handler = new Handler();
  /**
   * One-shot skip flag: when false, the next onTransformEnded resets it to true and does not
   * geocode, so a map move caused by a searched pickup keeps the chosen address.
   */
  private boolean shouldReverseGeocode = true;

  /**
   * Posted 500 ms after the map stops moving and cancelled when a new move starts, on pause and on
   * detach, so only the final resting point is geocoded.
   */
  private Runnable reverseGeocodeTask = new Runnable() {
    @Override
    public void run() {
      if (pickupGeocoder != null && delegate != null) {
        // The pin's bottom-centre screen point is converted to a map coordinate; a null result,
        // such as when the map cannot resolve the point, skips the search.
        GoCatchLatLng point = delegate.locate(getPinX(), getPinBottom());
        if (point != null) {
          pickupGeocoder.search(point);
        }
      }
    }
  };

  /**
   * Receives destination lookups made by destinationPresenter and writes both the address label
   * and the TripContext destination.
   */
  private PlacePresenter.PlaceView destinationListener = new PlacePresenter.PlaceView() {
    @Override
    public void showPlace(GoCatchPlace place) {
      destinationAddressView.setText(place.addressFull());
      TripContext.getInstance().setDestination(place);
    }
  };
  private android.support.v4.util.ArrayMap<String, MapMarkerWrapper> markersById;

  /**
   * The host must implement HomeFragmentDelegate; any other context fails immediately with
   * ClassCastException instead of failing later at the first map call.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof HomeFragmentDelegate) {
      delegate = (HomeFragmentDelegate)context;
    } else {
      throw new ClassCastException("Context needs to be a correct HomeFragmentDelegate instance");
    }
  }

  /**
   * Horizontal centre of the pin in its parent's coordinates, for example a 40 px wide pin at x =
   * 500 gives 520.
   */
  private float getPinX() {
    return passengerPin.getWidth() / 2.0f + passengerPin.getX();
  }

  /**
   * The pin's bottom edge is used because its tip marks the pickup point rather than its centre.
   */
  private float getPinBottom() {
    return passengerPin.getBottom();
  }

  /**
   * Presenters are created once per fragment instance here, not per view, so they survive view
   * recreation; the fragment also registers for foreground and background events.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityTracker.getInstance().addListener(this);
    SuggestedPlaces.getInstance().loadSuggestions();

    fareEstimate = null;

    pickupGeocoder = new PlacePresenter();
    destinationPresenter = new PlacePresenter();
    destinationPresenter.setView(destinationListener);
    pickupGeocoder.setView(this);
    userLocation = new GoCatchLatLng();
  }

  /**
   * Marker collections are recreated on each call, but views are inflated and wired only while
   * rootView is null, so a reused instance keeps its view tree; the refresh and visibility steps
   * below run every time.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    nearbyMarkers = new ArrayList<>();
    markersById = new android.support.v4.util.ArrayMap<>();

    if (rootView == null) {
      rootView = inflater.inflate(R.layout.set_pickup_fragment, container, false);
      messagePanel = (SimpleMessagePanel)rootView.findViewById(R.id.simpleMessagePanel);
      messagePanel.refreshAllMessages();
      paymentMethodContainer = (ConstraintLayout)rootView.findViewById(R.id.select_payment_method_container);
      paymentMethodContainer.setOnClickListener(this);
      addressPickerContainer = (ConstraintLayout)rootView.findViewById(R.id.address_picker_container);
      hailAndPayGroup = (Group)rootView.findViewById(R.id.hail_and_pay_group);
      driverMobileGroup = (Group)rootView.findViewById(R.id.driver_mobile_and_payment_method);
      recenterButton = rootView.findViewById(R.id.recenter_button);
      recenterButton.setOnClickListener(this);
      pickupAddressView = (TextView)rootView.findViewById(R.id.pickup_address);
      destinationAddressView = (TextView)rootView.findViewById(R.id.destination_address);
      pickupAddressView.setOnClickListener(this);
      destinationAddressView.setOnClickListener(this);
      advanceBookingText = (TextView)rootView.findViewById(R.id.advanced_booking_text_value);
      advanceBookingText.setOnClickListener(this);
      hailAndPayLabel = (TextView)rootView.findViewById(R.id.hail_and_pay_label);
      hailAndPayLabel.setOnClickListener(this);
      hailContainer = (ConstraintLayout)rootView.findViewById(R.id.booking_hail_container);
      bookingGuideline = (Guideline)rootView.findViewById(R.id.booking_guideline);
      bookingSeparator = rootView.findViewById(R.id.booking_separator);
      backIcon = (ImageView)rootView.findViewById(R.id.icon_back);
      backIcon.setOnClickListener(this);
      driverMobileInput = (EditText)rootView.findViewById(R.id.driver_mobile_value);
      paymentMethodValue = (TextView)rootView.findViewById(R.id.payment_method_value);
      paymentMethodValue.setOnClickListener(this);
      clearButtonContainer = (ConstraintLayout)rootView.findViewById(R.id.clear_btn_container);
      driverMobileContainer = (ConstraintLayout)rootView.findViewById(R.id.enter_driver_mobile_container);
      jobDetailsContainer = (ConstraintLayout)rootView.findViewById(R.id.job_details_container);
      // vehicle class selection layout:
      vehicleSelector = (VehicleSelector)rootView.findViewById(R.id.vehicle_selector);
      vehicleSelector.setSelectedVehicleClass(TripContext.getInstance().getSelectedVehicleType());
      vehicleSelector.setOnVehicleClassChangedListener(this);
      // contains the job details information
      jobDetailsPanel = (ConstraintLayout)rootView.findViewById(R.id.job_details_panel);

      navBarImage = (ImageView)rootView.findViewById(R.id.navBarImage);
      drawerButton = (ImageView)rootView.findViewById(R.id.drawerButton);
      drawerButton.setOnClickListener(this);

      confirmPickupButton = (Button)rootView.findViewById(R.id.confirm_pickup_button);
      confirmPickupButton.setOnClickListener(this);

      passengerPin = rootView.findViewById(R.id.passenger_pin);
      pickupAddressView = (TextView)rootView.findViewById(R.id.pickup_address);
      destinationAddressView = (TextView)rootView.findViewById(R.id.destination_address);

      clearButtonContainer.setOnClickListener(this);
      rootView.findViewById(R.id.info_image).setOnClickListener(this);

      vehicleClassInfo = rootView.findViewById(R.id.vehicle_class_info);
      vehicleInfoAdapter = new VehicleClassPagerAdapter(getActivity());
      vehicleClassInfoClose = rootView.findViewById(R.id.vehicle_class_info_close);
      vehicleClassInfoClose.setOnClickListener(this);
      vehicleClassInfoPager = (ViewPager)rootView.findViewById(R.id.vehicle_class_info_pager);
      // Keeps three pages on each side alive, and with clipping off and a 16 dp page margin the
      // neighbouring cards can be drawn beside the current one.
      vehicleClassInfoPager.setOffscreenPageLimit(3);
      vehicleClassInfoPager.setPageMargin(AppUtils.dpToPx(16));
      vehicleClassInfoPager.setClipChildren(false);
      vehicleClassInfoPager.setAdapter(vehicleInfoAdapter);
      // Opens the pager on the card of the currently selected vehicle class.
      vehicleClassInfoPager.setCurrentItem(vehicleInfoAdapter.getPosition(TripContext.getInstance().getSelectedVehicleType()));

      // check for payment method
      if (PaymentMethodManager.getInstance().getSelectedMethod() != null) {
        if (PaymentMethod.PaymentType.CASH.equals(PaymentMethodManager.getInstance().getSelectedMethod().getType())) {
          paymentMethodValue.setText("Payment Method Required");
        } else {
          paymentMethodValue.setText(PaymentMethodManager.getInstance().getSelectedMethod().getPresentation());
        }
      }

      // slide in animation for the vehicle selector
      slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slideinleft);
      // The slide-in lasts 800 ms and keeps its end state after finishing.
      slideInAnimation.setDuration(800);
      slideInAnimation.setFillAfter(true);
      slideInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
      // doughnut
      circleIndicator = (Doughnut)rootView.findViewById(R.id.circle_indicator);
      circleIndicator.setConstantRadius(35f);
      // repeating radius animation of the loading indicator
      indicatorAnimator = new DoughnutRadiusAnimator(circleIndicator, 0, 25);
      indicatorAnimator.setInterpolator(new OvershootInterpolator());
      indicatorAnimator.setDuration(1000);
      indicatorAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    // Refreshes the address labels, resets the vehicle class to the default and requests theme
    // settings for the navbar image.
    refreshAll();
    pickupConfirmed = false;
    // fetch remote for hail and pay
    showHailAndPay = RemoteConfigManager.getInstance().getRemoteConfig().getBoolean("showHailNPay");
    // show/hide hail and pay feature
    if (TripContext.getInstance().getExpiryTime() == null) {
      hailAndPayLabel.setVisibility(showHailAndPay ? View.VISIBLE : View.GONE);
      bookingGuideline.setVisibility(showHailAndPay ? View.VISIBLE : View.GONE);
      bookingSeparator.setVisibility(showHailAndPay ? View.VISIBLE : View.GONE);
    } else {
      hailAndPayLabel.setVisibility(View.GONE);
      bookingGuideline.setVisibility(View.GONE);
      bookingSeparator.setVisibility(View.GONE);
    }

    updateAdvanceBookingText();
    showInAppMessage();
    vehicleSelector.setAnimation(slideInAnimation);
    vehicleSelector.animate();
    // The map's centre position indicator is shown only if the host is still attached.
    if (delegate != null) {
      delegate.setPositionIndicatorVisible(true);
    }
    return rootView;
  }

  /*
  * moves the map to the start location and looks up the end location, or moves it to the device location
  * */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // get Remote Configs
    RemoteConfigManager.getInstance().fetch();
    // Runs only once the map is ready. When both a start and an end location come from Settings,
    // the map is centred on the start and the end is looked up as the destination; otherwise the
    // map is centred on the device's tracked location.
    if (delegate.isReady()) {
      final GoCatchLatLng startLocation = Settings.getInstance().consumeStartLocation();
      final GoCatchLatLng endLocation = Settings.getInstance().consumeEndLocation();
      if (startLocation != null && endLocation != null) {
        // Padding is read inside the 200 ms delayed task, after the panel has had a chance to lay
        // out; before layout its height reads 0.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            // The fragment may have detached during the 200 ms delay.
            if (delegate == null) {
              return;
            }

            delegate.setPadding(getMapPadding());
            TripContext.getInstance().setLocation(startLocation);
            delegate.onLocationChanged(startLocation.getLat(), startLocation.getLng(), 17);
            destinationPresenter.search(endLocation);
          }
        }, 200);

        // Returning here keeps the device-location task below from also being posted.
        return;
      }

      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          // Nothing happens without a tracked fix, which leaves the map where it is.
          if (delegate == null || LocationTracker.getInstance().getLocation() == null) {
            return;
          }

          delegate.setPadding(getMapPadding());
          TripContext.getInstance().setLocation(
              new GoCatchLatLng(LocationTracker.getInstance().getLocation().getLatitude(), LocationTracker.getInstance().getLocation().getLongitude()));
          delegate.onLocationChanged(LocationTracker.getInstance().getLocation().getLatitude(), LocationTracker.getInstance().getLocation().getLongitude(), 17);
        }
      }, 200);
    }
  }

  /**
   * Fixed 50 dp bar height, used as the top map padding and saved in the instance state.
   */
  private int getTopBarHeight() {
    return AppUtils.dpToPx(50.0f);
  }

  @Override
  public void onDestroyView() {
    // The booking dialog is kept when the current state is SCAN_TAXIS and dismissed in any other
    // state.
    if (bookingDialog != null && !JobStatus.SCAN_TAXIS.equals(StateNotifier.currentState)) {
      bookingDialog.dismiss();
    }

    if (delegate != null) {
      // Markers belong to this view, so they are removed from the map together with it.
      delegate.removeMarkers(nearbyMarkers);
    }

    super.onDestroyView();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.pickup_address:
      case R.id.destination_address:
        // The type tells the slide-up search screen whether the pickup or the destination is being
        // edited.
        Bundle args = new Bundle();
        args.putSerializable("type",
            view.getId() == R.id.pickup_address ? ResolveLocationFragment.LocationType.locationTypePickup : ResolveLocationFragment.LocationType.locationTypeDestination);
        ((HomeActivity)getActivity()).showSlideUpFragment(args);
        break;
      case R.id.recenter_button:
        // Recentres on the last tracked fix at zoom 16; without a fix, a toast appears 50 dp below
        // the screen centre.
        Location location = LocationTracker.getInstance().getLocation();
        if (location != null && delegate != null) {
          userLocation.setLat(location.getLatitude()).setLng(location.getLongitude());
          delegate.onLocationUpdated(location.getLatitude(), location.getLongitude(), 16);
        } else {
          Toast toast = Toast.makeText(getActivity(), R.string.no_loation_toast, Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
          toast.show();
        }
        break;
      // Clearing the schedule restores the default layout, removes the booking time and sets the
      // button back to "Next".
      case R.id.clear_btn_container:
        resetToDefaultLayout();
        TripContext.getInstance().setExpiryTime(null);
        confirmPickupButton.setText("Next");
        updateAdvanceBookingText();
        break;
      case R.id.icon_back:
        // The back icon only appears in the hail-and-pay layout, so tapping it leaves that mode.
        hailAndPayActive = false;
        resetToDefaultLayout();
        break;
      case R.id.payment_method_value:
      case R.id.select_payment_method_container:
      case R.id.select_payment_method_label:
        showPaymentMethodDialog();
        break;
      case R.id.hail_and_pay_label:
        if (hailAndPayActive) {
          hailAndPayActive = false;
          resetToDefaultLayout();
        } else {
          hailAndPayActive = true;
          showHailAndPayLayout();
        }
        break;
      case R.id.info_image:
        HailPayExplanationDialog dialog = new HailPayExplanationDialog();
        if (getFragmentManager() != null) {
          dialog.show(getFragmentManager(), null);
        }
        break;
      case R.id.advanced_booking_text_value:
        // opens advance booking page
        showAdvancedBooking();
        break;
      case R.id.vehicle_class_info_close:
        // Closing the overlay resyncs the pager to the selected class, so the next opening starts
        // on that card.
        jobDetailsPanel.setVisibility(VISIBLE);
        vehicleClassInfoPager.setCurrentItem(((VehicleClassPagerAdapter)vehicleClassInfoPager.getAdapter()).getPosition(TripContext.getInstance().getSelectedVehicleType()));
        vehicleClassInfo.setVisibility(GONE);
        break;
      case R.id.drawerButton:
        ((HomeActivity)getActivity()).bindStore();
        break;
      case R.id.confirm_pickup_button:
        // A blocked account is stopped before any other check, and a missing pickup is stopped
        // next.
        if (Settings.getInstance().isBlocked()) {
          MessageDialogFragment.replaceInstance().showTitledMessage(
              getFragmentManager(), 0, 0, getString(R.string.account_suspended), getString(R.string.call_support_for_more), getString(R.string.OK));
          return;
        }

        if (TripContext.getInstance().getPickup() == null) {
          MessageDialogFragment.replaceInstance().showMessageWithPosition(
              getFragmentManager(), 0, 0, getString(R.string.no_pickup_specified), getString(R.string.okay));
          return;
        }

        // The selector's class is copied into TripContext first, so the fixed-fare check and the
        // request both use the class on screen.
        TripContext.getInstance().setSelectedVehicleType(vehicleSelector.getSelectedVehicleClass());
        boolean isFixedFare = ApiClient.VehicleClass.isFixedFare(TripContext.getInstance().getSelectedVehicleType());
        // The request goes ahead when a destination is set, or for a fixed-fare class with no
        // booking time; otherwise the address picker shakes. beginBooking itself submits only when
        // both a pickup and a destination are set.
        if ((isFixedFare && TripContext.getInstance().getExpiryTime() == null) || TripContext.getInstance().getDestination() != null) {
          beginBooking();
        } else {
          shakeAddressPicker();
        }
    }
  }

  private void showPaymentMethodDialog() {
    PaymentMethodDialog dialog = new PaymentMethodDialog(getActivity(), true, false);
    // On dismiss, the label changes only when a non-cash method is selected, so choosing cash or
    // nothing leaves the earlier text.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        if (PaymentMethodManager.getInstance().getSelectedMethod() != null
            && !PaymentMethod.PaymentType.CASH.equals(PaymentMethodManager.getInstance().getSelectedMethod().getType())) {
          paymentMethodValue.setText(PaymentMethodManager.getInstance().getSelectedMethod().getPresentation());
        }
      }
    });

    dialog.setHailPay(true);
    dialog.show();
  }

  /*
  * Hides: The vehicle selector
  * Shows: Pay using another payment method & enter driver mobile layout
  * */
  private void showHailAndPayLayout() {
    // The current constraints are cloned so that only the changes listed here differ from what is
    // on screen.
    beginTransition();

    ConstraintSet panelSet = new ConstraintSet();
    ConstraintSet hailSet = new ConstraintSet();
    panelSet.clone(jobDetailsPanel);
    hailSet.clone(hailContainer);

    // show the hail and pay layout, hide the vehicle selector layout
    panelSet.setVisibility(bookingSeparator.getId(), GONE);
    // The vehicle selector's options are hidden, so the confirm button is anchored under the
    // payment row instead.
    panelSet.connect(confirmPickupButton.getId(), TOP, paymentMethodContainer.getId(), BOTTOM);
    panelSet.setVisibility(driverMobileGroup.getId(), VISIBLE);
    vehicleSelector.hideOptions();
    // show the pay with another method view
    hailSet.setVisibility(hailAndPayGroup.getId(), VISIBLE);
    hailSet.setVisibility(bookingGuideline.getId(), GONE);
    // The label moves next to the back icon with its right constraint cleared, so it sits at the
    // left instead of spanning to the parent edge.
    hailSet.connect(hailAndPayLabel.getId(), LEFT, backIcon.getId(), RIGHT, 0);
    hailAndPayLabel.setGravity(Gravity.START);
    hailAndPayLabel.setCompoundDrawablePadding(AppUtils.dpToPx(6.0f));
    hailSet.clear(hailAndPayLabel.getId(), RIGHT);
    hailSet.setVisibility(advanceBookingText.getId(), GONE);
    // replace text
    confirmPickupButton.setText("Send Hail & Pay Request");

    // The delayed transition must start before applyTo so the constraint changes animate instead
    // of jumping.
    TransitionManager.beginDelayedTransition(jobDetailsPanel);
    panelSet.applyTo(jobDetailsPanel);
    hailSet.applyTo(hailContainer);
  }

  /*
  * shows a state on advance booking
  * */
  private void showAdvancedBookingLayout() {
    // Hides the hail-and-pay label and the guideline, shows the clear button and anchors the
    // booking text's right edge to it, so a scheduled booking cannot switch to hail and pay.
    ConstraintSet panelSet = new ConstraintSet();
    ConstraintSet hailSet = new ConstraintSet();
    panelSet.clone(jobDetailsPanel);
    hailSet.clone(hailContainer);

    // hide the separator
    panelSet.setVisibility(bookingSeparator.getId(), GONE);

    hailSet.setVisibility(bookingGuideline.getId(), GONE);
    hailSet.setVisibility(clearButtonContainer.getId(), VISIBLE);
    hailSet.setVisibility(hailAndPayLabel.getId(), GONE);

    hailSet.connect(advanceBookingText.getId(), RIGHT, clearButtonContainer.getId(), LEFT);

    TransitionManager.beginDelayedTransition(jobDetailsPanel);
    panelSet.applyTo(jobDetailsPanel);
    hailSet.applyTo(hailContainer);
  }

  /*
  * shows the layout for a default state
  * the user can either choose to schedule a ride or directly send a request
  * */
  private void resetToDefaultLayout() {
    // Hides the hail-and-pay group and the clear button, reattaches the booking text to the
    // guideline and restores "Next". The separator, the button anchor and the driver group are
    // restored only when hail and pay is enabled.
    beginTransition();
    ConstraintSet panelSet = new ConstraintSet();
    ConstraintSet hailSet = new ConstraintSet();
    panelSet.clone(jobDetailsPanel);
    hailSet.clone(hailContainer);
    vehicleSelector.showOptions();
    hailSet.setVisibility(hailAndPayGroup.getId(), GONE);
    // The old right constraint is cleared before reconnecting, because the scheduled layout
    // anchored it to the clear button.
    hailSet.clear(advanceBookingText.getId(), RIGHT);
    hailSet.connect(advanceBookingText.getId(), RIGHT, bookingGuideline.getId(), LEFT);
    hailSet.setVisibility(clearButtonContainer.getId(), GONE);
    hailSet.setVisibility(advanceBookingText.getId(), VISIBLE);
    confirmPickupButton.setText("Next");
    // With the feature off, the hail-and-pay label and guideline keep whatever visibility they
    // already had.
    if (showHailAndPay) {
      hailSet.setVisibility(hailAndPayLabel.getId(), VISIBLE);
      hailSet.setVisibility(bookingGuideline.getId(), VISIBLE);
      hailSet.connect(hailAndPayLabel.getId(), LEFT, bookingGuideline.getId(), RIGHT, AppUtils.dpToPx(8.0f));
      hailSet.connect(hailAndPayLabel.getId(), RIGHT, PARENT_ID, RIGHT);
      hailAndPayLabel.setGravity(Gravity.END);
      hailAndPayLabel.setCompoundDrawablePadding(AppUtils.dpToPx(12.0f));

      // restore the separator and the vehicle selector layout, hide the driver mobile layout
      panelSet.setVisibility(bookingSeparator.getId(), VISIBLE);
      panelSet.connect(confirmPickupButton.getId(), TOP, vehicleSelector.getId(), BOTTOM);
      panelSet.setVisibility(driverMobileGroup.getId(), GONE);
    }


    TransitionManager.beginDelayedTransition(jobDetailsPanel);
    panelSet.applyTo(jobDetailsPanel);
    hailSet.applyTo(hailContainer);
  }

  /**
   * Stops the loading state, unregisters from foreground events, resets the driver repository,
   * detaches the destination presenter and removes the layout listener; after super returns, the
   * leak watcher is given this fragment if an activity is still available.
   */
  @Override
  public void onDestroy() {
    // Reset button
    hideLoading();
    enableInputs();
    ActivityTracker.getInstance().removeListener(this);
    PaymentMethodManager.getInstance().onMethodAdded(this);
    DriverRepository.reset();

    if (destinationPresenter != null) {
      destinationPresenter.detach();
    }

    if (layoutChangeListener != null) {
      jobDetailsPanel.removeOnLayoutChangeListener(layoutChangeListener);
      layoutChangeListener = null;
    }

    super.onDestroy();

    if (getActivity() != null) {
      PelveRio.refWatcherFor(getActivity()).watch(this);
    }
  }

  /**
   * Saves the pin's Y position, the panel's height and bottom margin, the top bar height and the
   * one-shot geocode flag, so the geometry can be put back after recreation.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // properties that infer the size and positions of the UI
    outState.putFloat(KEY_PASSENGER_PIN_Y, passengerPin.getY());
    outState.putInt(KEY_JOB_DETAILS_HEIGHT, jobDetailsPanel.getHeight());
    outState.putInt(KEY_JOB_DETAILS_MARGIN, getJobDetailsBottomMargin());
    outState.putInt(KEY_TOP_BAR_HEIGHT, getTopBarHeight());
    outState.putBoolean(KEY_SHOULD_REVERSE_GEOCODE, shouldReverseGeocode);
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (savedInstanceState != null) {
      // The pin view already exists here because onCreateView runs before this callback.
      passengerPin.setY(savedInstanceState.getFloat(KEY_PASSENGER_PIN_Y));
      jobDetailsHeight = savedInstanceState.getInt(KEY_JOB_DETAILS_HEIGHT, 0);
      jobDetailsMargin = savedInstanceState.getInt(KEY_JOB_DETAILS_MARGIN, 0);
      topBarHeight = savedInstanceState.getInt(KEY_TOP_BAR_HEIGHT, 0);
      shouldReverseGeocode = savedInstanceState.getBoolean(KEY_SHOULD_REVERSE_GEOCODE);
    }
  }

  /*
  * remove layout changes, and remove location geocoding task
  * */
  @Override
  public void onPause() {
    super.onPause();
    if (handler != null) {
      handler.removeCallbacks(reverseGeocodeTask);
    }

    passengerPin.setVisibility(View.GONE);

    if (layoutChangeListener != null) {
      jobDetailsPanel.removeOnLayoutChangeListener(layoutChangeListener);
      layoutChangeListener = null;
    }
  }

  /*
  * attach layout change listener
  * reset the pickup button label to 'Next' when no booking time is set
  * */
  @Override
  public void onResume() {
    super.onResume();
    attachLayoutListener();
    passengerPin.setVisibility(View.VISIBLE);

    if (TripContext.getInstance().getExpiryTime() == null) {
      clearButtonContainer.setVisibility(GONE);
      confirmPickupButton.setText("Next");
    }

    if (bookingDialog != null) {
    }
  }

  /*
  * needed to calculate the padding values of the map
  * */
  @Override
  public int[] getMapPadding() {
    int[] padding = new int[4];
    padding[0] = 0;
    padding[1] = getTopBarHeight();
    padding[2] = 0;
    padding[3] = getJobDetailsHeightWithMargin();
    return padding;
  }

  /**
   * Returns 0 before the panel view exists.
   */
  private int getJobDetailsHeightWithMargin() {
    if (jobDetailsPanel != null) {
      return jobDetailsPanel.getHeight() + ((ViewGroup.MarginLayoutParams)jobDetailsPanel.getLayoutParams()).bottomMargin;
    } else {
      return 0;
    }
  }

  private int getJobDetailsBottomMargin() {
    return ((ViewGroup.MarginLayoutParams)jobDetailsPanel.getLayoutParams()).bottomMargin;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Clearing the delegate makes the delayed tasks and callbacks that check it return early.
    delegate = null;
    if (handler != null && reverseGeocodeTask != null) {
      handler.removeCallbacks(reverseGeocodeTask);
    }
  }

  private void refreshAll() {
    GoCatchPlace place = TripContext.getInstance().getPickup();
    updateAddressLabels();
    applyDefaultVehicle();
    fetchThemeSettings();
  }

  /**
   * Reports the panel's new height, bottom minus top, after each layout pass; the null check
   * prevents adding a second listener across repeated onResume calls.
   */
  private void attachLayoutListener() {
    if (layoutChangeListener == null) {
      layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
          notifyLayoutChanged(bottom - top);
        }
      };
      jobDetailsPanel.addOnLayoutChangeListener(layoutChangeListener);
    }
  }

  private void notifyLayoutChanged(int newLayoutHeight) {
    if (jobDetailsPanel != null) {
      jobDetailsPanel.post(new Runnable() {
        @Override
        public void run() {
        }
      });
    }
  }

  /*
  * defines the initially selected vehicle type
  * */
  private void applyDefaultVehicle() {
    ApiClient.VehicleClass defaultVehicle = Settings.getInstance().getDefaultVehicleType();
    if (ApiClient.VehicleClass.GOCAR.equals(defaultVehicle) && TripContext.getInstance().getTaxisOfType(ApiClient.VehicleClass.GOCAR).isEmpty()) {
      defaultVehicle = ApiClient.VehicleClass.STANDARD;
    }
    TripContext.getInstance().setSelectedVehicleType(defaultVehicle);
    vehicleSelector.setSelectedVehicleClass(defaultVehicle);
  }

  // only the taxi scanning state is handled here
  @Override
  public boolean handleEvent(JobStatus state) {
    return JobStatus.SCAN_TAXIS.equals(state);
  }

  /**
   * Returns true when the location lies within the search radius of any airport place returned for
   * it, stopping at the first match; an empty list gives false.
   */
  private boolean hasNearbyPlace(GoCatchLatLng location) {
    boolean result = false;

    for (GoCatchPlace place : CannedPlaces.getInstance().getAirportPlaces(location)) {
      if (SuggestedPlaces.getInstance().isWithinDistance(location, place.getLocation(), SuggestedPlaces.getInstance().getSearchRadius(place))) {
          result = true;
          break;
      }
    }

    return result;
  }

  private void showPickupConfirmDialog(GoCatchLatLng location) {
    AirportPickupDialog dialog = new AirportPickupDialog(getActivity(), location, this);
    dialog.show();
  }

  /*
  * shows the selected booking time, or "right now" when none is set
  * */
  private void updateAdvanceBookingText() {
    if (isDetached()) {
      return;
    }

    if (TripContext.getInstance().getExpiryTime() == null) {
      advanceBookingText.setText(R.string.advance_booking_right_now);
    } else {
      String date = TripContext.getInstance().getExpiryTime().format(org.threeten.bp.format.DateTimeFormatter.ofPattern(getString(R.string.advance_booking_date_display_format)));
      String time = TripContext.getInstance().getExpiryTime().format(org.threeten.bp.format.DateTimeFormatter.ofPattern(getString(R.string.advance_booking_time_display_format))).toUpperCase();

      advanceBookingText.setText(date + ", " + time);
      clearButtonContainer.setVisibility(VISIBLE);
      updateScheduleButton(TripContext.getInstance().getSelectedVehicleType());
    }
  }

  /* disables the vehicle selector while progress is visible */
  @Override
  public void setProgressVisible(boolean visible) {
    // Disabling the selector while progress shows keeps the class from changing mid-request.
    if (vehicleSelector != null) {
      vehicleSelector.setEnabled(!visible);
    }
  }

  /*
  * shows pickup and destination addresses as text on the screen
  * */
  public void updateAddressLabels() {
    // Returns early unless the fragment is attached and not being removed, since getString needs a
    // host.
    if (!isAdded() || isRemoving() || isDetached()) {
      return;
    }

    // The local is named like the class, so the singleton is reached through the class's full
    // name.
    TripContext TripContext = com.pelverio.goCatch.model.TripContext.getInstance();
    GoCatchPlace pickup = TripContext.getPickup();
    GoCatchPlace destination = TripContext.getDestination();

    // A missing pickup shows the reverse-geocode failure text, while a missing destination sets
    // null text and clears the field.
    String text1 = pickup != null ? pickup.getShortNameAddress() : getString(R.string.reverse_geo_failed_msg);
    pickupAddressView.setText(text1);
    setAddressLoading(false);

    text1 = destination != null ? destination.getShortNameAddress() : null;

    destinationAddressView.setText(text1);
    if (bookingDialog != null) {
    }
  }


  @Override
  protected ActionBarFragment.ActionBarMode getActionBarMode() {
    return ActionBarFragment.ActionBarMode.DrawerWithoutActionBar;
  }

  @Override
  protected String getScreenName() {
    return "JobDetails";
  }

  private void setAddressLoading(boolean loading) {
  }

  private void beginBooking() {
    pickupConfirmed = true;
    startRequestIfReady();
  }

  /**
   * Submits only when both a pickup and a destination are set; otherwise the call does nothing.
   */
  private void startRequestIfReady() {
    GoCatchPlace pickup = TripContext.getInstance().getPickup();
    GoCatchPlace destination = TripContext.getInstance().getDestination();

    if (pickup != null && destination != null) {
      submitRequest();
    }
  }

  /*
  * submits a scheduled, a hail and pay or a standard job request
  * */
  private void submitRequest() {
    if (TripContext.getInstance().getExpiryTime() != null) {
      if (EventLogger.getInstance().isEnabled()) {
        EventLogger.logEvent(AnalyticsEvent.ScheduleJob,
            AnalyticsParams.categoryParams(TripContext.getInstance().getSelectedVehicleType().getDisplayName()));
      }
      ((HomeActivity) getActivity()).loadMethods();
    } else if (hailAndPayActive) {
      //hail and pay
      String driverMobile = driverMobileInput.getText().toString();
      // An empty driver mobile shakes its field and sends nothing.
      if (TextUtils.isEmpty(driverMobile)) {
        // shake the driver mobile field
        shakeDriverMobile();
        return;
      }
      PaymentMethod paymentMethod = PaymentMethodManager.getInstance().getSelectedMethod();
      // Cash or no selected method is rejected here, since submitHailAndPay sends nothing
      // without a method.
      if (paymentMethod == null || PaymentMethod.PaymentType.CASH.equals(paymentMethod.getType())) {
        // cash is not accepted for hail and pay
        shakePaymentMethod();
        return;
      }
      // all good at this point, we can submit our hail and pay request
      disableInputs();
      showLoading();
      submitHailAndPay();
    } else {
      // standard job
      if (EventLogger.getInstance().isEnabled()) {
        EventLogger.logEvent(AnalyticsEvent.RequestJob,
            AnalyticsParams.categoryParams(TripContext.getInstance().getSelectedVehicleType().getDisplayName()));
      }
      disableInputs();
      showLoading();
      // listen for the payment methods
      PaymentMethodManager.getInstance().addListener(this);
      // we already know what vehicle class the user chose
      ApiClient.VehicleClass vh = TripContext.getInstance().getSelectedVehicleType();
      // cached for the booking dialog
      final boolean hasTaxis = TripContext.getInstance().getTaxiCount(vh) > 0;
      // we need a fare estimate first so
      QuoteRepository.getInstance().requestQuote(vh, TripContext.getInstance().getPickup(), TripContext.getInstance().getDestination(),
          new QuoteRepository.QuoteCallback() {
            @Override
            public void onSuccess(JSONObject json) {
              if (json != null) {
                // The estimate is kept in the field for onPaymentMethodsChanged, and the route
                // calculator later attaches its route to the same object whenever it reports.
                final FareEstimate estimate = fareEstimate = RateCardParser.parse(json);
                // the route the booking dialog's fare panel draws, from the pickup to the destination
                RouteCalculator routeCalculator = new RouteCalculator();
                routeCalculator.setListener(new RouteCalculator.RouteListener() {
                  @Override
                  public void onRouteReady(RouteOverlay routeOverlay) {
                    estimate.route = routeOverlay;
                  }
                });
                routeCalculator.calculateRoute(Arrays.asList(TripContext.getInstance().getPickup().getLocation(),
                    TripContext.getInstance().getDestination().getLocation()));
                hasNearbyVehicles = hasTaxis;
                PaymentMethodManager.getInstance().fetchPaymentMethods();
                enableInputs();
                hideLoading();
              }
            }

            @Override
            public void onFailure() {
              // A failed quote restores the inputs and shows a generic retry message.
              enableInputs();
              hideLoading();
              MessageDialogFragment.replaceInstance().showTitledMessage(
                  getFragmentManager(), 0, 0, "Request failed", "Sorry, there was a problem with your request. Please try again later.", getString(R.string.OK));
            }
          });
    }
  }

  private void hideKeyboard() {
    if (getActivity() != null) {
      AppUtils.hideKeyboard(getActivity());
    }
  }

  /* Payment method */
  private void submitHailAndPay() {
    // first we hide the keyboard
    hideKeyboard();
    // The method id string is parsed as an integer for the request body; a non-numeric id throws
    // NumberFormatException.
    PaymentMethod paymentMethod = PaymentMethodManager.getInstance().getSelectedMethod();
    // then we send our request
    if (paymentMethod != null) {
      JsonObject methodObj = new JsonObject();
      methodObj.addProperty("id", Integer.parseInt(paymentMethod.getId()));
      DriverRepository.getInstance().sendDriverRequest(
          TripContext.getInstance().getPickup(), TripContext.getInstance().getDestination(), driverMobileInput.getText().toString(), methodObj, this);
    }
  }

  /*
  * update the text on the schedule button
  * */
  private void updateScheduleButton(ApiClient.VehicleClass type) {
    if (TripContext.getInstance().getExpiryTime() != null) {
      confirmPickupButton.setText(scheduleButtonLabel(type));
    }
  }

  /**
   * For a class displayed as "Sedan", for example, this gives "Schedule Sedan".
   */
  private String scheduleButtonLabel(ApiClient.VehicleClass type) {
    return String.format("Schedule %s", type.getDisplayName());
  }

  @Override
  public void onForeground() {
  }

  /*
  * reload the suggested places
  * */
  @Override
  public void onBackground() {
    SuggestedPlaces.getInstance().loadSuggestions();
  }

  // messages:
  @Override
  public void showInAppMessage() {
    super.showInAppMessage();

    // account is suspended
    if (Settings.getInstance().isBlocked() && getActivity() != null) {
      // get outta here!
      GoCatchMapActivity activity = (GoCatchMapActivity)getActivity();
      activity.replaceFragment(new AccountSuspendedFragment(), true);
    }

    if (TripContext.getInstance().isRatingRequired()) {
      if (!isDetached()) {
        TripContext.getInstance().setRatingRequired(false);
        ((HomeActivity)getActivity()).showSelectPanel();
      }
      return;
    }

    if (PaymentMethodManager.getInstance().getSelectedMethod() != null) {
      if (PaymentMethod.PaymentType.CASH.equals(PaymentMethodManager.getInstance().getSelectedMethod().getType())) {
        paymentMethodValue.setText("Add Payment Method");
      } else {
        paymentMethodValue.setText(PaymentMethodManager.getInstance().getSelectedMethod().getPresentation());
      }
    }

    messagePanel.refreshAllMessages();
    if (delegate != null) {
      refreshNearbyMarkers();
    }
  }

  /*
  * update markers on the map
  * */
  private void refreshNearbyMarkers() {
    if (nearbyMarkers == null || delegate == null || !delegate.isReady()) {
      return;
    }

    delegate.removeMarkers(nearbyMarkers);
    nearbyMarkers.clear();

    PinIconCache.PinType nearby = PinIconCache.getPinType(TripContext.getInstance().getSelectedVehicleType(), false);
    int res = PinIconCache.getInstance().getPinResource(nearby);

    List<JSONObject> nearbyVehicles = TripContext.getInstance().getTaxisOfType(TripContext.getInstance().getSelectedVehicleType());

    for (JSONObject vehicle : nearbyVehicles) {
      MarkerOptions myMarker = new MarkerOptions();

      if (!vehicle.isNull("id")) {
        myMarker.setId(vehicle.optString("id"));
      }

      if (!vehicle.isNull("location")) {
        JSONObject loc = vehicle.optJSONObject("location");
        if (!loc.isNull("lat") && !loc.isNull("lng")) {
          myMarker.setCoordinate(loc.optDouble("lat"), loc.optDouble("lng"));
        }
      }

      myMarker.setIconResource(res);
      MapMarkerWrapper marker = delegate.addMarker(myMarker);
      if (marker != null) {
        nearbyMarkers.add(marker);
      }
    }
  }

  /*
  * fetch theme
  * */
  private void fetchThemeSettings() {
    ApiRequester requester = ApiRequester.getInstance();
    BaseRequest request = GoCatchApi.fetchTheme(AppUtils.getScreenDensityBucket());
    request.setData(ApiClient.RequestType.getThemeSettings);

    requester.execute(request, this);
  }

  /**
   * Keeps TripContext, the map markers, the info pager and the schedule label in step with the
   * newly chosen class.
   */
  @Override
  public void onVehicleClassSelected(ApiClient.VehicleClass type) {
    TripContext.getInstance().setSelectedVehicleType(type);
    refreshNearbyMarkers();
    vehicleClassInfoPager.setCurrentItem(vehicleInfoAdapter.getPosition(type));
    vehicleInfoAdapter.notifyDataSetChanged();
    updateScheduleButton(type);
  }

  @Override
  public void onVehicleClassReselected(ApiClient.VehicleClass type) {
    vehicleClassInfo.setVisibility(VISIBLE);
    // INVISIBLE rather than GONE keeps the panel's space, so the map padding does not change while
    // the overlay is open.
    jobDetailsPanel.setVisibility(INVISIBLE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == GOOGLE_SDK_PAYMENT_REQUEST_CODE && bookingDialog != null) {
      // A job is created only when parsing yields a non-empty token.
      final String token = GooglePayClient.parsePaymentResult(resultCode, data);
      if (!TextUtils.isEmpty(token)) {
        bookingDialog.createJob(PaymentMethod.PaymentType.GOOGLE_PAY, token);
      }
    }

    /*
    * results of the location search, i.e typing in a new pickup, destination
    * */
    if (requestCode == PLACE_PICKER_CODE) {
      ResolveLocationFragment.LocationType type = (ResolveLocationFragment.LocationType)data.getSerializableExtra("type");
      GoCatchPlace place = new Gson().fromJson(data.getStringExtra("result"), GoCatchPlace.class);

      // A GoCar-family fare depends on the route, so a changed address resets the open dialog's
      // fare panel.
      if (bookingDialog != null && ApiClient.VehicleClass.isGoCarFamily(TripContext.getInstance().getSelectedVehicleType())) {
        bookingDialog.getFareEstimatePanel().reset();
      }

      switch (type) {
        case locationTypePickup:
          TripContext.getInstance().setPickup(place);
          TripContext.getInstance().setLocation(place.getLocation());
          pickupAddressView.setText(place.addressFull());
          if (delegate != null) {
            // Clearing the flag makes the map move below skip one reverse geocode, so the searched
            // address is not replaced by a geocoded one.
            shouldReverseGeocode = false;
            delegate.onLocationChanged(place.getLocation().getLat(), place.getLocation().getLng(), 17);
          }
          break;
        case locationTypeDestination:
          Map<String, String> dest = new HashMap<>();
          dest.put("destination", place.addressFull());
          Analytics.trackEvent(AnalyticsEvent.ChangeDestination, dest);
          TripContext.getInstance().setDestination(place);
          destinationAddressView.setText(place.addressFull());
          break;
      }
    }
  }

  /*
  * show estimate dialog
  */
  public void showBookingDialog(FareEstimate estimate, boolean hasVehicles) {
    bookingDialog = ConfirmJobDialog.newInstance(estimate,hasVehicles);
    bookingDialog.show(getActivity().getSupportFragmentManager(), null);
  }

  /**
   * The single interface the host activity implements, combining location handling, geocoding,
   * readiness, marker creation and removal, padding and visibility.
   */
  public static interface HomeFragmentDelegate extends LocationListener, GeoLocator, ReadyChecker, MarkerFactory, MarkerListRemover, PaddingListener, VisibilityListener {

  }


  /**
   * The picker is created once and reused. Confirming stores its init() result as the booking time
   * and switches to the scheduled layout, "need a ride now" clears the time, and any dismiss
   * refreshes the text.
   */
  private void showAdvancedBooking() {
    if (scheduleDialog != null) {
      scheduleDialog.show();
      return;
    }

    scheduleDialog = new DateTimePickerDialog(getActivity(), TripContext.getInstance().getExpiryTime(), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        TripContext.getInstance().setExpiryTime(scheduleDialog.init());
        updateAdvanceBookingText();
        showAdvancedBookingLayout();
      }
    });

    // "I need a ride now" option selected from the advanced booking page
    scheduleDialog.findViewById(R.id.need_a_ride_now).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        TripContext.getInstance().setExpiryTime(null);
        updateAdvanceBookingText();
        scheduleDialog.dismiss();
      }
    });

    scheduleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        updateAdvanceBookingText();
      }
    });

    scheduleDialog.show();
  }

  /*
  * alert the user by shaking the address picker
  * */
  private void shakeAddressPicker() {
    shakeView(addressPickerContainer);
  }

  private void shakePaymentMethod() {
    shakeView(paymentMethodContainer);
  }

  private void shakeDriverMobile() {
    shakeView(driverMobileContainer);
  }

  private void shakeView(View view) {
    // The keyframes swing the view between -8 and 8 dp, then narrower, and end at 0 within 500 ms,
    // so the view comes back to its place.
    PropertyValuesHolder appearAnim = PropertyValuesHolder.ofKeyframe("translationX", KeyframeHelper.createKeyframes(AppUtils.dpArrayToPx(-8, 8, -8, 8, -5, 5, -3, 3, 0)));
    ObjectAnimator.ofPropertyValuesHolder(view, appearAnim).setDuration(500).start();
  }

  // callbacks:

  @Override
  public void onMethodTypeAdded(PaymentMethod.PaymentType type) {

  }

  @Override
  public void onDialogConfirmed(int type) {

  }

  @Override
  public void onDialogDismissed(int type) {

  }

  @Override
  public void onDialogCancelled(int type) {

  }

  @Override
  public void onPaymentCompleted() {
  }

  @Override
  public void onMethodsReady() {
  }

  /**
   * Only the theme reply is acted on; an empty body parses as an empty object. The navbar image
   * loads into the action bar's custom view only when the URL changed, and the URL is remembered
   * only when that view exists.
   */
  @Override
  public void onResponse(BaseRequest request, HttpResponse response) {
    ApiClient.RequestType type = (ApiClient.RequestType)request.data;

    try {
      if (response.success) {
        JSONObject info = response.body.length > 0 ? new JSONObject(new String(response.body)) : new JSONObject();

        if (ApiClient.RequestType.getThemeSettings.equals(type) && info.has("navbar-image") && !org.apache.commons.lang3.StringUtils.isEmpty(info.optString("navbar-image"))) {
          String url = info.optString("navbar-image", "");

          if (!url.equals(navBarImageUrl) && getActivity() != null) {
            ActionBar bar = ((HomeActivity) getActivity()).getSupportActionBar();
            View v = bar != null ? bar.getCustomView() : null;
            if (v != null) {
              ImageView img = (ImageView) v.findViewById(R.id.navBarImage);
              if (img != null) {
                ImageLoader.load(img, url);
              }

              navBarImageUrl = url;
            }
          }
        }
      }

    } catch (JSONException ex) {
      // A malformed body is logged and the navbar image is left unchanged.
      AppLogger.getInstance().logError("Failed to parse JSON: " + ex.getMessage() );
    }
  }

  /**
   * Sets the chosen place as the pickup and remembers it as pinnedPlace, then moves the map to it,
   * so the following onTransformEnded snaps to and keeps that place.
   */
  @Override
  public void onPlaceSelected(GoCatchPlace location) {
    if (location != null) {
      TripContext.getInstance().setPickup(location);
      pinnedPlace = location;
      if (delegate != null) {
        delegate.onLocationUpdated(location.getLocation().getLat(), location.getLocation().getLng(), 17);
      }
    }
  }

  private void disableInputs() {
    confirmPickupButton.setClickable(false);
    destinationAddressView.setClickable(false);
    pickupAddressView.setClickable(false);
    // The button text is blanked while the loading doughnut shows in its place.
    confirmPickupButton.setText("");
    vehicleSelector.disableCheckListener();
  }

  private void enableInputs() {
    confirmPickupButton.setClickable(true);
    destinationAddressView.setClickable(true);
    pickupAddressView.setClickable(true);
    // Restores the label that fits the current mode.
    confirmPickupButton.setText(hailAndPayActive ? "Send Hail & Pay Request" : "Next");
    vehicleSelector.enableCheckListener();
  }

  private void beginTransition() {
  }

  private void showLoading() {
    circleIndicator.setVisibility(View.VISIBLE);
    indicatorAnimator.start();
  }

  private void hideLoading() {
    circleIndicator.setVisibility(View.GONE);
    indicatorAnimator.cancel();
  }

  @Override
  public void onRequestFailed(ApiClient.RequestType type, String errorMessage) {
    enableInputs();
    hideLoading();
    // Every failure restores the inputs, but a message is shown only for a failed payment-method
    // fetch.
    if (ApiClient.RequestType.getUserPaymentMethods.equals(type)) {
      MessageDialogFragment.replaceInstance().showTitledMessage(
          getFragmentManager(), 0, 0, "Request failed", "Sorry, there was a problem with your request. Please try again later.", getString(R.string.OK));
    }
  }

  @Override
  public void onPaymentMethodsChanged() {
    // Ignored until a quote has produced an estimate, so unrelated method changes do not open the
    // booking dialog.
    if (fareEstimate != null) {
      PaymentMethodManager.getInstance().onMethodAdded(this);
      showBookingDialog(fareEstimate, hasNearbyVehicles);
      hideLoading();
      enableInputs();
    }
  }

  @Override
  public void onError(String errorMessage) {
    enableInputs();
    hideLoading();
    super.showErrorDialog(errorMessage);
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Back is consumed only to leave hail-and-pay mode; otherwise it is passed on.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (hailAndPayActive) {
        hailAndPayActive = false;
        resetToDefaultLayout();
        return true;
      }
    }
    return false;
  }

  /**
   * Cancels both the pending and the in-flight geocode, so a stale point cannot overwrite the
   * pickup while the map moves.
   */
  @Override
  public void onTransformStarted() {
    if (handler != null) {
      handler.removeCallbacks(reverseGeocodeTask);
    }
    if (pickupGeocoder != null) {
      pickupGeocoder.cancel();
    }
  }

  /*
  * Triggered when a map drag or animation ends
  * */
  @Override
  public void onTransformEnded() {
    // Records the resting point, then decides among snapping to a pinned place, offering an
    // airport pickup, skipping once, or geocoding after 500 ms.
    if (!isAdded() || delegate == null) {
      return;
    }

    GoCatchLatLng location = delegate.locate(getPinX(), getPinBottom());
    TripContext.getInstance().setLocation(location);

    // The first end within a pinned place's radius moves the map onto it and sets
    // pinnedAddressApplied; that move's own end then clears the flag and stops, which avoids an
    // endless snap loop. Moving outside the radius forgets the pinned place.
    if (pinnedPlace != null) {
      // we had previously pinned a place
      if (SuggestedPlaces.getInstance().isWithinDistance(location, pinnedPlace.getLocation(), SuggestedPlaces.getInstance().getSearchRadius(pinnedPlace))) {
        if (pinnedAddressApplied) {
          pinnedAddressApplied = false;
          return;
        }
        // still close to the pinned place, so snap to it
        pickupAddressView.setText(pinnedPlace.addressFull());
        delegate.onLocationUpdated(pinnedPlace.getLocation().getLat(), pinnedPlace.getLocation().getLng(), 17);
        pinnedAddressApplied = true;
        return;
      } else {
        // we moved away
        pinnedPlace = null;
        pinnedAddressApplied = false;
      }
    } else if (hasNearbyPlace(location)) {
      // this location is interesting
      showPickupConfirmDialog(location);
      return;
    }

    if (!shouldReverseGeocode) {
      shouldReverseGeocode = true;
      return;
    }
    // finally we can forward the request to geocode the new location
    handler.postDelayed(reverseGeocodeTask, 500);
  }

  @Override
  public void showPlace(GoCatchPlace place) {
    // A null result leaves the pickup and its label unchanged.
    if (place == null) {
      return;
    }

    TripContext.getInstance().setPickup(place);
    pickupAddressView.setText(place.addressFull());
  }

  // location pressed
  @Override
  public void onPanelAction() {
    // Centres on the tracked fix at zoom 17, and does nothing without a fix or a host.
    if (LocationTracker.getInstance().getLocation() != null && delegate != null) {
      delegate.onLocationChanged(LocationTracker.getInstance().getLocation().getLatitude(), LocationTracker.getInstance().getLocation().getLongitude(), 17);
    }
  }

  @Override
  public void showErrorDialog(String errorMessage) {
    super.showErrorDialog(errorMessage);
    if (messagePanel != null) {
      messagePanel.refreshAllMessages();
    }
  }

  /**
   * Applies the current padding, centres on the start point at zoom 17 and looks up the end point
   * as the destination.
   */
  @Override
  public void onBoundsChanged(GoCatchLatLng start, GoCatchLatLng end) {
    if (delegate != null) {
      delegate.setPadding(getMapPadding());
      delegate.onLocationChanged(start.getLat(), start.getLng(), 17);
      destinationPresenter.search(end);
    }
  }

  /*
  * move the map to the stored start location and geocode the stored end location
  * */
  @Override
  public void reset() {
    if (delegate != null) {

      GoCatchLatLng start = Settings.getInstance().consumeStartLocation();
      GoCatchLatLng end = Settings.getInstance().consumeEndLocation();

      if (start != null && end != null) {
        delegate.onLocationChanged(start.getLat(), start.getLng(), 17);
        destinationPresenter.search(end);
      }
    }
  }
}
