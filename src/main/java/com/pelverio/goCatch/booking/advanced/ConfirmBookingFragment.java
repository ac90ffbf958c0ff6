/*
 * Shows the scheduled ride held in the shared TripContext singleton and takes the passenger
 * through confirming it. The confirm button first runs local checks and then calls
 * BookingSubmitter. A minimum-fare agreement dialog is raised from onSuccess or onFailure.
 * Agreeing resolves the origin from the device location through the PlacePresenter callback
 * showPlace. The booking is then created either directly with the stored payment method id or with
 * a wallet token from Google Pay (onActivityResult) or Samsung Pay (onPaymentReference), and
 * BookingManager reports the outcome to onBookingRequestSuccess or onBookingRequestFailed.
 */
package com.pelverio.goCatch.booking.advanced;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.BookingSubmitter;
import com.pelverio.goCatch.MessageDialogFragment;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.WebViewActivity;
import com.pelverio.goCatch.airport.pickup.JobInputDialog;
import com.pelverio.goCatch.payment.PaymentItem;
import com.pelverio.goCatch.payment.googlepay.GooglePayClient;
import com.pelverio.goCatch.payment.googlepay.GooglePayListener;
import com.pelverio.goCatch.payment.samsungpay.SamsungPayClient;
import com.pelverio.goCatch.payment.samsungpay.SamsungPayListener;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.ui.dialog.fragment.OneButtonDialogFragment;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.payment.PaymentMethodManager;
import com.pelverio.goCatch.paymentmethods.dialog.PaymentMethodDialog;
import com.pelverio.goCatch.presenter.PlacePresenter;
import com.pelverio.goCatch.segmented.GenericDialog;
import com.pelverio.goCatch.segmented.ProgressWheel;
import com.pelverio.goCatch.segmented.SegmentedViewUtils;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.services.LocationTracker;
import com.pelverio.goCatch.services.http.BookingManager;
import com.pelverio.goCatch.ui.ActionBarFragment;
import com.pelverio.goCatch.util.ImageLoader;
import com.google.gson.JsonObject;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Acts as listener for several singletons and clients at once; many of the interface methods it
 * must implement have empty bodies, so only the callbacks with bodies below move the booking flow
 * forward.
 */
public class ConfirmBookingFragment extends ActionBarFragment implements View.OnClickListener, BookingSubmitter.BookingSubmitListener, PaymentMethodManager.PaymentListener, MessageDialogFragment.DialogActionListener, TripContext.PlaceListener, PlacePresenter.PlaceView, GooglePayListener, SamsungPayListener, BookingManager.BookingListener {

    /**
     * Kept across onCreateView calls, so the views, selectors and pay clients are built once per
     * fragment instance and the same view tree is handed back each time.
     */
    private View rootView;
    private EditText pickupAddress;
    private EditText destinationAddress;
    private TextView bookingDate, bookingType;
    private TextView paymentMethodText, paymentMethodSubtext, driverIncentiveValue;
    private Button confirmButton;
    private ProgressWheel progressWheel;


    private View paymentMethodPanel, notesPanel, driverIncentivePanel;
    private GooglePayClient googlePayHelper;
    private SamsungPayClient samsungPayHelper;
    /**
     * Minimum fare in cents; written by onSuccess from the response or set to 2000 by onFailure,
     * and read as the amount of the Google Pay and Samsung Pay requests.
     */
    private int minimumFare;
    /**
     * Created once in onCreate, attached in onResume and detached in onPause, so place results
     * reach showPlace only while the fragment is resumed.
     */
    private PlacePresenter farePresenter;

    @Override
    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        farePresenter = new PlacePresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call inflates and wires the views; later calls reuse the cached tree and
        // skip straight to re-registering listeners.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.confirm_booking_details_fragment, container, false);

            bookingDate = (TextView) rootView.findViewById(R.id.booking_date);
            bookingType = (TextView) rootView.findViewById(R.id.booking_type);

            progressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);

            confirmButton = (Button) rootView.findViewById(R.id.confirm_booking_button);
            confirmButton.setOnClickListener(this);

            pickupAddress = (EditText) rootView.findViewById(R.id.pickup_address);
            destinationAddress = (EditText) rootView.findViewById(R.id.destination_address);
            pickupAddress.setOnClickListener(this);


            paymentMethodPanel = rootView.findViewById(R.id.payment_method_panel);
            notesPanel = rootView.findViewById(R.id.notes_panel);
            driverIncentivePanel = rootView.findViewById(R.id.driver_incentive_panel);

            paymentMethodPanel.setOnClickListener(this);
            notesPanel.setOnClickListener(this);
            driverIncentivePanel.setOnClickListener(this);

            paymentMethodText = (TextView) rootView.findViewById(R.id.payment_method_text);
            paymentMethodSubtext = (TextView) rootView.findViewById(R.id.payment_method_subtext);
            driverIncentiveValue = (TextView) rootView.findViewById(R.id.driver_incentive_value);

            //Set selectors

            int buttonRadius = AppUtils.dpToPx(15);
            int overlayColor = getResources().getColor(R.color.generic_selector_overlay_dark);
            // Each array holds four x/y corner pairs; in Android's top-left, top-right,
            // bottom-right, bottom-left order, r1 rounds only the top corners and r2 only the
            // bottom ones, while the notes panel gets a square pressed overlay.
            float[] r1 = {buttonRadius, buttonRadius, buttonRadius, buttonRadius, 0f, 0f, 0f, 0f};
            float[] r2 = {0f, 0f, 0f, 0f, buttonRadius, buttonRadius, buttonRadius, buttonRadius};

            SegmentedViewUtils.setRoundedPressedBackground(paymentMethodPanel, overlayColor, r1);
            SegmentedViewUtils.setPressedBackgroundColor(notesPanel, overlayColor);
            SegmentedViewUtils.setRoundedPressedBackground(driverIncentivePanel, overlayColor, r2);


            // Google Payment
            googlePayHelper = new GooglePayClient(getActivity());
            googlePayHelper.setListener(this);

            // Samsung Payment
            samsungPayHelper = new SamsungPayClient(getActivity());
            samsungPayHelper.setListener(this);

            // Fills the texts from TripContext only on the first build; on re-entry the cached
            // views keep their old text unless a listener or dialog refreshes them.
            refreshDetails();
        }

        // A reused rootView can still be attached to the container of the previous view; Android
        // throws if a view with a parent is added again, so it is detached first.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Paired with removeListener in onDestroyView, so booking results are delivered only while
        // this view exists.
        BookingManager.getInstance().addListener(this);
        // The pay client listeners are cleared in onDestroyView, so they are set again here.
        googlePayHelper.setListener(this);
        samsungPayHelper.setListener(this);

        return rootView;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.driver_incentive_panel:
                showIncentiveDialog();
                break;

            case R.id.notes_panel:
                showDriverNotesDialog();
                break;

            case R.id.payment_method_panel:
                showPaymentMethodDialog();
                break;

            case R.id.confirm_booking_button:

                // The checks run in order and each shows a dialog and stops: blocked account,
                // missing pickup or destination, no selected payment method, then a payment method
                // that isPaymentMethodInvalid rejects.
                if (Settings.getInstance().isBlocked()) {
                    MessageDialogFragment.replaceInstance().showTitledMessage(getFragmentManager(),
                            0,
                            0,
                            getString(R.string.account_suspended),
                            getString(R.string.call_support_for_more),
                            getString(R.string.OK));

                    return;
                }

                if (TripContext.getInstance().getPickup() == null || TripContext.getInstance().getDestination() == null) {

                    MessageDialogFragment.replaceInstance().showMessageWithPosition(getFragmentManager(),
                            0,
                            0,
                            getString(R.string.no_pickup_specified),
                            getString(R.string.okay));
                    return;
                }

                if (PaymentMethodManager.getInstance().getSelectedMethod() == null) {
                    MessageDialogFragment.replaceInstance().showMessageWithPosition(getFragmentManager(),
                            0,
                            0,
                            getString(R.string.advance_booking_no_payment_method),
                            getString(R.string.okay));
                    return;
                } else if (isPaymentMethodInvalid(PaymentMethodManager.getInstance().getSelectedMethod())) {
                    // Reached only when a method is selected, so here the result depends on the
                    // cash and vehicle-type rule alone.
                    MessageDialogFragment.replaceInstance().showMessageWithPosition(
                            getActivity().getSupportFragmentManager(),
                            0,
                            0,
                            getContext().getString(R.string.job_post_failed_no_payment_method),
                            getContext().getString(R.string.okay));
                    return;
                }

                // Only a booking that passes every check reaches the server; showLoading inside
                // swaps the button for the progress wheel until onSuccess or onFailure hides it.
                submitBooking();
                break;

        }

    }

    /**
     * Returns true for null, and for a CASH method when ApiClient.VehicleClass.isNotGoCar returns
     * false for the selected vehicle type; every other method is accepted.
     */
    private boolean isPaymentMethodInvalid(PaymentMethod invalidPaymentMethod) {

        if (invalidPaymentMethod == null) {
            return true;
        }

        // Cash is invalid unless the selected vehicle class allows it
        return (PaymentMethod.PaymentType.CASH.equals(invalidPaymentMethod.getType()) && !ApiClient.VehicleClass.isNotGoCar(TripContext.getInstance().getSelectedVehicleType()));
    }

    /**
     * Passes the selected vehicle type and this fragment as listener; the reply drives the
     * minimum-fare dialog rather than creating the booking.
     */
    private void submitBooking() {
        showLoading();
        BookingSubmitter.getInstance().submit(TripContext.getInstance().getSelectedVehicleType(), this);
    }

    private void showBookingConfirmed() {

        // The button first pops this fragment off the back stack, then casts the host to
        // HomeActivity to show the booking list, so the fragment must be hosted by HomeActivity.
        AppUtils.createGenericDialog(getActivity(),
                "Great, your booking has been scheduled!",
                "A confirmation email has been sent to you with further information.",
                R.drawable.advance_booking_tick_white,
                GenericDialog.Severity.low,
                getString(R.string.great),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        FragmentManager m = getFragmentManager();

                        if (m != null) {
                            m.popBackStack();
                        }

                        ((HomeActivity) getActivity()).showAdvancedBookings();
                    }
                }).show();

    }

    /**
     * Undoes the registrations made in onCreateView and onResume, so callbacks from the singletons
     * cannot touch views that are being torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PaymentMethodManager.getInstance().onMethodAdded(this);
        TripContext.getInstance().removePlaceListener(this);
        BookingManager.getInstance().removeListener(this);
        googlePayHelper.clearListener();
        samsungPayHelper.clearListener();
    }

    /**
     * Adds the place listener on every resume and attaches the presenter so a pending location
     * lookup can report back to showPlace.
     */
    @Override
    public void onResume() {
        super.onResume();
        applyActionBarMode();
        TripContext.getInstance().addPlaceListener(this);

        if (farePresenter != null) {
            farePresenter.setView(this);
        }
    }

    /**
     * Detaching here means a location search still running when the fragment pauses cannot call
     * showPlace.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (farePresenter != null) {
            farePresenter.detach();
        }
    }

    /**
     * Order matters only in that all three read from TripContext and PaymentMethodManager, which
     * must already hold the trip details.
     */
    private void refreshDetails() {
        showInAppMessage();
        refreshPaymentMethod();
        refreshIncentive();

    }

    /**
     * Returns true only for JobStatus.SCAN_TAXIS; every other status, including null, gives false.
     */
    @Override
    public boolean handleEvent(JobStatus currentJobStatus) {
        return (JobStatus.SCAN_TAXIS.equals(currentJobStatus));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPickupChanged(GoCatchPlace place) {

    }

    /**
     * A null place shows the not-provided text instead of clearing the field.
     */
    @Override
    public void onDestinationChanged(GoCatchPlace place) {
        destinationAddress.setText(place != null ? place.getName() : getString(R.string.not_provided));
    }

    /**
     * Despite the name, nothing becomes visible here; true makes every interactive control
     * unclickable so a second confirm cannot start while one is in flight, and false restores
     * them.
     */
    @Override
    public void setProgressVisible(boolean isVisible) {

        confirmButton.setClickable(!isVisible);
        pickupAddress.setClickable(!isVisible);
        destinationAddress.setClickable(!isVisible);

        paymentMethodPanel.setClickable(!isVisible);
        notesPanel.setClickable(!isVisible);
        driverIncentivePanel.setClickable(!isVisible);
    }

    @Override
    protected ActionBarMode getActionBarMode() {
        return ActionBarMode.Up;
    }

    @Override
    protected String getScreenName() {
        return "ConfirmBookingDetails";
    }

    /**
     * Blocks input and shows the wheel, then sets TripContext's origin either from a place lookup
     * at the current location or, with no fix, from the pickup, before payment starts.
     */
    private void confirmWithCurrentLocation() {

        setProgressVisible(true);

        showLoading();

        Location current = LocationTracker.getInstance().getLocation();

        if (current != null) {
            GoCatchLatLng userLoc = new GoCatchLatLng(current.getLatitude(), current.getLongitude());
            // The lookup result arrives asynchronously in showPlace, which sets the origin and
            // continues to submitWithSelectedPayment.
            farePresenter.search(userLoc);
        } else {
            // With no location fix the pickup stands in as origin, and submission continues
            // synchronously.
            TripContext.getInstance().setOrigin(TripContext.getInstance().getPickup());
            submitWithSelectedPayment();
        }
    }

    private void submitWithSelectedPayment() {

        // get user payment details
        PaymentMethod.PaymentType paymentType = PaymentMethodManager.getInstance().getSelectedMethod().getType();

        // Wallet payments first confirm the wallet is usable; their ready callbacks request a
        // charge of minimumFare, and the booking is created only once a token comes back.
        if (PaymentMethod.PaymentType.GOOGLE_PAY.equals(paymentType)) {
            googlePayHelper.checkReadyToPay();
        } else if (PaymentMethod.PaymentType.SAMSUNG_PAY.equals(paymentType)) {
            samsungPayHelper.checkSamsungPayStatus();
        } else {
            // Stored methods skip the wallet round trip; buildBookingJson(null) sends the method
            // id instead of a token.
            TripContext ctx = TripContext.getInstance();

            try {
                // A JSONException raised while the request is built is logged and shown in a
                // toast; success or failure of the request itself comes back through the
                // BookingManager listener callbacks.
                BookingManager.getInstance().createBooking(
                        ctx.getExpiryTime(),
                        ctx.getOrigin(),
                        ctx.getPickup(),
                        ctx.getDestination(),
                        ctx.getExtraNotes(),
                        ctx.getInstructions(),
                        TripContext.getInstance().getSelectedVehicleType(),
                        buildBookingJson(null));
            } catch (JSONException e) {
                AppLogger.getInstance().logError("Create Booking Failed :: " + e.getLocalizedMessage());
                Toast.makeText(getActivity(), "Error generating booking request: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same request as the stored-method path, but the payment JSON carries the wallet type and
     * token instead of an id.
     */
    private void createBookingWithToken(String paymentReference) {
        TripContext ctx = TripContext.getInstance();

        try {
            BookingManager.getInstance().createBooking(
                    ctx.getExpiryTime(),
                    ctx.getOrigin(),
                    ctx.getPickup(),
                    ctx.getDestination(),
                    ctx.getExtraNotes(),
                    ctx.getInstructions(),
                    TripContext.getInstance().getSelectedVehicleType(),
                    buildBookingJson(paymentReference));
        } catch (JSONException e) {
            AppLogger.getInstance().logError("Create Booking Failed :: " + e.getLocalizedMessage());
            Toast.makeText(getActivity(), "Error generating booking request: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the request code checked here is handled; any other result passes through untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the Google Pay payment request
        if (requestCode == 25289) {
            // A null or empty token means no payment reference was obtained, so the wheel is
            // hidden and controls re-enabled with no booking sent.
            String token = GooglePayClient.parsePaymentResult(resultCode, data);
            if (!TextUtils.isEmpty(token)) {
                createBookingWithToken(token);
            } else {
                hideLoading();
                setProgressVisible(false);
            }
        }


    }

    /**
     * Charges the minimum fare through Google Pay; the outcome returns to the hosting activity and
     * reaches onActivityResult.
     */
    @Override
    public void onGooglePayReady() {
        PaymentItem paymentItem = new PaymentItem();
        // minimumFare is in cents, set by onSuccess or onFailure. It stays 0 if
        // neither has run.
        paymentItem.setPriceCents(minimumFare);
        googlePayHelper.requestPayment(paymentItem, getActivity());
    }

    /**
     * Unwinds the loading state set in confirmWithCurrentLocation before telling the user; the
     * dialog is shown only if the fragment is still attached.
     */
    @Override
    public void onGooglePayNotReady() {
        hideLoading();
        setProgressVisible(false);
        OneButtonDialogFragment fragment = OneButtonDialogFragment.newInstance("Google Pay Error", "Google Pay is not ready to be used. Please try again later.");

        if (getActivity() != null) {
            fragment.show(getActivity().getSupportFragmentManager(), null);
        }
    }

    /**
     * Same amount as the Google Pay path, with a fixed description; the resulting token arrives in
     * onPaymentReference.
     */
    @Override
    public void onSamsungPayReady() {
        PaymentItem item = new PaymentItem();
        item.setPriceCents(minimumFare);
        item.setDescription("GoCatch Booking Minimum Fare");
        samsungPayHelper.requestPayment(item);
    }

    @Override
    public void onSamsungPayNotReady() {
        hideLoading();
        setProgressVisible(false);
        OneButtonDialogFragment fragment = OneButtonDialogFragment.newInstance("Samsung Pay Error", "Samsung Pay is not ready to be used. Please try again later.");

        if (getActivity() != null) {
            fragment.show(getActivity().getSupportFragmentManager(), null);
        }
    }

    /**
     * Samsung Pay's counterpart to the token handling in onActivityResult.
     */
    @Override
    public void onPaymentReference(String token) {
        createBookingWithToken(token);
    }

    /**
     * Returns an empty object when no method is selected. Without a token it sends the method id
     * as a number, for example id "42" gives {"id":42}; with a token it sends the method type's
     * string form and the token.
     */
    private JsonObject buildBookingJson(String paymentToken) {
        JsonObject bookingJson = new JsonObject();

        // payment details
        if (PaymentMethodManager.getInstance().getSelectedMethod() != null) {
            // Whether the token is null or empty, the id branch is taken, so a blank wallet token
            // never reaches the server.
            if (TextUtils.isEmpty(paymentToken)) {
                int paymentId = Integer.parseInt(PaymentMethodManager.getInstance().getSelectedMethod().getId());
                bookingJson.addProperty("id", paymentId);
            } else {
                bookingJson.addProperty("type", PaymentMethodManager.getInstance().getSelectedMethod().getType().toString());
                bookingJson.addProperty("token", paymentToken);
            }
        }

        return bookingJson;
    }

    /**
     * Edits TripContext's instructions, prefilled with the current value; saving writes straight
     * back, and createBooking later sends it.
     */
    private void showDriverNotesDialog() {
        final JobInputDialog d = new JobInputDialog(getActivity(),
                R.drawable.enter_driver_notes,
                getString(R.string.driver_instructions_title),
                getString(R.string.driver_instructions_text),
                TripContext.getInstance().getInstructions());

        d.setOnSaveListener(new JobInputDialog.OnSaveListener() {
            @Override
            public void onSave(String extraNotes) {
                TripContext.getInstance().setInstructions(extraNotes);
            }
        });

        d.show();
    }

    /**
     * The driver incentive text is kept in TripContext's extra notes, which createBooking sends as
     * the extra-notes argument.
     */
    private void showIncentiveDialog() {
        final GenericDialog d = new GenericDialog(getActivity(), null, R.drawable.dialog_icon_driver_incentive, R.layout.driver_incentive_dialog_content, "Save", null);

        final TextView incentiveInput = (TextView) d.findViewById(R.id.driver_incentive_value);
        SegmentedGroup segmentedGroup = (SegmentedGroup) d.findViewById(R.id.segmented_group);

        SegmentedViewUtils.setupIncentiveSelector(d, incentiveInput, segmentedGroup, TripContext.getInstance().getExtraNotes());

        d.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String valueText = incentiveInput.getText().toString();

                // "$0.00" and empty both count as no incentive and are stored as null, so
                // refreshIncentive then shows "$0"; "$5.00" would be stored unchanged.
                if (TextUtils.isEmpty(valueText) || "$0.00".equals(valueText)) {
                    valueText = null;
                }

                TripContext.getInstance().setExtraNotes(valueText);
                refreshIncentive();
            }
        });

        d.show();
    }

    /**
     * The selection is made inside the dialog, so the panel text is refreshed on dismiss to
     * reflect whatever was chosen.
     */
    private void showPaymentMethodDialog() {
        PaymentMethodDialog paymentDialog = new PaymentMethodDialog(getActivity(), true, false);

        paymentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                refreshPaymentMethod();
            }
        });

        paymentDialog.show();
    }

    /**
     * The wheel takes the button's place; INVISIBLE keeps the button's layout space so nothing
     * shifts.
     */
    private void showLoading() {
        progressWheel.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.INVISIBLE);
    }

    private void hideLoading() {
        progressWheel.setVisibility(View.INVISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * Both getExpiryTime and getSelectedVehicleType must be non-null here, since format and
     * getDisplayName are called on them directly.
     */
    @Override
    public void showInAppMessage() {
        super.showInAppMessage();

        TripContext tripContext = TripContext.getInstance();

        GoCatchPlace pickup = tripContext.getPickup();
        GoCatchPlace destination = tripContext.getDestination();

        pickupAddress.setText(pickup != null ? pickup.getName() : null);
        destinationAddress.setText(destination != null ? destination.getName() : getString(R.string.not_provided));

        // Joins the date pattern and the upper-cased time pattern with ", ", both patterns taken
        // from string resources.
        String formattedDate = TripContext.getInstance().getExpiryTime().format(DateTimeFormatter.ofPattern(getString(R.string.advance_booking_date_display_format))) + ", " + TripContext.getInstance().getExpiryTime().format(DateTimeFormatter.ofPattern(getString(R.string.advance_booking_time_display_format))).toUpperCase();

        bookingDate.setText(formattedDate);
        bookingType.setText(getString(R.string.advance_booking_type_booking, tripContext.getSelectedVehicleType().getDisplayName()).toUpperCase());
    }

    @Override
    public int[] getMapPadding() {
        return new int[]{0, 0, 0, 0};
    }

    @Override
    public void onMethodTypeAdded(PaymentMethod.PaymentType paymentType) {

    }

    /**
     * Shows a placeholder and blank subtext when nothing is selected; otherwise the label, its
     * icon loaded into the same TextView, and the display name.
     */
    private void refreshPaymentMethod() {
        PaymentMethod selectedMethod = PaymentMethodManager.getInstance().getSelectedMethod();

        if (selectedMethod == null) {
            paymentMethodText.setText("No payment methods");
            paymentMethodSubtext.setText("");
        } else {
            paymentMethodText.setText(selectedMethod.getPresentation());

            ImageLoader.load(paymentMethodText, PaymentMethod.getIconUri(selectedMethod));

            paymentMethodSubtext.setText(PaymentMethod.getDisplayName(selectedMethod));
        }
    }

    /**
     * An unset or empty incentive displays as "$0"; any other stored text is shown as-is.
     */
    private void refreshIncentive() {
        driverIncentiveValue.setText(TextUtils.isEmpty(TripContext.getInstance().getExtraNotes()) ? "$0" : TripContext.getInstance().getExtraNotes());
    }

    @Override
    public void onPaymentMethodsChanged() {
        refreshPaymentMethod();
    }

    @Override
    public void onPaymentCompleted() {

    }

    @Override
    public void onDialogConfirmed(int dialogId) {

    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    public void onDialogCancelled(int dialogId) {

    }

    @Override
    public void onMethodsReady() {
    }

    @Override
    public void onRequestFailed(ApiClient.RequestType requestType, String errorMessage) {

    }

    /**
     * Only createBooking is acted on; other request types fall through the switch with no effect.
     */
    @Override
    public void onBookingRequestSuccess(BookingManager.BookingRequestType bookingRequestType, JSONObject response) {

        switch (bookingRequestType) {
            case createBooking:
                hideLoading();
                showBookingConfirmed();

                // Clearing the expiry time and destination means the next booking must set both
                // again before showInAppMessage can format the date.
                TripContext.getInstance().setExpiryTime(null);
                TripContext.getInstance().setDestination(null);
                break;
        }

    }

    /**
     * Restores the button and controls so the user can retry, and shows the server's message in a
     * toast.
     */
    @Override
    public void onBookingRequestFailed(BookingManager.BookingRequestType bookingRequestType, String errorMessage) {
        hideLoading();
        setProgressVisible(false);
        Toast.makeText(getActivity(), "Failed to create booking: " + errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBookingsUpdated() {

    }

    @Override
    public void onBookingsLoaded() {

    }

    /**
     * When "minimum" is absent or JSON null, the wheel is hidden and no dialog appears, leaving
     * minimumFare unchanged.
     */
    @Override
    public void onSuccess(JSONObject response) {
        hideLoading();

        if (!response.isNull("minimum")) {
            minimumFare = response.optInt("minimum");

            GenericDialog d = new GenericDialog(getActivity(), GenericDialog.Severity.low, R.drawable.advance_booking_confirmation, R.layout.advance_booking_driver_accept_dialog_content, "Agree & Confirm Booking", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    confirmWithCurrentLocation();
                }
            });

            TextView findOutMore = (TextView) d.findViewById(R.id.find_out_more);
            TextView messageText = (TextView) d.findViewById(R.id.message_text);
            // Converts cents to dollars with English formatting, so 2500 shows as "$25.00" with a
            // dot separator whatever the device locale.
            messageText.setText(String.format(Locale.ENGLISH, "• Minimum fare of $%.2f applies\n• Cancellation fee may apply", (double) minimumFare / 100));
            AppUtils.underlineText(findOutMore);

            findOutMore.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent webActivity = new Intent(getActivity(), WebViewActivity.class);
                            // Opens the passenger terms page in the in-app web view; the address
                            // is read from a string resource.
                            webActivity.putExtra("url", getString(R.string.booking_dialog_passenger_terms_conditions));
                            startActivity(webActivity);
                        }
                    }

            );

            d.show();
        }
    }

    /**
     * Falls back to a minimum of 2000 cents ($20.00) and shows the same agreement dialog, but
     * leaves the message text at the layout's own content.
     */
    @Override
    public void onFailure() {
        hideLoading();

        minimumFare = 2000;

        GenericDialog d = new GenericDialog(getActivity(), GenericDialog.Severity.low, R.drawable.advance_booking_confirmation, R.layout.advance_booking_driver_accept_dialog_content, "Agree & Confirm Booking", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmWithCurrentLocation();
            }
        });

        TextView findOutMore = (TextView) d.findViewById(R.id.find_out_more);
        AppUtils.underlineText(findOutMore);

        findOutMore.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent webActivity = new Intent(getActivity(), WebViewActivity.class);
                        webActivity.putExtra("url", getString(R.string.booking_dialog_passenger_terms_conditions));
                        startActivity(webActivity);
                    }
                }
        );

        d.show();
    }

    /**
     * Called by the presenter after confirmWithCurrentLocation's lookup; a null result falls back
     * to the pickup as origin, and submission continues either way.
     */
    @Override
    public void showPlace(GoCatchPlace place) {

        if (place == null) {
            TripContext.getInstance().setOrigin(TripContext.getInstance().getPickup());
        } else {
            TripContext.getInstance().setOrigin(place);
        }

        submitWithSelectedPayment();
    }
}
