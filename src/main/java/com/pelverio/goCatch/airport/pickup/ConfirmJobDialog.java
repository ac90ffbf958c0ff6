/*
 * Shows the confirmation step before a ride is requested. It fills in the selected vehicle type,
 * pickup and destination, fare estimate, payment method and driver notes from the shared
 * TripContext and PaymentMethodManager singletons, and lets the user edit them through
 * sub-dialogs. Pressing the request button runs a chain of checks. Then it either asks a wallet
 * client to confirm payment (for Samsung Pay the returned reference reaches createJob through
 * onPaymentReference), or resolves the device location through PlacePresenter and posts the job
 * with the saved payment method's id. The estimate and posting flag arrive only through
 * newInstance's arguments, and the views must be bound in onViewCreated before any update method
 * runs.
 */
package com.pelverio.goCatch.airport.pickup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelverio.goCatch.MessageDialogFragment;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.FareEstimate;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.data.PaymentMethod.PaymentType;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.ui.dialog.fragment.OneButtonDialogFragment;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.payment.PaymentMethodManager;
import com.pelverio.goCatch.paymentmethods.dialog.PaymentMethodDialog;
import com.pelverio.goCatch.presenter.PlacePresenter;
import com.pelverio.goCatch.search.ui.ResolveLocationFragment;
import com.pelverio.goCatch.segmented.FareEstimatePanel;
import com.pelverio.goCatch.segmented.GenericDialog;
import com.pelverio.goCatch.segmented.ProgressWheel;
import com.pelverio.goCatch.segmented.SegmentedViewUtils;
import com.pelverio.goCatch.services.EventLogger;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.services.JobEventHandler;
import com.pelverio.goCatch.services.LocationTracker;
import com.pelverio.goCatch.util.ImageLoader;
import com.pelverio.goCatch.payment.PaymentItem;
import com.pelverio.goCatch.payment.googlepay.GooglePayClient;
import com.pelverio.goCatch.payment.googlepay.GooglePayListener;
import com.pelverio.goCatch.payment.samsungpay.SamsungPayClient;
import com.pelverio.goCatch.payment.samsungpay.SamsungPayListener;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every panel and the request button, and as the listener for place
 * lookups and both wallet clients, so all their results flow back into this one fragment.
 */
