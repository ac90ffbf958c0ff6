/*
 * Shows a passenger's confirmed booking and lets the passenger call support or cancel the booking.
 * The booking comes from the fragment arguments under "confirmed-booking" and fills a state
 * indicator and a details panel. The fragment registers with BookingManager in onCreateView and
 * unregisters in onDestroyView, so request results only reach it while its view exists. To cancel,
 * the user clicks the button and confirms in a dialog, a spinner replaces the button,
 * cancelBooking is sent, and the success or failure callback brings the button back. On success
 * the fragment also refreshes the booking list and pops the back stack.
 */
package com.pelverio.goCatch.booking.confirm;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.model.Booking;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.segmented.BookingProgressIndicatorView;
import com.pelverio.goCatch.segmented.GenericDialog;
import com.pelverio.goCatch.segmented.JobInfoPanel;
import com.pelverio.goCatch.segmented.SegmentedViewUtils;
import com.pelverio.goCatch.services.http.BookingManager;
import com.pelverio.goCatch.ui.ActionBarFragment;

import java.util.Locale;

import org.json.JSONObject;

public class PassengerConfirmFragment
        extends ActionBarFragment
        implements MenuItem.OnMenuItemClickListener, View.OnClickListener, BookingManager.BookingListener {

    /**
     * Read once in onCreate. onCreateView, dialPhoneNumber and the cancel dialog use it without a
     * null check, so the arguments must carry a booking.
     */
    private Booking booking;

    private BookingProgressIndicatorView progressIndicator;
    private JobInfoPanel jobInfoPanel;
    /**
     * The progress bar and cancelButton are swapped as a pair by showProgress and
     * showCancelButton.
     */
    private ProgressBar progressBar;
    private Button cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the call-support item never appears.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            Bundle args = getArguments();
            booking = args.getParcelable("confirmed-booking");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passenger_confirm_fragment, container, false);

        progressIndicator = (BookingProgressIndicatorView) view.findViewById(R.id.progressIndicatorPanel);
        jobInfoPanel = (JobInfoPanel) view.findViewById(R.id.bookingDetailsPanel);
        progressBar = (ProgressBar) view.findViewById(R.id.actionProgress);
        cancelButton = (Button) view.findViewById(R.id.cancel_booking);

        cancelButton.setOnClickListener(this);
        progressIndicator.setBookingState(booking.getState());

        // This registration must be paired with removeListener in onDestroyView, otherwise
        // callbacks would keep reaching a fragment whose view is gone.
        BookingManager.getInstance().addListener(this);

        showBookingDetails(booking);

        tintProgressBar();

        return view;
    }

    @Override
    protected ActionBarMode getActionBarMode() {
        return ActionBarMode.None;
    }

    @Override
    public void applyActionBarMode() {
        super.applyActionBarMode();
        // Locale.ENGLISH keeps the digits in ASCII on any device locale; for example, an ID of
        // 1234 gives the title "Booking ID: 1234".
        if (booking != null) {
            openScreen(String.format(Locale.ENGLISH, "Booking ID: %d", booking.getBookingId()));
        } else {
            openScreen("Advance Booking");
        }
    }

    @Override
    protected String getScreenName() {
        return "Confirmed";
    }

    @Override
    public void onDestroyView() {
        BookingManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call. A
     * null or empty support number does nothing.
     */
    private void dialPhoneNumber() {
        String supportNumber = booking.getSupportNumber();
        if (!TextUtils.isEmpty(supportNumber)) {
            String uri = "tel:" + supportNumber;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        }
    }

    /**
     * Does nothing while the fragment has no context. Before Lollipop, both drawables are wrapped
     * with DrawableCompat so they can be tinted: the progress drawable becomes teal and the
     * indeterminate one transparent. On Lollipop and later, only the indeterminate drawable is
     * changed, by multiplying it with teal.
     */
    private void tintProgressBar() {
        if (getContext() != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Drawable progressDrawable = DrawableCompat.wrap(progressBar.getProgressDrawable());
                Drawable indeterminate = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
                DrawableCompat.setTint(progressDrawable, ContextCompat.getColor(getContext(), R.color.teal_500));
                DrawableCompat.setTint(indeterminate, Color.TRANSPARENT);
                progressBar.setProgressDrawable(progressDrawable);
                progressBar.setIndeterminateDrawable(indeterminate);
            } else {
                progressBar.getIndeterminateDrawable()
                        .setColorFilter(ContextCompat.getColor(getContext(), R.color.teal_500), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * Each optional field is either filled or hidden with GONE, so missing data leaves no empty
     * rows. Remuneration is always hidden, and the vehicle class is shown only when the fragment
     * has a context to load its drawable.
     */
    private void showBookingDetails(Booking booking) {
        jobInfoPanel.setRemunerationVisibility(View.GONE);
        if (booking.getPickupTime() != null) {
            jobInfoPanel.setEstimatedTimeLabel("PICKUP TIME");
            jobInfoPanel.setEstimatedTime(booking.getFormattedPickupRange());
        } else {
            jobInfoPanel.setEstimatedTimeVisibility(View.GONE);
        }
        if (booking.getPickup() != null) {
            jobInfoPanel.setPickup(booking.getPickup().addressFull());
        } else {
            jobInfoPanel.setPickupVisibility(View.GONE);
        }
        if (booking.getDestination() != null) {
            jobInfoPanel.setDestination(booking.getDestination().addressFull());
        } else {
            jobInfoPanel.setDestinationVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(booking.getInstructions())) {
            jobInfoPanel.setTripNotes(booking.getInstructions());
        } else {
            jobInfoPanel.setTripNotesVisibility(View.GONE);
        }

        if (booking.getVehicleClass() != null && getContext() != null) {
            jobInfoPanel.setVehicleClass(booking.getVehicleClass().getDisplayName());
            jobInfoPanel.setJobTypeDrawable(ContextCompat.getDrawable(getContext(), R.drawable.navy_rectangle_top_corners));
        }
    }

    /**
     * Returns true only for CONFIRMED. A null status gives false because equals is called on the
     * constant.
     */
    @Override
    public boolean handleEvent(JobStatus status) {
        return JobStatus.CONFIRMED.equals(status);
    }

    @Override
    public void showInAppMessage() {
        super.showInAppMessage();
    }

    @Override
    public void showErrorDialog(String message) {
        super.showErrorDialog(message);
    }

    @Override
    public int[] getMapPadding() {
        // No padding on any of the four sides.
        return new int[] { 0, 0, 0, 0 };
    }

    @Override
    public void setProgressVisible(boolean visible) {

    }

    @Override
    public void onBookingsLoaded() {

    }

    @Override
    public void onBookingsUpdated() {

    }

    /**
     * Cancelling always goes through the confirmation dialog. The request itself is sent only from
     * the dialog's confirm handler.
     */
    private void requestCancel() {
        showCancelDialog();
    }

    private void showCancelDialog() {
        AppUtils.createGenericDialog(getActivity(),
                getString(R.string.advance_booking_please_confirm_cancellation),
                getString(R.string.advance_booking_confirm_cancellation_passenger_with_fee_text),
                R.drawable.advance_booking_cancel_confirmation,
                GenericDialog.Severity.high,
                getString(R.string.advance_booking_confirm_cancellation),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The spinner replaces the cancel button until onBookingRequestSuccess or
                        // onBookingRequestFailed swaps them back.
                        showProgress();
                        // The result comes back asynchronously through onBookingRequestSuccess or
                        // onBookingRequestFailed.
                        BookingManager.getInstance().cancelBooking(booking.getBookingId());
                    }
                }).show();
    }

    private void showProgress() {
        SegmentedViewUtils.switchVisibility(cancelButton, progressBar);
    }

    private void showCancelButton() {
        SegmentedViewUtils.switchVisibility(progressBar, cancelButton);
    }

    @Override
    public void onBookingRequestSuccess(BookingManager.BookingRequestType requestType, JSONObject responseObject) {
        // Only a successful cancel is handled here; success for any other request type is ignored.
        // After a cancel, the bookings are fetched again so other screens see the change, and the
        // back stack is popped to leave this screen.
        if (BookingManager.BookingRequestType.cancelBooking.equals(requestType)) {
            showCancelButton();
            BookingManager.getInstance().fetchBookings();
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onBookingRequestFailed(BookingManager.BookingRequestType requestType, String error) {
        // Runs for every request type, not only cancel, so the button comes back after any
        // failure; for example, an error of "timeout" shows the toast "Failed: timeout".
        showCancelButton();
        Toast.makeText(getActivity(), "Failed: " + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // onMenuItemClick matches on the ID 467239, so that ID and the case label must stay the
        // same.
        MenuItem contactSupport = menu.add(Menu.NONE, 467239, 1, R.string.call_support);
        MenuItemCompat.setShowAsAction(contactSupport, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // The icon and the listener are set through index 0 of the menu rather than through the
        // contactSupport reference.
        menu.getItem(0).setIcon(R.drawable.ic_call_support).setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning true consumes the support click. Other IDs return false so that other handlers
        // can process them.
        switch (item.getItemId()) {
            case 467239:
                dialPhoneNumber();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button has this fragment as its click listener.
        switch (v.getId()) {
            case R.id.cancel_booking:
                requestCancel();
                break;
            default:
                break;
        }
    }
}
