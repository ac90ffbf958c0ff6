/*
 * Shows one advance booking passed in the fragment arguments: onCreate reads it, and onCreateView
 * binds it into the info panel and progress indicator and registers the fragment with
 * BookingManager until onDestroyView. Tapping cancel opens a confirmation dialog whose text
 * depends on whether the booking is CONFIRMED. Confirming swaps the cancel button for a progress
 * bar and asks BookingManager to cancel by booking id. The request callbacks put the button back.
 * A successful cancel also refreshes the bookings and pops this fragment off the back stack, while
 * a failure shows a toast with the error text.
 */
package com.pelverio.goCatch.booking.advanced;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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

/**
 * Implements the menu, click and booking listener interfaces itself, so menu taps, button taps and
 * booking request results all arrive at methods of this instance.
 */
public class AdvancedBookingDetailFragment extends ActionBarFragment implements MenuItem.OnMenuItemClickListener, View.OnClickListener, BookingManager.BookingListener {

    // Item id of the "call support" entry in the options menu
    private static final int MENU_CALL_SUPPORT = 467239;

    /**
     * Set once in onCreate; onCreateView, dialPhone and the cancel dialogs use it without a null
     * check, while applyActionBarMode checks for null.
     */
    private Booking booking;

    private BookingProgressIndicatorView progressIndicator;

    /**
     * showProgress and showCancelButton pass the button and progress bar to
     * SegmentedViewUtils.switchVisibility in opposite orders to move between the two.
     */
    private Button cancelButton;
    private ProgressBar progressBar;
    private JobInfoPanel infoPanel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The caller must supply a Bundle with a Booking under the "booking" key, since
        // onCreateView reads booking.getState() straight away.
        booking = args.getParcelable("booking");
        // Without this, onCreateOptionsMenu is not called and the call support item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.advanced_booking_detail_fragment, container, false);

        progressIndicator = (BookingProgressIndicatorView) root.findViewById(R.id.progressIndicatorPanel);

        progressBar = (ProgressBar) root.findViewById(R.id.actionProgress);
        infoPanel = (JobInfoPanel) root.findViewById(R.id.booking_info_panel);
        cancelButton = (Button) root.findViewById(R.id.cancel_booking);
        cancelButton.setOnClickListener(this);

        // The indicator takes the booking state once here; later booking list updates do not
        // change it, because onBookingsUpdated does nothing.
        progressIndicator.setBookingState(booking.getState());

        bindBooking(booking);
        tintProgressBar();
        // Paired with removeListener in onDestroyView, so request results only reach this fragment
        // while its views exist.
        BookingManager.getInstance().addListener(this);

        showInAppMessage();