public class ConfirmJobDialog extends DialogFragment implements View.OnClickListener,
        TripContext.PlaceListener, PlacePresenter.PlaceView,
        GooglePayListener, SamsungPayListener {

    /**
     * Passed in through newInstance. estimatedFare drives the panel text, rawAmount the wallet
     * charge, rateCardId the saved-payment job request, and route the value handed to the host
     * activity.
     */
    private FareEstimate fareEstimate;
    /**
     * When false, bindViews greys out and disables the request button, so no job can be posted
     * from this dialog.
     */
    private boolean postEnabled;

    private View contentView;
    private ProgressWheel progressWheel;
    private ImageView dialogImage;

    private TextView titleText;
    private EditText pickupAddress;
    private EditText destinationAddress;
    private FareEstimatePanel fareEstimatePanel;

    private View paymentMethodPanel;
    private TextView paymentMethodText;
    private TextView paymentMethodSubtext;
    private View notesPanel;
    private TextView notesText;
    private TextView notesSubtext;
    private View incentivePanel;
    private TextView driverIncentiveValue;
    private View incentiveDividerTop;
    private View incentiveDividerBottom;

    private Button requestCarButton;

    private ProgressBar confirmProgress;

    /**
     * Resolves the device's coordinates to a place, and its answer comes back through showPlace,
     * which then posts the job. It is nulled in onDestroyView.
     */
    private PlacePresenter fareRequester;

    private GooglePayClient googlePayController;

    private SamsungPayClient samsungPayController;

    private long jobId;

    /**
     * Packs the estimate and flag into the arguments bundle so they survive the fragment being
     * recreated; onCreate reads them back under the same keys.
     */
    public static ConfirmJobDialog newInstance(FareEstimate fareEstimate, boolean postEnabled) {
        Bundle args = new Bundle();
        args.putParcelable("fare-estimate", fareEstimate);
        args.putBoolean("post-enabled", postEnabled);
        ConfirmJobDialog fragment = new ConfirmJobDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keys must match those written in newInstance; without arguments both fields keep their
        // defaults.
        if (getArguments() != null) {
            fareEstimate = getArguments().getParcelable("fare-estimate");
            postEnabled = getArguments().getBoolean("post-enabled");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog's content view is set, which
        // DialogFragment does after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.confirm_job_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The clients and the presenter are created before bindViews, because bindViews ends by
        // registering this fragment as the listener on both wallet clients.
        googlePayController = new GooglePayClient(getActivity());
        samsungPayController = new SamsungPayClient();
        fareRequester = new PlacePresenter();
        fareRequester.setView(this);
        samsungPayController = new SamsungPayClient(getActivity());
        // Initialises the shared event logger only if it is not already enabled.
        if (!EventLogger.getInstance().isEnabled()) {
            EventLogger.init(getActivity());
        }
        bindViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                final android.view.ViewGroup.LayoutParams lp = window.getAttributes();
                if (lp != null) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    window.setAttributes((WindowManager.LayoutParams) lp);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each helper is released and nulled here, so later code that guards these fields with
        // null checks skips them once the view is gone.
        if (fareRequester != null) {
            fareRequester.detach();
            fareRequester = null;
        }

        if (googlePayController != null) {
            googlePayController.release();
            googlePayController = null;
        }

        if (samsungPayController != null) {
            samsungPayController.release();
            samsungPayController = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up the views by id, then fills them from shared state. It must run after inflation and
     * after the wallet clients exist, since it ends by setting their listeners.
     */
    public void bindViews(View rootView) {
        contentView = rootView.findViewById(R.id.dialog_content);
        dialogImage = (ImageView) rootView.findViewById(R.id.dialog_image);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.dialog_progress);
        titleText = (TextView) rootView.findViewById(R.id.title_text);
        pickupAddress = (EditText) rootView.findViewById(R.id.pickup_address);
        destinationAddress = (EditText) rootView.findViewById(R.id.destination_address);
        fareEstimatePanel = (FareEstimatePanel) rootView.findViewById(R.id.fare_estimate_panel);
        paymentMethodPanel = rootView.findViewById(R.id.payment_method_panel);
        paymentMethodText = (TextView) rootView.findViewById(R.id.payment_method_text);
        paymentMethodSubtext = (TextView) rootView.findViewById(R.id.payment_method_subtext);
        notesPanel = rootView.findViewById(R.id.notes_panel);
        notesText = (TextView) rootView.findViewById(R.id.notes_text);
        notesSubtext = (TextView) rootView.findViewById(R.id.notes_subtext);
        incentivePanel = rootView.findViewById(R.id.incentive_panel);
        incentiveDividerTop = rootView.findViewById(R.id.driver_incentive_divider_top);
        incentiveDividerBottom = rootView.findViewById(R.id.driver_incentive_divider_bottom);
        driverIncentiveValue = (TextView) rootView.findViewById(R.id.driver_incentive_value);
        requestCarButton = (Button) rootView.findViewById(R.id.request_car_button);
        confirmProgress = (ProgressBar) rootView.findViewById(R.id.confirm_job_progress);

        tintProgressBar();

        fareEstimatePanel.setOnClickListener(this);

        // The label includes the vehicle type's display name only when posting is allowed;
        // otherwise the button becomes a disabled grey "No cars available".
        if (postEnabled) {
            requestCarButton.setText(getString(R.string.confirm_pickup_button, TripContext.getInstance().getSelectedVehicleType().getDisplayName()));
        } else {
            requestCarButton.setText("No cars available");
            requestCarButton.setBackgroundResource(R.drawable.grey_square_button);
            requestCarButton.setEnabled(false);
        }

        paymentMethodPanel.setOnClickListener(this);
        notesPanel.setOnClickListener(this);
        incentivePanel.setOnClickListener(this);
        requestCarButton.setOnClickListener(this);

        // Fills the title, addresses, payment row and incentive row from the current TripContext
        // and selected payment method.
        updateTitle();
        refreshAddresses();
        updatePaymentMethod();
        updateTipText();

        samsungPayController.setListener(this);
        googlePayController.setListener(this);
    }

    private void updateTitle() {
        titleText.setText(buildTitle());
        fareEstimatePanel.setEstimatedFareText(buildFareEstimateText());
    }

    private String buildTitle() {
        return String.format("%s Confirmation", TripContext.getInstance().getSelectedVehicleType().getDisplayName());
    }

    /**
     * When estimatedFare is null the panel shows an error string instead of a fare; otherwise the
     * value is formatted with Locale.ENGLISH.
     */
    private String buildFareEstimateText() {
        return fareEstimate.estimatedFare == null ? getString(R.string.confirmation_job_dialog_fare_estimation_error) :
                String.format(Locale.ENGLISH, "%s", fareEstimate.estimatedFare);
    }

    /**
     * The incentive row reads the trip's extra notes, which showIncentiveDialog fills with the
     * chosen amount, and shows None when they are null or empty.
     */
    private void updateTipText() {
        driverIncentiveValue.setText(TextUtils.isEmpty(TripContext.getInstance().getExtraNotes()) ?
                "None" : TripContext.getInstance().getExtraNotes());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Asks the host activity to open the location search panel, with a location type under
            // the "type" key. The host must be a HomeActivity or the cast fails.
            case R.id.destination_address:
                Bundle args = new Bundle();
                args.putSerializable("type", view.getId() == R.id.pickup_address ?
                    ResolveLocationFragment.LocationType.locationTypePickup :
                    ResolveLocationFragment.LocationType.locationTypeDestination);
                ((HomeActivity) getActivity()).showSlideUpFragment(args);
                break;
            // Hands the estimate's route to the host activity, which again must be a HomeActivity.
            case R.id.fare_estimate_panel:
                ((HomeActivity) getActivity()).addRoute(fareEstimate.route);
                break;
            case R.id.payment_method_panel:
                showPaymentDialog();
                break;
            case R.id.notes_panel:
                showNotesDialog();
                break;
            case R.id.incentive_panel:
                showIncentiveDialog();
                break;
            case R.id.request_car_button:
                // A blocked account sees a suspension message and nothing is sent.
                if(Settings.getInstance().isBlocked()){
                    MessageDialogFragment.replaceInstance().showTitledMessage(getActivity().getSupportFragmentManager(), 0, 0, getContext().getString(R.string.account_suspended), getContext().getString(R.string.call_support_for_more), getContext().getString(R.string.OK));
                    return;
                }

                // && binds tighter than ||, so this rejects a missing pickup, or a non-fixed-fare
                // class with no destination. A fixed-fare class with a pickup passes even when the
                // destination is null.
                if(TripContext.getInstance().getPickup() == null || !ApiClient.VehicleClass.isFixedFare(TripContext.getInstance().getSelectedVehicleType()) && TripContext.getInstance().getDestination() == null){
                    MessageDialogFragment.replaceInstance().showMessageWithPosition(getActivity().getSupportFragmentManager(), 0, 0, getContext().getString(R.string.no_pickup_specified), getContext().getString(R.string.okay));
                    return;
                }

                // Vehicle classes for which isGoCar is true must have a selected payment method.
                if(ApiClient.VehicleClass.isGoCar(TripContext.getInstance().getSelectedVehicleType()) && PaymentMethodManager.getInstance().getSelectedMethod() == null){
                    MessageDialogFragment.replaceInstance().showMessageWithPosition(getActivity().getSupportFragmentManager(), 0, 0, getContext().getString(R.string.job_post_failed_no_payment_method), getContext().getString(R.string.okay));
                    return;
                }

                // isPaymentMissing rejects both no method at all and cash when the vehicle class
                // needs a non-cash method.
                if(isPaymentMissing(PaymentMethodManager.getInstance().getSelectedMethod())){
                    MessageDialogFragment.replaceInstance().showMessageWithPosition(getActivity().getSupportFragmentManager(), 0, 0, getContext().getString(R.string.job_post_failed_no_payment_method), getContext().getString(R.string.okay));
                    return;
                }

                // A Google Pay method first checks readiness, and the flow resumes in
                // onGooglePayReady or onGooglePayNotReady. This click ends here with the spinner
                // showing.
                if (PaymentMethodManager.getInstance().getSelectedMethod() != null && PaymentType.GOOGLE_PAY
                        .equals(PaymentMethodManager.getInstance().getSelectedMethod().getType()) && googlePayController != null) {
                    showProgress();
                    googlePayController.checkReadyToPay();
                    return;
                }

                // Samsung Pay likewise checks status and resumes in onSamsungPayReady; the branch
                // returns whether or not the client is still present.
                if (PaymentMethodManager.getInstance().getSelectedMethod() != null && PaymentType.SAMSUNG_PAY
                        .equals(PaymentMethodManager.getInstance().getSelectedMethod().getType())) {
                    if (samsungPayController != null) {
                        showProgress();
                        samsungPayController.checkSamsungPayStatus();
                    }
                    return;
                }
                // Any other payment type posts through requestJob with the saved method's id.
                requestJob();
                break;
        }
    }

    /**
     * Posts a job paid with a one-off wallet token: the payment object carries the type name and
     * token instead of a saved id. Origin is copied from the pickup first because the request
     * reads it back from TripContext.
     */
    public void createJob(PaymentType paymentMethod, String token) {
        showProgress();
        try {
            TripContext.getInstance().setOrigin(TripContext.getInstance().getPickup());
            JSONObject paymentMethodReq = new JSONObject();
            paymentMethodReq.put("type", paymentMethod.toString());
            paymentMethodReq.put("token", token);

            JSONObject jobRequest = new JSONObject();
            jobRequest.put("origin", TripContext.getInstance().getOrigin());
            jobRequest.put("pickup", TripContext.getInstance().getPickup());
            jobRequest.put("destination", TripContext.getInstance().getDestination());
            jobRequest.put("tip", TripContext.getInstance().getExtraNotes());
            jobRequest.put("instructions", TripContext.getInstance().getInstructions());
            jobRequest.put("vehicleClass", TripContext.getInstance().getSelectedVehicleType());
            jobRequest.put("rateCardId", TripContext.getInstance().getRateCardId());
            jobRequest.put("payment-method", paymentMethodReq);

            // Only JSON building failures are caught here. They are logged and reported through
            // onJobFailed with the createJob event's message.
            JobEventHandler.handleEvent(JobEventHandler.JobEvent.createJob, jobRequest);
        } catch (final JSONException e) {
            AppLogger.getInstance().logError("Create Job Failed :: " + e.getLocalizedMessage());
            onJobFailed(JobEventHandler.JobEvent.createJob.getMessage());
        }
    }

    @Override
    public void onGooglePayReady() {
        hideProgress();
        PaymentItem paymentItem = new PaymentItem();
        // The estimate's rawAmount is passed as the price in cents, so a value of 2350 would
        // request 23.50 in the currency unit.
        paymentItem.setPriceCents(fareEstimate.rawAmount);
        paymentItem.setDescription("Acme Ride");
        if (googlePayController != null) {
            googlePayController.requestPayment(paymentItem, getActivity());
        }
    }

    @Override
    public void onGooglePayNotReady() {
        OneButtonDialogFragment dialog = OneButtonDialogFragment.newInstance("Google Pay Error",
            "Google Pay is not ready to be used. Please try again later.");
        if (getActivity() != null){
            dialog.show(getActivity().getSupportFragmentManager(), null);
        }
    }

    /**
     * Edits the driver instructions. The input dialog starts from the current value and its save
     * handler writes the text straight back into TripContext, which both job builders send as
     * "instructions".
     */
    private void showNotesDialog() {
        JobInputDialog dialog = new JobInputDialog(getActivity(), R.drawable.enter_driver_notes,
                getString(R.string.driver_instructions_title), getString(R.string.driver_instructions_text),
                TripContext.getInstance().getInstructions());
        dialog.setOnSaveListener(new JobInputDialog.OnSaveListener() {
            @Override
            public void onSave(String note) {
                TripContext.getInstance().setInstructions(note);
            }
        });
        dialog.show();
    }

    private void showIncentiveDialog() {
        // SegmentedViewUtils sets up the amount selector from the current extra notes; on Save the
        // amount shown becomes the trip's extra notes.
        final GenericDialog dialog = new GenericDialog(getActivity(), null, R.drawable.dialog_icon_driver_incentive,
                R.layout.driver_incentive_dialog_content, "Save", null);
        final TextView amountText = (TextView) dialog.findViewById(R.id.driver_incentive_value);
        SegmentedGroup segmentedGroup = (SegmentedGroup) dialog.findViewById(R.id.segmented_group);
        SegmentedViewUtils.setupIncentiveSelector(dialog, amountText, segmentedGroup, TripContext.getInstance().getExtraNotes());
        dialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String extra = amountText.getText().toString();
                // An empty or "$0.00" amount stores null, so no tip value is sent, while the row
                // still shows the raw text, for example "$0.00".
                TripContext.getInstance().setExtraNotes(TextUtils.isEmpty(extra) || "$0.00".equals(extra) ? null : extra);
                driverIncentiveValue.setText(extra);
            }
        });
        dialog.show();
    }

    private void showPaymentDialog() {
        // Payment choice lives in PaymentMethodManager, so the row is refreshed from it whenever
        // the picker is dismissed, whether or not the choice changed.
        PaymentMethodDialog dialog = new PaymentMethodDialog(getActivity(), true, false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updatePaymentMethod();
            }
        });
        dialog.show();
    }

    /**
     * Fields are only written when the place is set, so a null pickup or destination leaves the
     * field's previous text. The header image switches to the red variant once the destination
     * field has text.
     */
    public void refreshAddresses() {
        if (TripContext.getInstance().getPickup() != null) {
            pickupAddress.setText(TripContext.getInstance().getPickup().getShortNameAddress());
        }
        if (TripContext.getInstance().getDestination() != null) {
            destinationAddress.setText(TripContext.getInstance().getDestination().getShortNameAddress());
        }
        Drawable pickupDestDrawable;
        if (TextUtils.isEmpty(destinationAddress.getText())) {
            pickupDestDrawable = ContextCompat.getDrawable(getContext(), R.drawable.pickup_dest_icon);
        } else {
            pickupDestDrawable = ContextCompat.getDrawable(getContext(), R.drawable.pickup_dest_icon_red);
        }
        dialogImage.setImageDrawable(pickupDestDrawable);
    }
    
    /**
     * Returns true for no method, or for cash when isNotGoCar is false for the selected vehicle
     * class; any other non-null method counts as present.
     */
    private boolean isPaymentMissing(PaymentMethod paymentMethod){
        if(paymentMethod == null){
            return true;
        }

        // Cash is only missing a proper payment method for vehicle classes that need one.
        return PaymentType.CASH.equals(paymentMethod.getType()) &&
                !ApiClient.VehicleClass.isNotGoCar(TripContext.getInstance().getSelectedVehicleType());
    }

    /**
     * Shows the placeholder prompt when payment is missing; otherwise it shows the method's
     * presentation text, display-name subtext and icon.
     */
    private void updatePaymentMethod(){
        PaymentMethod selectedPayment = PaymentMethodManager.getInstance().getSelectedMethod();
        if (isPaymentMissing(selectedPayment)) {
            showNoPaymentMethod();
        } else if (selectedPayment != null) {
            setPaymentMethodText(null, selectedPayment.getPresentation(), PaymentMethod.getDisplayName(selectedPayment));
            ImageLoader.load(paymentMethodText, PaymentMethod.getIconUri(selectedPayment));
        }
    }

    /**
     * Caps the main line at two lines with an end ellipsis and hides the subtext when it is empty.
     * showNoPaymentMethod undoes the same properties, so the two must stay in step to switch
     * cleanly between states.
     */
    private void setPaymentMethodText(Drawable icon, String mainText, String subText) {
        paymentMethodText.setText(mainText);
        paymentMethodText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        paymentMethodText.setMaxLines(2);
        paymentMethodText.setEllipsize(TextUtils.TruncateAt.END);
        paymentMethodSubtext.setText(subText);
        paymentMethodSubtext.setVisibility(TextUtils.isEmpty(subText) ? View.GONE : View.VISIBLE);
    }

    /**
     * Clears the compound icon, ellipsis and line cap set by setPaymentMethodText, so the longer
     * prompt can wrap freely.
     */
    private void showNoPaymentMethod() {
        paymentMethodText.setText(getString(R.string.confirm_job_payment_method_text));
        paymentMethodText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        paymentMethodText.setEllipsize(null);
        paymentMethodText.setMaxLines(Integer.MAX_VALUE);
        paymentMethodSubtext.setText("");
        paymentMethodSubtext.setVisibility(View.GONE);
    }

    @Override
    public void onPickupChanged(GoCatchPlace place) {
    }

    /**
     * For vehicle classes in the GoCar family, the estimate panel is visible only when there is a
     * destination. A visible panel re-requests an estimate for the current pickup and destination.
     */
    @Override
    public void onDestinationChanged(GoCatchPlace place) {
        refreshAddresses();
        if(ApiClient.VehicleClass.isGoCarFamily(TripContext.getInstance().getSelectedVehicleType())) {
            fareEstimatePanel.setVisibility(TripContext.getInstance().getDestination() == null ? View.GONE : View.VISIBLE);
            if (fareEstimatePanel.getVisibility() == View.VISIBLE) {
                fareEstimatePanel.requestEstimate(TripContext.getInstance().getPickup(), TripContext.getInstance().getDestination());
            }
        }
    }

    /**
     * Starts posting with the saved payment method. It shows the spinner and locks the controls,
     * then either resolves the device location through fareRequester (continuing in showPlace) or,
     * with no location fix, uses the pickup as origin and posts at once.
     */
    private void requestJob() {
        showProgress();
        // Passing true makes setButtonsClickable turn clicks off; onJobFailed passes false to turn
        // them back on.
        setButtonsClickable(true);

        Location location = LocationTracker.getInstance().getLocation();
        if (location != null) {
            GoCatchLatLng latLng = new GoCatchLatLng(location.getLatitude(), location.getLongitude());
            fareRequester.search(latLng);
        } else {
            TripContext.getInstance().setOrigin(TripContext.getInstance().getPickup());
            createJobWithSavedPayment();
        }
    }

    /**
     * Builds the job request for a stored payment method, sent as its numeric id. A non-numeric id
     * or rateCardId throws NumberFormatException, which the catch below does not handle.
     */
    private void createJobWithSavedPayment() {
        TripContext tripContext = TripContext.getInstance();
        tripContext.setRateCardId(Integer.valueOf(fareEstimate.rateCardId));

        try {
            JSONObject paymentMethod = new JSONObject();
            String id = PaymentMethodManager.getInstance().getSelectedMethod().getId();
            paymentMethod.put("id", Integer.parseInt(id));

            JSONObject jobRequest = new JSONObject();
            jobRequest.put("origin", tripContext.getOrigin());
            jobRequest.put("pickup", tripContext.getPickup());
            jobRequest.put("destination", tripContext.getDestination());
            jobRequest.put("tip", tripContext.getExtraNotes());
            jobRequest.put("instructions", tripContext.getInstructions());
            jobRequest.put("vehicleClass", tripContext.getSelectedVehicleType());
            jobRequest.put("rateCardId", tripContext.getRateCardId());
            jobRequest.put("payment-method", paymentMethod);

            JobEventHandler.handleEvent(JobEventHandler.JobEvent.createJob, jobRequest);
        } catch (final JSONException e) {
            AppLogger.getInstance().logError("Create Job Failed :: " + e.getLocalizedMessage());
            onJobFailed(JobEventHandler.JobEvent.createJob.getMessage());
        }
    }

    /**
     * Hides the spinner, re-enables the controls and, unless msg is null or empty, shows it in a
     * dialog with an empty title.
     */
    public void onJobFailed(String msg) {
        hideProgress();
        setButtonsClickable(false);
        if (!TextUtils.isEmpty(msg)) {
            MessageDialogFragment.replaceInstance().showTitledMessage(getActivity().getSupportFragmentManager(), 0, 0, "", msg, getContext().getString(R.string.okay));
        }
    }

    /**
     * Each listed view gets the opposite of the argument: true stops clicks, false allows them.
     */
    public void setButtonsClickable(boolean clickable) {
        boolean disabled = !clickable;
        requestCarButton.setClickable(disabled);
        paymentMethodPanel.setClickable(disabled);
        notesPanel.setClickable(disabled);
    }

    private void showProgress() {
        confirmProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        confirmProgress.setVisibility(View.INVISIBLE);
    }

    public FareEstimatePanel getFareEstimatePanel() {
        return fareEstimatePanel;
    }

    @Override
    public void onSamsungPayReady() {
        hideProgress();
        PaymentItem paymentItem = new PaymentItem();
        paymentItem.setPriceCents(fareEstimate.rawAmount);
        paymentItem.setDescription("Acme Ride");
        if (samsungPayController != null) {
            samsungPayController.requestPayment(paymentItem);
        }
    }

    @Override
    public void onSamsungPayNotReady() {
    }

    @Override
    public void onPaymentReference(String refId) {
        createJob(PaymentType.SAMSUNG_PAY, refId);
    }

    @Override
    public void showPlace(GoCatchPlace place) {
        if (place == null) {
            TripContext.getInstance().setOrigin(TripContext.getInstance().getPickup());
        } else {
            TripContext.getInstance().setOrigin(place);
        }
        createJobWithSavedPayment();
    }

    /**
     * Before Lollipop the indeterminate drawable is wrapped with DrawableCompat so it can take a
     * tint; newer versions apply an SRC_IN colour filter directly. Both paths use the same green.
     */
    private void tintProgressBar(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = DrawableCompat.wrap(confirmProgress.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.green_banner_solid));
            confirmProgress.setIndeterminateDrawable(drawable);
        } else {
            confirmProgress.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.green_banner_solid), PorterDuff.Mode.SRC_IN);
        }
    }
}
