/*
 * Shows the passenger screen while an accepted driver is on the way to the pickup: driver details,
 * ETA, accreditation text, and map markers and a route drawn through the host's
 * JobAcceptedDelegate. The root view is inflated and filled once, from TripContext's driver JSON,
 * by onCreateView and showInAppMessage. While resumed, two self-rescheduling runnables run: one
 * re-zooms the map around pickup and driver every 3 seconds, and the other, when the remote-config
 * flag showPolyline is set, requests a driver-to-pickup route at the configured interval. onPause
 * cancels both runnables. Finished routes come back through onRouteReady, which swaps the drawn
 * route and moves the pickup marker to the route's end point. Tapping the driver panel opens a
 * menu to call, text or cancel; cancelling picks a reason in a bottom sheet and posts an
 * abandonJob event.
 */
package com.pelverio.goCatch.intrip.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.PelveRio;
import com.pelverio.goCatch.OptionsAdapter;
import com.pelverio.goCatch.PinIconCache;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.intrip.ui.upgrade.UpgradeDialogFragment;
import com.pelverio.goCatch.maps.BoundingBoxBuilder;
import com.pelverio.goCatch.maps.MapMarkerWrapper;
import com.pelverio.goCatch.maps.MarkerFactory;
import com.pelverio.goCatch.maps.MarkerOptions;
import com.pelverio.goCatch.maps.MarkerRemover;
import com.pelverio.goCatch.maps.PaddingListener;
import com.pelverio.goCatch.maps.ReadyChecker;
import com.pelverio.goCatch.maps.RouteOverlay;
import com.pelverio.goCatch.maps.overlay.RouteRenderer;
import com.pelverio.goCatch.maps.VisibilityListener;
import com.pelverio.goCatch.maps.ZoomCallback;
import com.pelverio.goCatch.routing.RouteCalculator;
import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.segmented.OptionsBottomSheet;
import com.pelverio.goCatch.segmented.SegmentedViewUtils;
import com.pelverio.goCatch.services.JobEventHandler;
import com.pelverio.goCatch.services.RemoteConfigManager;
import com.pelverio.goCatch.ui.ActionBarFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener interfaces cover taps on the driver panels and abandon buttons, popup menu items,
 * ApiClient replies (only note saves are handled), finished route calculations and bottom-sheet
 * picks.
 */
