/*
 * Shows the user's advance bookings in a pull-to-refresh list, with an empty-state panel whose
 * title and text depend on whether the app is in driver mode. While its view exists, the fragment
 * is registered as a listener on the BookingManager singleton. It asks the manager for bookings on
 * resume, on swipe, and in driver mode when the view is built; the manager's callbacks then refill
 * the adapter, toggle the empty view and stop the refresh spinner. The register-interest button
 * sends a separate express-interest request and swaps the title image for a progress wheel until a
 * success or failure callback arrives. When created inside HomeActivity, it may also show a
 * first-booking dialog.
 */
package com.pelverio.goCatch.ui.account;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.model.Booking;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.segmented.BookingListAdapter;
import com.pelverio.goCatch.segmented.GenericDialog;
import com.pelverio.goCatch.segmented.ProgressWheel;
import com.pelverio.goCatch.services.http.BookingManager;
import com.pelverio.goCatch.ui.ActionBarFragment;
import com.pelverio.goCatch.ui.dialogs.FirstBookingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdvancedBookingsFragment extends ActionBarFragment implements SwipeRefreshLayout.OnRefreshListener,
                                                                            View.OnClickListener,
                                                                            BookingListAdapter.OnItemClickListener,
                                                                            BookingManager.BookingListener {

    private RecyclerView bookingsList;
    private View emptyView;
    private BookingListAdapter bookingsAdapter;
    /**
     * onItemClick indexes into this field, so click positions match only while the field and the
     * adapter hold the same bookings in the same order. onBookingsUpdated keeps them in step by
     * reassigning this field from the manager and then refilling the adapter from it.
     */
    private List<Booking> bookings = new ArrayList<>();
    private SwipeRefreshLayout swipeContainer;

    private TextView centerTitle;
    private TextView centerInformation;
    private Button registerInterestButton;
    private ImageView titleImage;
    private ProgressWheel progressWheel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first-booking dialog is considered only when the host is HomeActivity, and
        // TripContext is asked only in that case.
        if (getActivity() instanceof HomeActivity) {
            boolean shouldShowFirstBookingDialog = TripContext.getInstance().consumeBookingUpdated();
            if (shouldShowFirstBookingDialog) {
                FirstBookingDialog firstBookingFragment = new FirstBookingDialog();
                // The fragment manager is checked before showing, so the dialog is skipped rather
                // than shown with no manager.
                if (getFragmentManager() != null) {
                    firstBookingFragment.show(getFragmentManager(), null);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, 
                             ViewGroup container, 
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.advanced_bookings_available_fragment, container, false);
        bookingsList = view.findViewById(R.id.bookings);
        emptyView = view.findViewById(R.id.empty);

        // The adapter starts with whatever the field already holds, which is an empty list on
        // first creation.
        bookingsAdapter = new BookingListAdapter(getActivity(), bookings);
        bookingsAdapter.setOnItemClickListener(this);
        bookingsList.setAdapter(bookingsAdapter);
        bookingsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        titleImage = view.findViewById(R.id.title_image);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        centerTitle = view.findViewById(R.id.center_title);
        centerInformation = view.findViewById(R.id.center_information);
        registerInterestButton = view.findViewById(R.id.register_interest_button);
        registerInterestButton.setOnClickListener(this);

        swipeContainer = view.findViewById(R.id.swipe_container);
        setupSwipeColors();
        swipeContainer.setOnRefreshListener(this);

        // Registering here and unregistering in onDestroyView ties the callbacks below, which all
        // touch views, to the lifetime of the view.
        BookingManager.getInstance().addListener(this);
        // This call must come after registration, because in driver mode it starts a fetch whose
        // result has to reach this fragment's callbacks.
        updateCenterText();

        return view;
    }

    @Override
    public void onDestroyView() {
        BookingManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    private void setupSwipeColors() {
        swipeContainer.setColorSchemeResources(R.color.bonus_blue);
    }

    private void updateCenterText() {
        // In driver mode the list is fetched straight away and the "no bookings available" texts
        // are shown. In every other mode the plan-ahead texts are shown and no fetch starts from
        // here.
        if (Settings.Mode.driverMode.equals(Settings.getInstance().getMode())) {
            startRefresh();
            centerTitle.setText(R.string.advance_booking_no_bookings);
            centerInformation.setText(R.string.advance_booking_no_bookings_available);
        } else {
            centerTitle.setText(R.string.advance_booking_plan_ahead);
            centerInformation.setText(R.string.advance_booking_dont_leave_last_minute);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.register_interest_button) {
            registerInterest();
        }
    }

    private void registerInterest() {
        // Progress is shown before the request goes out, so the button is already unclickable
        // while the request is pending.
        showProgress();
        BookingManager.getInstance().fetchExpressInterestBookings();
    }

    private void showProgress() {
        titleImage.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);
        // Making the button unclickable blocks repeated express-interest requests until
        // hideProgress runs from either request callback.
        registerInterestButton.setClickable(false);
    }

    private void hideProgress() {
        progressWheel.setVisibility(View.GONE);
        titleImage.setVisibility(View.VISIBLE);
        registerInterestButton.setClickable(true);
    }

    private void startRefresh() {
        // The spinner is cleared by onBookingsUpdated, by onBookingsLoaded, or by either request
        // callback, whichever the manager calls.
        swipeContainer.setRefreshing(true);
        BookingManager.getInstance().fetchBookings();
    }

    @Override
    public void onItemClick(int position) {
        Booking booking = bookings.get(position);
        if (booking != null && getActivity() != null) {
            ((HomeActivity)getActivity()).showBookingDetails(booking);
        }
    }

    private void updateEmptyVisibility() {
        // The adapter's count is used rather than the field, so the empty view reflects what is
        // actually displayed.
        if (bookingsAdapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            bookingsList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            bookingsList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void applyActionBarMode() {
        super.applyActionBarMode();
        openScreen("Advance Bookings");
    }

    @Override
    public void onResume() {
        super.onResume();
        startRefresh();
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // No-op, overriden.
    }

    @Override
    protected ActionBarMode getActionBarMode() {
        return navigationModeForRole();
    }

    @Override
    public boolean handleEvent(JobStatus jobStatus) {
        // The result is false for AWAITING_CONFIRMATION, OFFERED_BOOKING and CONFIRMED, and true
        // for every other status. For example, CONFIRMED gives false.
        return !JobStatus.AWAITING_CONFIRMATION.equals(jobStatus)
                && !JobStatus.OFFERED_BOOKING.equals(jobStatus)
                && !JobStatus.CONFIRMED.equals(jobStatus);
    }

    @Override
    public int[] getMapPadding() {
        return new int[] { 0,0,0,0 };
    }

    @Override
    protected String getScreenName() {
        return "AdvancedBookingsList";
    }

    @Override
    public void onBookingRequestSuccess(BookingManager.BookingRequestType requestType, JSONObject result) {
        // Every successful request clears both the progress wheel and the swipe spinner, whatever
        // its type. Only an express-interest success opens the thank-you dialog.
        hideProgress();
        swipeContainer.setRefreshing(false);
        if (BookingManager.BookingRequestType.passengerBookingsExpressInterest.equals(requestType)) {
            String message = "Thanks for registering your interest in our new Advance Bookings functionality. We will be in touch.";
            GenericDialog dialog = AppUtils.createGenericDialog(getActivity(), "Thanks!", message, R.drawable.advance_booking_tick_white, GenericDialog.Severity.low, getString(R.string.great), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pressing the dialog's button pops this screen off the back stack.
                    getFragmentManager().popBackStack();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBookingRequestFailed(BookingManager.BookingRequestType requestType, String error) {
        // Failures are cleaned up the same way as successes, but only an express-interest failure
        // is reported to the user, as a toast with the error text appended.
        hideProgress();
        swipeContainer.setRefreshing(false);
        if (BookingManager.BookingRequestType.passengerBookingsExpressInterest.equals(requestType)) {
            Toast.makeText(getActivity(), "Failed to register interest: " + error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBookingsUpdated() {
        // The field is replaced by the manager's list, and the adapter is cleared and refilled
        // from it so the two stay aligned.
        bookings = BookingManager.getInstance().getBookings();
        bookingsAdapter.clearBookings();
        bookingsAdapter.addBookings(bookings);
        updateEmptyVisibility();
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void onBookingsLoaded() {
        // This callback only ever makes the empty view visible; it never hides it or changes the
        // list's visibility.
        if (BookingManager.getInstance().getBookings().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        startRefresh();
    }

    private ActionBarMode navigationModeForRole() {
        // Drivers get the Settings action bar mode, and all other modes get Up navigation.
        if (Settings.Mode.driverMode.equals(Settings.getInstance().getMode())) {
            return ActionBarMode.Settings;
        } else {
            return ActionBarMode.Up;
        }
    }
}