        return root;
    }

    @Override
    public void applyActionBarMode() {
        super.applyActionBarMode();
        if (booking != null) {
            // Locale.ENGLISH keeps the id digits in Western form whatever the device locale, so id
            // 1042 gives "Booking ID: 1042".
            openScreen(String.format(Locale.ENGLISH, "Booking ID: %d", booking.getBookingId()));

        } else {
            openScreen("Advance Booking");
        }
    }

    @Override
    protected String getScreenName() {
        return "AdvancedBookingDetail";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem callItem = menu.add(Menu.NONE, MENU_CALL_SUPPORT, 1, R.string.call_support);
        MenuItemCompat.setShowAsAction(callItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // Sets the icon and click listener on the item at index 0, so its taps go to
        // onMenuItemClick.
        menu.getItem(0).setIcon(R.drawable.ic_call_support)
                .setOnMenuItemClickListener(this);
    }

    private void tintProgressBar() {

        // Before attach or after detach there is no context, and ContextCompat.getColor needs one.
        if (getContext() == null) {
            return;
        }

        // Pre-Lollipop progress drawables have to be wrapped to be tinted
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable progressDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(progressBar.getProgressDrawable());
            Drawable indeterminantDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(progressBar.getIndeterminateDrawable());

            android.support.v4.graphics.drawable.DrawableCompat.setTint(progressDrawable, ContextCompat.getColor(getContext(), R.color.teal_500));
            // A transparent tint hides the indeterminate animation, leaving only the teal progress
            // drawable visible on these versions.
            android.support.v4.graphics.drawable.DrawableCompat.setTint(indeterminantDrawable, Color.TRANSPARENT);

            progressBar.setProgressDrawable(progressDrawable);
            progressBar.setIndeterminateDrawable(indeterminantDrawable);
        } else {
            // On Lollipop and later only the indeterminate drawable gets the teal multiply filter;
            // the progress drawable keeps its default look.
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.teal_500), PorterDuff.Mode.MULTIPLY);
        }


    }


    @Override
    public int[] getMapPadding() {
        return new int[]{0, 0, 0, 0};
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // Matches the id given in onCreateOptionsMenu; any other id returns false so the item
            // is left for other handlers.
            case MENU_CALL_SUPPORT:
                dialPhone();
                return true;

            default:
                return false;
        }
    }

    @Override
    protected ActionBarMode getActionBarMode() {
        return ActionBarMode.Up;
    }

    @Override
    public void onDestroyView() {
        // Removed before super.onDestroyView so no result callback touches the views being torn
        // down.
        BookingManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

        // Only the cancel button is registered with this listener; other ids fall through and
        // nothing happens.
        switch (v.getId()) {

            case R.id.cancel_booking:
                onCancelClicked();
                break;
        }

    }

    private void dialPhone() {
        String support = booking.getSupportNumber();

        // A null or empty support number does nothing. ACTION_DIAL only opens the dialer with
        // "tel:" plus the number filled in, so no call is placed.
        if (!TextUtils.isEmpty(support)) {

            final String uri = "tel:" + support;
            final Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        }
    }

    @Override
    public boolean handleEvent(JobStatus event) {
        // Returns false for AWAITING_CONFIRMATION and OFFERED_BOOKING and true for every other
        // status, including null, because equals is called on the constants.
        return !JobStatus.AWAITING_CONFIRMATION.equals(event) && !JobStatus.OFFERED_BOOKING.equals(event);
    }

    private void bindBooking(Booking booking) {

        // Remuneration is always hidden here, whatever the booking holds.
        infoPanel.setRemunerationVisibility(View.GONE);


        // Each optional field is either filled in or hidden, so the panel shows no empty rows.
        if (booking.getPickupTime() != null) {
            infoPanel.setEstimatedTimeLabel("PICKUP TIME");
            infoPanel.setEstimatedTime(booking.getFormattedPickupRange());
        } else {
            infoPanel.setEstimatedTimeVisibility(View.GONE);
        }

        if (booking.getPickup() != null) {
            infoPanel.setPickup(booking.getPickup().addressFull());
        } else {
            infoPanel.setPickupVisibility(View.GONE);
        }

        if (booking.getDestination() != null) {
            infoPanel.setDestination(booking.getDestination().addressFull());
        } else {
            infoPanel.setDestinationVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(booking.getInstructions())) {
            infoPanel.setTripNotes(booking.getInstructions());
        } else {
            infoPanel.setTripNotesVisibility(View.GONE);
        }

        // There is no else here: with no vehicle class or no context, the panel keeps its layout
        // defaults for class and job type drawable.
        if (booking.getVehicleClass() != null && getContext() != null) {
            infoPanel.setVehicleClass(booking.getVehicleClass().getDisplayName());
            infoPanel.setJobTypeDrawable(ContextCompat.getDrawable(getContext(), R.drawable.navy_rectangle_top_corners));
        }
    }

    private void onCancelClicked() {
        showCancelConfirmation();
    }

    private void showCancelConfirmation() {

        // Only a CONFIRMED booking gets the text that mentions a fee; any other state, null
        // included, gets the plain text, and both confirm buttons do the same thing.
        if (Booking.BookingState.CONFIRMED.equals(booking.getState())) {
            AppUtils.createGenericDialog(getActivity(),
                    getString(R.string.advance_booking_please_confirm_cancellation),
                    getString(R.string.advance_booking_confirm_cancellation_passenger_with_fee_text),
                    R.drawable.advance_booking_cancel_confirmation,
                    GenericDialog.Severity.high,
                    getString(R.string.advance_booking_confirm_cancellation),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The progress view replaces the cancel button until onBookingRequestSuccess
                            // or onBookingRequestFailed restores it, which blocks a second tap while the
                            // request is in flight.
                            AdvancedBookingDetailFragment.this.showProgress();
                            // The outcome comes back asynchronously through
                            // onBookingRequestSuccess or onBookingRequestFailed.
                            BookingManager.getInstance().cancelBooking(booking.getBookingId());
                        }
                    }).show();
        } else {
            AppUtils.createGenericDialog(getActivity(),
                    getString(R.string.advance_booking_please_confirm_cancellation),
                    getString(R.string.advance_booking_confirm_cancellation_passenger_text),
                    R.drawable.advance_booking_cancel_confirmation,
                    GenericDialog.Severity.high,
                    getString(R.string.advance_booking_confirm_cancellation),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same steps as the CONFIRMED branch; only the dialog text differs.
                            AdvancedBookingDetailFragment.this.showProgress();
                            BookingManager.getInstance().cancelBooking(booking.getBookingId());
                        }
                    }).show();
        }
    }

    private void showProgress() {
        SegmentedViewUtils.switchVisibility(cancelButton, progressBar);
    }

    private void showCancelButton() {
        SegmentedViewUtils.switchVisibility(progressBar, cancelButton);
    }

    @Override
    public void setProgressVisible(boolean visible) {
    }

    @Override
    public void onBookingsUpdated() {

    }

    @Override
    public void onBookingsLoaded() {

    }

    @Override
    public void onBookingRequestSuccess(BookingManager.BookingRequestType requestType, JSONObject result) {

        // Success of any other request type is ignored, leaving the button and progress bar as
        // they are.
        if (BookingManager.BookingRequestType.cancelBooking.equals(requestType)) {
            showCancelButton();
            // Asks for a fresh booking list so earlier screens no longer show the cancelled
            // booking, then leaves this screen.
            BookingManager.getInstance().fetchBookings();
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onBookingRequestFailed(BookingManager.BookingRequestType requestType, String errorMessage) {
        // Runs for a failure of any request type, not just cancel, so the button always comes back
        // after an error.
        showCancelButton();

        // errorMessage is joined as is; a null message reads "Failed: null".
        Toast.makeText(getActivity(), "Failed: " + errorMessage, Toast.LENGTH_SHORT).show();
    }

}