public class ApproachFragment extends ActionBarFragment implements View.OnClickListener,
        PopupMenu.OnMenuItemClickListener, ApiClient.ResponseListener, RouteCalculator.RouteListener, OptionsBottomSheet.OptionSelectedListener {

    private PopupMenu actionMenu;
    private TextView carDescriptionText;
    private TextView driverNameText;
    private TextView etaText;
    private TextView satisfactionText;
    private TextView numberPlateText;
    private RouteOverlay routeLine;
    private BoundingBoxBuilder polyline;
    /**
     * Driver JSON from TripContext, refreshed by showInAppMessage and the car getters; callDriver,
     * messageDriver and the text setters read it directly, so they rely on showInAppMessage having
     * run with a driver present.
     */
    private JSONObject jobDetails;

    private View rootView;
    private JobAcceptedDelegate delegate;
    private TextView vehicleClassText;
    /**
     * The three abandon arrays are parallel: the same index gives a label, a view id and the code
     * sent to the server.
     */
    final private int[] abandonReasonLabels = {
            R.string.passenger_abandon_unrequired,
            R.string.passenger_abandon_far_away,
            R.string.passenger_abandon_cant_contact,
            R.string.other
    };

    final private int[] abandonReasonIds = {
            R.id.passenger_abandon_unrequired,
            R.id.passenger_abandon_far_away,
            R.id.passenger_abandon_cant_contact,
            R.id.other,

    };

    /**
     * onOptionSelected indexes this with the bottom-sheet position, so its order must match
     * abandonReasons built in onCreate; for example, position 1, "Driver too far away", sends
     * "FAR_AWAY".
     */
    final private String[] abandonReasonCodes = {
            "UNREQUIRED",
            "FAR_AWAY",
            "CANT_CONTACT",
            "OTHER"
    };
    private ConstraintLayout accreditationPanel;
    private ConstraintLayout driverNamePlatePanel;
    private ConstraintLayout etaPanel;
    private TextView accreditationLabel;
    private Animation slideUpAnimation;
    /**
     * Built at most once in showInAppMessage; once non-null it also adds the accreditation panel's
     * height to the map padding.
     */
    private String accreditationMessage;
    private String tripId;
    private String tripNotes;
    /**
     * Copied into tripNotes and saved in Settings only when a putNoteField request succeeds.
     */
    private String pendingNotes;
    private ApiClient apiClient;
    private UpgradeDialogFragment routeDialog;
    private CircleImageView driverCarImage;
    private MapMarkerWrapper pickupMarker;
    private MapMarkerWrapper driverMarker;
    private MapMarkerWrapper passengerMarker;
    private List<OptionsAdapter.Option> abandonReasons;
    /**
     * Reused for every route request; cleared and refilled with exactly two points, the driver
     * first and the pickup second.
     */
    private List<GoCatchLatLng> routePoints;
    boolean showPolyline;
    private RouteCalculator polylineRequester;
    /**
     * Milliseconds between route requests, read from remote config in onCreate.
     */
    long polylineRequestInterval;
    private boolean mapLoaded = false;

    Handler refreshHandler = new Handler();

    /**
     * Reschedules itself after each request, so routes are requested every polylineRequestInterval
     * ms until onPause removes the callback.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            requestPolyline();
            pollHandler.postDelayed(pollRunnable, polylineRequestInterval);
        }
    };
    private Handler pollHandler;
    /**
     * Re-zooms the map every 3000 ms by rescheduling itself; onResume starts it and onPause stops
     * it.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateRouteOverlay();
            refreshHandler.postDelayed(refreshRunnable, 3000L);
        }
    };

    /**
     * Fails at attach time unless the host activity provides the map operations in
     * JobAcceptedDelegate, so later code only has to handle the delegate being cleared in
     * onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof JobAcceptedDelegate) {
            delegate = (JobAcceptedDelegate) context;
        } else {
            throw new ClassCastException("Context needs to be of type JobAcceptedDelegate to work");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPolyline = RemoteConfigManager.getInstance().getRemoteConfig().getBoolean("showPolyline");
        routePoints = new ArrayList<>();
        polylineRequestInterval = RemoteConfigManager.getInstance().getRemoteConfig().getLong("polylineRequestInterval");
        abandonReasons = new ArrayList<>();
        // These labels are shown in this order in the cancel sheet, and that order must line up
        // with abandonReasonCodes.
        abandonReasons.add(new OptionsAdapter.Option("No longer need a vehicle"));
        abandonReasons.add(new OptionsAdapter.Option("Driver too far away"));
        abandonReasons.add(new OptionsAdapter.Option("Unable to contact driver"));
        abandonReasons.add(new OptionsAdapter.Option("Other"));
        AppUtils.playMedia("quiet_job_alert");
        // Created here, before the first onResume, which posts pollRunnable to it.
        pollHandler = new Handler();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The root view is kept in a field, so inflation, view lookups and the first fill run only
        // once; later calls only re-show the position indicator and detach the view from its old
        // parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.approach_fragment, container, false);

            TripContext context = TripContext.getInstance();
            apiClient = new ApiClient();
            apiClient.addListener(this);
            tripId = context.getTripId();
            tripNotes = Settings.getInstance().getTripNotes(tripId);
            ApiClient.VehicleClass driverVehicleClass = TripContext.getInstance().getDriverVehicleClass();
            ApiClient.VehicleClass vehicleType = TripContext.getInstance().getVehicleType();
            numberPlateText = rootView.findViewById(R.id.driver_number_plate);
            accreditationPanel = rootView.findViewById(R.id.accreditation_panel);
            satisfactionText = rootView.findViewById(R.id.satisfaction_text);
            carDescriptionText = rootView.findViewById(R.id.driver_car_description);
            vehicleClassText = rootView.findViewById(R.id.driver_vehicle_class);
            accreditationLabel = rootView.findViewById(R.id.accreditation_label);
            driverNameText = rootView.findViewById(R.id.driver_name);
            etaText = rootView.findViewById(R.id.eta_text);
            driverCarImage = rootView.findViewById(R.id.driver_car_image);
            driverNamePlatePanel = rootView.findViewById(R.id.driver_name_plate_panel);
            driverNamePlatePanel.setOnClickListener(this);
            driverCarImage.setOnClickListener(this);
            etaPanel = rootView.findViewById(R.id.eta_panel);
            slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_relative_self);
            slideUpAnimation.setDuration(370);
            slideUpAnimation.setFillAfter(true);
            // Must come after the findViewById calls above, because it writes into those text
            // views.
            showInAppMessage();
            // The trip's requested vehicle type is passed as the old class and the driver's class
            // as the new one, so the upgrade dialog appears only when the driver's class ranks
            // higher.
            String routeLabel = buildRouteLabel(vehicleType, driverVehicleClass);
            if(routeLabel != null) {
                showRouteDialog(routeLabel,driverVehicleClass);
            }
        }

        if(delegate != null) {
            delegate.setPositionIndicatorVisible(true);
        }

        // A retained view may still belong to the previous container; Android throws
        // IllegalStateException if a view that already has a parent is added again.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    /**
     * Does nothing until the map reports ready, and sends a request only when both the driver's
     * JSON location and the pickup are known; the result arrives later in onRouteReady.
     */
    private void requestPolyline() {
        if(delegate != null) {
            if(!delegate.isReady()) {
                return;
            }

            if (polylineRequester== null) {
                polylineRequester = new RouteCalculator();
                polylineRequester.setListener(this);
            }
            JSONObject location = jobDetails != null ? jobDetails.optJSONObject("location") : null;
            GoCatchLatLng driverLatLng = location != null ? AppUtils.latLngFromJson(location) : null;
            if(driverLatLng != null && TripContext.getInstance().getPickup() != null) {
                routePoints.clear();
                routePoints.add(driverLatLng);
                routePoints.add(TripContext.getInstance().getPickup().getLocation());
                polylineRequester.calculateRoute(routePoints);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if(rootView != null) {
            // Posted so that panel heights are measured before computing the padding
            view.post(new Runnable() {
                @Override
                public void run() {
                    if(delegate != null) {
                        delegate.setPadding(getMapPadding());
                    }
                    updateRouteOverlay();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the listener that onPause clears, so route results are delivered again.
        if(polylineRequester != null) {
            polylineRequester.setListener(this);
        }
        super.applyMapPadding();

        // The first re-zoom runs 3 s after resume, while the route poll is posted with no delay so
        // a route is requested at once.
        if (refreshHandler != null)
            refreshHandler.postDelayed(refreshRunnable, 3000L);
        if (pollHandler != null && showPolyline){
            pollHandler.post(pollRunnable);
        }
    }

    /**
     * Removing both callbacks here stops the self-rescheduling loops from running while the
     * fragment is not visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (refreshHandler != null && refreshRunnable != null){
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        if (pollHandler != null && pollRunnable != null){
            pollHandler.removeCallbacks(pollRunnable);
        }
        if(polylineRequester != null) {
            polylineRequester.clearListener();
        }
    }

    /**
     * A fresh builder each time keeps old driver positions out of the bounds; nothing happens
     * until both the pickup and the driver location are known, and a drawn route's bounds are
     * merged in so the zoom covers the whole line.
     */
    private void updateRouteOverlay() {
        JSONObject location = jobDetails != null ? jobDetails.optJSONObject("location") : null;
        Location driverLocation = location != null ? AppUtils.locationFromJson(location) : null;
        polyline = new BoundingBoxBuilder();
        if(TripContext.getInstance().getPickup() != null && driverLocation != null) {
            polyline.extendBounds(TripContext.getInstance().getPickup().getLocation().getLat(), TripContext.getInstance().getPickup().getLocation().getLng(), AppUtils.dpToPx(1), AppUtils.dpToPx(1))
                    .extendBounds(driverLocation.getLatitude(),driverLocation.getLongitude(),AppUtils.dpToPx(1),AppUtils.dpToPx(1));
            if(routeLine != null) {
                polyline.mergeWith(routeLine.getBounds());
            }
            if(delegate != null) {
                delegate.zoomTo(polyline,getMapPadding());
            }
        }
    }

    /**
     * The dialog is created once and reused; it is shown only while a fragment manager is
     * available.
     */
    private void showRouteDialog(String routeLabel, ApiClient.VehicleClass newVehicleClass) {
        if(routeDialog == null) {
            routeDialog = UpgradeDialogFragment.newInstance(routeLabel,newVehicleClass);
        }
        if(getFragmentManager() != null) {
            routeDialog.show(getFragmentManager(),null);
        }
    }

    /**
     * Returns a label only when both classes are known and the new priority is strictly higher;
     * for example, old priority 1 and new priority 2 give "From <old> to <new>", while equal
     * priorities give null.
     */
    private String buildRouteLabel(ApiClient.VehicleClass oldVehicleClass, ApiClient.VehicleClass newVehicleClass) {
        if(oldVehicleClass != null && newVehicleClass != null) {
            if(newVehicleClass.getPriority() > oldVehicleClass.getPriority()) {
                return String.format(Locale.ENGLISH, "From %s to %s", oldVehicleClass.getDisplayName(), newVehicleClass.getDisplayName());
            }
            return null;
        }
        return null;
    }

    private void dismissRouteDialog() {
        routeDialog.dismiss();
    }

    /**
     * Removes the drawn route, stops ApiClient callbacks and cancels the refresh loop; the route
     * poll is already cancelled in onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearRouteLine();
        apiClient.removeListener(this);
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        if(getActivity() != null) {
            PelveRio.refWatcherFor(getActivity()).watch(this);
        }
    }

    /**
     * Clearing the delegate makes the null checks in later callbacks skip all map work.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        delegate = null;
    }

    /**
     * The four abandon ids share one branch that sends the view's tag as the reason; that tag has
     * to be a String or the cast fails.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.passenger_abandon_cant_contact:
            case R.id.other:
            case R.id.passenger_abandon_far_away:
            case R.id.passenger_abandon_unrequired:
                try {
                    JSONObject payload = new JSONObject();
                    payload.put("reason", (String) v.getTag());
                    JobEventHandler.handleEvent(JobEventHandler.JobEvent.abandonJob, payload);
                } catch (JSONException ignored) {

                }
                break;
            case R.id.driver_car_image:
            case R.id.driver_name_plate_panel:
                showActionMenu(v);
                break;
            case R.id.done_viewing_upgrade_information:
                dismissRouteDialog();
                break;
        }
    }

    /**
     * Returns true for every item, so the menu treats each click as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.passenger_call_driver_action:
                callDriver();
                break;
            case R.id.passenger_sms_driver_action:
                messageDriver();
                break;
            case R.id.passenger_cancel_job_action:
                showCancelReasons();
                break;
        }

        return true;
    }

    /**
     * optString returns "" for a missing key, so a missing number shows the no-mobile toast;
     * otherwise an smsto: intent opens a messaging app with an empty body.
     */
    private void messageDriver() {
        String number = jobDetails.optString("mobile-number").trim();
        if (!TextUtils.isEmpty(number)) {
            String uri = "smsto:" + number;
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
            intent.putExtra("sms_body", "");
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_mobile), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The menu is created once and stays anchored to the first view tapped; later taps on either
     * panel reuse it.
     */
    public void showActionMenu(View anchor) {
        if (actionMenu == null) {
            actionMenu = new PopupMenu(getActivity(), anchor);
            actionMenu.inflate(R.menu.approach_fragment_passenger_actions);
            actionMenu.setOnMenuItemClickListener(this);
        }
        actionMenu.show();
    }

    /**
     * Sends the code at the chosen position; positions beyond the four codes would throw.
     */
    @Override
    public void onOptionSelected(View sender, int position) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("reason", abandonReasonCodes[position]);
            JobEventHandler.handleEvent(JobEventHandler.JobEvent.abandonJob, payload);
        } catch (JSONException ignored) {

        }

    }

    /**
     * The markers are removed and nulled so showInAppMessage or updatePickupMarker creates new
     * ones when the view comes back.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(delegate != null) {
            if(pickupMarker != null) {
                delegate.removeMarker(pickupMarker);
                pickupMarker = null;
            }
            if(driverMarker != null) {
                delegate.removeMarker(driverMarker);
                driverMarker = null;
            }
            if(passengerMarker != null) {
                delegate.removeMarker(passengerMarker);
                passengerMarker = null;
            }
            delegate.setPositionIndicatorVisible(false);
        }
        clearRouteLine();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
     */
    void callDriver() {
        String number = jobDetails.optString("mobile-number").trim();
        if (!TextUtils.isEmpty(number)) {
            String uri = "tel:" + number;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_mobile), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected ActionBarMode getActionBarMode() {
        return ActionBarMode.HideActionBarWithoutAnimate;
    }

    /**
     * Claims only the ACCEPTED status for this screen.
     */
    @Override
    public boolean handleEvent(JobStatus status) {
        return JobStatus.ACCEPTED.equals(status);
    }

    @Override
    public void showInAppMessage() {
        super.showInAppMessage();
        TripContext tripContext = TripContext.getInstance();
        GoCatchPlace pickup = tripContext.getPickup();
        // Refreshes jobDetails from TripContext; every step below reads it.
        jobDetails = tripContext.getDriver();
        JSONObject location = jobDetails != null ? jobDetails.optJSONObject("location") : null;
        if (location != null && delegate != null) {
            // The first call creates the driver marker at the job's lat/lng and later calls move
            // it; optDouble gives NaN if either key is absent.
            if(driverMarker == null) {
                MarkerOptions driverMarkerOptions = new MarkerOptions();
                // The driver pin icon follows the passenger's selected vehicle type.
                PinIconCache.PinType pinType = PinIconCache.getPinType(TripContext.getInstance().getSelectedVehicleType(), false);
                driverMarkerOptions.setIconResource(PinIconCache.getInstance().getPinResource(pinType));
                driverMarkerOptions.setCoordinate(location.optDouble("lat"), location.optDouble("lng"));
                driverMarker = delegate.addMarker(driverMarkerOptions);
            } else {
                driverMarker.setCoordinate(location.optDouble("lat"), location.optDouble("lng"));
            }
        }
        // With showPolyline on, the pickup marker is placed by updatePickupMarker at the route's
        // end point instead.
        if (pickup != null && delegate != null && !showPolyline) {
            GoCatchLatLng pickupLocation = pickup.getLocation();
            if (pickupMarker == null) {
                MarkerOptions pickupMarkerOptions = new MarkerOptions();
                pickupMarkerOptions.setIconResource(R.drawable.pin_accepted);
                pickupMarkerOptions.setAnchor(AppUtils.dpToPx(20), AppUtils.dpToPx(47));
                pickupMarkerOptions.setCoordinate(pickupLocation.getLat(), pickupLocation.getLng());
                pickupMarkerOptions.setZIndex(5);
                pickupMarker = delegate.addMarker(pickupMarkerOptions);
            } else {
                pickupMarker.setCoordinate(pickupLocation.getLat(), pickupLocation.getLng());
            }
        }

        driverNameText.setText(jobDetails.optString("driver-name"));
        // isNull is true for both a missing key and JSON null, so either case clears the plate;
        // otherwise the plate is upper-cased.
        numberPlateText.setText(jobDetails.isNull("taxi-number") ? "" : jobDetails.optString("taxi-number").toUpperCase());
        SegmentedViewUtils.loadProfileImage(driverCarImage, jobDetails.optString("profile-url", null));

        if (satisfactionText != null) {
            if (!jobDetails.isNull("satisfaction-rate")) {
                satisfactionText.setVisibility(View.VISIBLE);
                // A rate of 97 shows as "97%"; a missing rate hides the view.
                satisfactionText.setText(String.format(Locale.ENGLISH, "%d%%", jobDetails.optInt("satisfaction-rate")));
            } else {
                satisfactionText.setVisibility(View.GONE);
            }
        }
        carDescriptionText.setText(getCarDescription());

        if(!TextUtils.isEmpty(getDriverType())) {
            vehicleClassText.setText(getString(R.string.driver_type,getDriverType()));
        }

        // Built only while no message exists and the trip has an authority number; with driver
        // name "Sam" and number 123, it reads "Sam's Accreditation Number is 123".
        if (TextUtils.isEmpty(accreditationMessage) && !TextUtils.isEmpty(tripContext.getAuthorityNumber())) {
            accreditationMessage = jobDetails.isNull("driver-name") ?
                    String.format(Locale.ENGLISH, "The driver's Accreditation Number is %s", tripContext.getAuthorityNumber()) :
                    String.format(Locale.ENGLISH, "%s's Accreditation Number is %s", jobDetails.optString("driver-name"), tripContext.getAuthorityNumber());
            accreditationLabel.setText(accreditationMessage);
            accreditationPanel.setAnimation(slideUpAnimation);
            accreditationPanel.animate();
        }

        // remaining-drive-time is in seconds and divided by 60 with integer division: 59 s gives 0
        // minutes and the under-one-minute text, and 150 s gives 2 minutes. A negative value
        // leaves the text unchanged, and a missing key shows the under-one-minute text.
        if(tripContext.getContextJson().has("remaining-drive-time")) {
            int remainingDriveSeconds = tripContext.getContextJson().optInt("remaining-drive-time", -1);
            if (remainingDriveSeconds >= 0) {
                int minutes = remainingDriveSeconds /60;
                if(minutes == 0) {
                    etaText.setText(getString(R.string.driver_estimated_eta_less_than_one_minute));
                } else if(minutes < 1) {
                    etaText.setText(getString(R.string.driver_approaching));
                } else {
                    etaText.setText(getString(R.string.driver_estimated_eta, minutes));
                }
            }
        } else {
            etaText.setText(getString(R.string.driver_estimated_eta_less_than_one_minute));
        }
    }

    @Override
    public int[] getMapPadding() {
        // Four values: 10 dp, the ETA panel offset, 10 dp and the driver-panel offset; the offsets
        // depend on measured heights, which is why onViewCreated posts before using them.
        return new int[]{AppUtils.dpToPx(10),getEtaPanelOffset(),AppUtils.dpToPx(10),getAccreditationOffset()};
    }

    /**
     * Adds 8 + 10 + 45 = 63 dp to the ETA panel's height; before layout the height is 0, so only
     * 63 dp is used.
     */
    private int getEtaPanelOffset() {
        int offset = 0;
        offset += etaPanel != null ? etaPanel.getHeight() : 0;
        offset += AppUtils.dpToPx(8);
        offset += AppUtils.dpToPx(10);
        offset += AppUtils.dpToPx(45);
        return offset;
    }

    /**
     * Adds the name-plate panel's height plus 10 dp, the accreditation panel's height plus 22 dp
     * once a message exists, and 45 dp; for example, 80 px and 60 px panels at density 1 give
     * 80+10+60+22+45 = 217 px.
     */
    private int getAccreditationOffset() {
        int offset = 0;
        offset += driverNamePlatePanel != null ? driverNamePlatePanel.getHeight() + AppUtils.dpToPx(10) : 0;
        offset += accreditationMessage != null ? accreditationPanel.getHeight() + AppUtils.dpToPx(22) : 0;
        offset += AppUtils.dpToPx(45);
        return offset;
    }

    /**
     * For other vehicle types only the model (or the network name) is shown; otherwise colour,
     * make and model are joined with spaces and trimmed, so "", "Toyota", "Camry" gives "Toyota
     * Camry".
     */
    private String getCarDescription() {
        if (ApiClient.VehicleClass.isNotGoCar(TripContext.getInstance().getSelectedVehicleType())) {
            return getModelName();
        } else {
            return TextUtils.join(" ", new String[]{getColour(), getMake(), getModelName()}).trim();
        }
    }

    private String getDriverType() {
        ApiClient.VehicleClass vehicleClass = TripContext.getInstance().getVehicleType();
        return vehicleClass != null ? vehicleClass.getDisplayName() : null;
    }

    /**
     * Each car getter re-reads the driver JSON into jobDetails before reading its field.
     */
    private String getMake() {
        jobDetails = TripContext.getInstance().getDriver();
        return jobDetails.isNull("make") ? "" : jobDetails.optString("make");
    }

    private String getModelName() {
        jobDetails = TripContext.getInstance().getDriver();
        // Uses the model when it is present and non-empty, otherwise the taxi network, otherwise
        // "".
        return jobDetails.isNull("model") || TextUtils.isEmpty(jobDetails.optString("model", "")) ? jobDetails.isNull("taxi-network") ? "" : jobDetails.optString("taxi-network") : jobDetails.optString("model");
    }

    private String getColour() {
        jobDetails = TripContext.getInstance().getDriver();
        return jobDetails.isNull("colour") ? "" : jobDetails.optString("colour");
    }

    @Override
    protected String getScreenName() {
        return "Approach";
    }

    @Override
    public void setProgressVisible(boolean visible) {

    }

    /**
     * The chosen position comes back through onOptionSelected, which sends the matching abandon
     * code.
     */
    public void showCancelReasons() {
        OptionsBottomSheet sheet = new OptionsBottomSheet();
        sheet.setTitle("Select reason:");
        sheet.setOptions(abandonReasons);
        sheet.setListener(this);
        if (getFragmentManager() != null) {
            sheet.show(getFragmentManager(), null);
        }
    }

    /**
     * Only note saves are handled: the pending text becomes the current note and is stored under
     * this trip's id.
     */
    @Override
    public void onSuccess(ApiClient.RequestType requestType, JSONObject response) {
        switch (requestType) {
            case putNoteField:
                tripNotes = pendingNotes;
                Settings.getInstance().setTripNotes(tripId, tripNotes);
                break;
        }
    }

    /**
     * Only a failed note save is reported, with a toast; other failures are ignored.
     */
    @Override
    public void onError(ApiClient.ErrorCode error, String errorMessage, ApiClient.RequestType requestType) {
        switch (requestType) {
            case putNoteField:
                Toast.makeText(getActivity(), R.string.trip_note_save_failed, Toast.LENGTH_LONG).show();
                break;
        }

    }

    /**
     * Bundles the map operations this screen needs from its host: zoom, ready check, markers,
     * padding, routes and the position indicator.
     */
    public interface JobAcceptedDelegate extends ZoomCallback, ReadyChecker, MarkerFactory, PaddingListener, MarkerRemover, RouteRenderer, VisibilityListener {  }

    /**
     * Draws the new route first, then moves the pickup marker to where the route ends.
     */
    @Override
    public void onRouteReady(RouteOverlay routeOverlay) {
        updateRoute(routeOverlay);
        updatePickupMarker(routeOverlay);
    }

    /**
     * Removes the drawn route from the map; called from both onDestroyView and onDestroy.
     */
    private void clearRouteLine() {
        if(routeLine != null) {
            delegate.removeRoute(routeLine);
        }
    }

    /**
     * The pickup marker uses the route's end point rather than the stored pickup location,
     * creating the marker on first use and moving it afterwards.
     */
    private void updatePickupMarker(RouteOverlay routeOverlay) {
        if(delegate != null) {
            GoCatchLatLng nearestPickup = routeOverlay.getEndPoint();
            if (pickupMarker == null) {
                MarkerOptions pickupMarkerOptions = new MarkerOptions();
                pickupMarkerOptions.setIconResource(R.drawable.pin_accepted);
                pickupMarkerOptions.setAnchor(AppUtils.dpToPx(20), AppUtils.dpToPx(47));
                pickupMarkerOptions.setCoordinate(nearestPickup.getLat(), nearestPickup.getLng());
                pickupMarkerOptions.setZIndex(5);
                pickupMarker = delegate.addMarker(pickupMarkerOptions);
            } else {
                pickupMarker.setCoordinate(nearestPickup.getLat(), nearestPickup.getLng());
            }
        }
    }

    /**
     * The colour is set before the overlay is added, so the route is drawn in navy from the start.
     */
    private void updateRoute(RouteOverlay routeOverlay) {
        if(delegate != null) {
            applyRouteColor(routeOverlay);
            replaceRouteLine(routeOverlay);
        }
    }

    /**
     * After this runs, routeLine holds the newest overlay, which updateRouteOverlay merges into
     * the zoom bounds and clearRouteLine removes.
     */
    private void replaceRouteLine(RouteOverlay routeOverlay) {
        if(routeLine == null) {
            routeLine = routeOverlay;
            delegate.addRoute(routeLine);
        }
        delegate.removeRoute(routeLine);
        routeLine = routeOverlay;
        delegate.addRoute(routeLine);
    }

    /**
     * Skipped when the fragment has no context, in which case the overlay keeps its own colour.
     */
    private void applyRouteColor(RouteOverlay routeOverlay) {
        if(getContext() != null) {
            routeOverlay.setColor(ContextCompat.getColor(getContext(), R.color.navy_color));
        }
    }
}
