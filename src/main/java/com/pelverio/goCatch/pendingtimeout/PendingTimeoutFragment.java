/*
 * Offers the passenger ways to retry a pending ride request: another vehicle class or a driver
 * incentive. onCreateView builds the retry choices from the vehicle class selected in the shared
 * TripContext singleton, and it shows an inline incentive section only in peak periods. Picking a
 * retry choice writes a new vehicle class into TripContext and asks QuoteRepository for a quote.
 * onSuccess then either submits the job with the saved payment method's id or, when a wallet is
 * selected, goes through Google Pay and submits with the returned token. Incentive amounts are
 * kept in TripContext's extra notes and sent as the job's tip.
 */
package com.pelverio.goCatch.pendingtimeout;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.choices.TimeoutChoice;
import com.pelverio.goCatch.choices.TimeoutIncentiveChoice;
import com.pelverio.goCatch.data.ApiClient.VehicleClass;
import com.pelverio.goCatch.data.PaymentMethod.PaymentType;
import com.pelverio.goCatch.ui.dialog.fragment.OneButtonDialogFragment;
import com.pelverio.goCatch.payment.PaymentItem;
import com.pelverio.goCatch.payment.googlepay.GooglePayClient;
import com.pelverio.goCatch.payment.googlepay.GooglePayListener;
import com.pelverio.goCatch.payment.samsungpay.SamsungPayClient;
import com.pelverio.goCatch.payment.samsungpay.SamsungPayListener;
import com.pelverio.goCatch.home.request.QuoteRepository;
import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.payment.PaymentMethodManager;
import com.pelverio.goCatch.segmented.GenericDialog;
import com.pelverio.goCatch.segmented.GenericDialog.Severity;
import com.pelverio.goCatch.segmented.ProgressWheel;
import com.pelverio.goCatch.segmented.SegmentedViewUtils;
import com.pelverio.goCatch.services.JobEventHandler;
import com.pelverio.goCatch.services.JobEventHandler.JobEvent;
import com.pelverio.goCatch.ui.ActionBarFragment;
import com.pelverio.goCatch.util.CurrencyTextWatcher;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.Month;
import org.threeten.bp.LocalDateTime;

public class PendingTimeoutFragment extends ActionBarFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, QuoteRepository.QuoteCallback, GooglePayListener,
        SamsungPayListener {
    EditText incentiveInput;
    Button repostButton;
    Button noThanksButton;
    ScrollView scrollView;
    private ProgressWheel progressWheel;
    PendingTimeoutAdapter adapter;
    ProgressDialog progressDialog;
    private ImageView titleImage;
    private Button cancelButton;
    private ListView actionsList;
    private GooglePayClient googlePayClient;
    private SamsungPayClient samsungPayClient;
    /**
     * Set from the latest quote's raw-amount field and used as the price in cents for wallet
     * payment requests; if a quote omits the field, the previous value (0 at first) is kept.
     */
    private long rawAmount;
    /**
     * These ids link each list row to its action in onItemClick, so they must stay distinct; as
     * final int constants they can serve as switch case labels.
     */
    private final int rideshareChoiceId = 305154360;
    private final int taxiChoiceId = 22644515;
    private final int maxiChoiceId = 26223429;
    private final int premiumChoiceId = 25637940;
    private final int premiumTaxiChoiceId = 3416850;
    private final int incentiveChoiceId = 1411613241;

    public PendingTimeoutFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view exists so that requestRide and hideProgress can use it at any
        // time; it cannot be cancelled, so the passenger cannot dismiss it while a quote is
        // pending.
        this.progressDialog = new ProgressDialog(this.getContext(), R.style.PassengerInJobDialogtheme);
        this.progressDialog.setMessage("Please wait...");
        this.progressDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pending_timeout_fragment, container, false);
        TripContext trip = TripContext.getInstance();
        // The override replaces the selection before anything reads it, so the title text and the
        // choice list both follow the override.
        if (trip.getOverrideVehicleType() != null) {
            trip.setSelectedVehicleType(trip.getOverrideVehicleType());
        }

        this.actionsList = (ListView) root.findViewById(R.id.actions);
        this.actionsList.setOnItemClickListener(this);
        this.titleImage = (ImageView) root.findViewById(R.id.title_image);
        this.progressWheel = (ProgressWheel) root.findViewById(R.id.progress_wheel);
        ((TextView) root.findViewById(R.id.title_text)).setText(this.getString(R.string.pending_timeout_sorry, new Object[]{trip.getSelectedVehicleType().getDisplayName()}));
        this.cancelButton = (Button) root.findViewById(R.id.cancel_timeout_button);
        this.cancelButton.setOnClickListener(this);
        this.googlePayClient = new GooglePayClient(this.getActivity());
        this.googlePayClient.setListener(this);
        this.samsungPayClient = new SamsungPayClient(this.getActivity());
        this.samsungPayClient.setListener(this);
        this.scrollView = (ScrollView) root.findViewById(R.id.scroll_view);
        this.incentiveInput = (EditText) root.findViewById(R.id.driver_incentive_value);
        this.incentiveInput.addTextChangedListener(new CurrencyTextWatcher());
        // Prefills the field with an incentive saved earlier, because saveIncentive and the
        // incentive dialog both store it in extra notes.
        if (TripContext.getInstance().getExtraNotes() != null) {
            this.incentiveInput.setText(TripContext.getInstance().getExtraNotes());
        }

        this.incentiveInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Scroll the incentive field into view once the keyboard has appeared.
                    PendingTimeoutFragment.this.scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Rect rect = new Rect();
                            PendingTimeoutFragment.this.incentiveInput.getDrawingRect(rect);
                            // Converts the field's rectangle from its own coordinates into the
                            // scroll view's content coordinates, so that it can be compared with
                            // scrollY.
                            PendingTimeoutFragment.this.scrollView.offsetDescendantRectToMyCoords(PendingTimeoutFragment.this.incentiveInput, rect);
                            int scrollY = PendingTimeoutFragment.this.scrollView.getScrollY();
                            int visibleBottom = scrollY + PendingTimeoutFragment.this.scrollView.getHeight();
                            int visibleTop = scrollY + PendingTimeoutFragment.this.scrollView.getVerticalFadingEdgeLength();
                            // Scrolls so the field's top meets the visible top, but never past the
                            // end of the content; e.g. scrollY 100, height 600, fading edge 20,
                            // field top 900, content bottom 1500 gives visibleTop 120,
                            // visibleBottom 700, delta min(780, 800) = 780 and targetY 880.
                            int delta = Math.min(rect.top - visibleTop, PendingTimeoutFragment.this.scrollView.getChildAt(0).getBottom() - visibleBottom);
                            int targetY = PendingTimeoutFragment.this.scrollView.getScrollY() + delta;
                            SegmentedViewUtils.smoothScrollToAnimated(PendingTimeoutFragment.this.scrollView, targetY, 1000);
                        }
                    }, 375L);
                }

            }
        });
        this.repostButton = (Button) root.findViewById(R.id.repost_with_incentive);
        this.noThanksButton = (Button) root.findViewById(R.id.no_thanks);
        // The repost and no-thanks buttons only get listeners when this section is shown.
        if (this.isPeakHour()) {
            this.scrollView.setVisibility(View.VISIBLE);
            this.repostButton.setOnClickListener(this);
            this.noThanksButton.setOnClickListener(this);
        } else {
            this.scrollView.setVisibility(View.GONE);
        }

        // Runs after the override above, so the choices match the vehicle class the title shows.
        this.populateChoices();
        this.updateActionBar();
        return root;
    }

    private void populateChoices() {
        ArrayList<Object> choices = this.buildChoices(TripContext.getInstance().getSelectedVehicleType());
        this.adapter = new PendingTimeoutAdapter(this.getActivity(), choices);
        this.actionsList.setAdapter(this.adapter);
    }

    private ArrayList<Object> buildChoices(VehicleClass vehicleClass) {
        ArrayList<Object> choices = new ArrayList<>();
        // Switching on a null vehicle class throws NullPointerException, so a class must be
        // selected by this point; a class without a case gets an empty list.
        switch(vehicleClass) {
        case GOCAR:
            // For rideshare, the taxi retry is offered only when the STANDARD taxi count is above
            // zero, and it is placed above the incentive row.
            if (TripContext.getInstance().getTaxiCount(VehicleClass.STANDARD) > 0) {
                choices.add(new TimeoutChoice(this.taxiChoiceId, this.getString(R.string.pending_timeout_try_again_taxi), R.drawable.timeout_taxi));
            }

            choices.add(new TimeoutIncentiveChoice(this.incentiveChoiceId, this.getString(R.string.pending_timeout_add_driver_incentive), this.getString(R.string.pending_timeout_jump_to_front), R.drawable.timeout_driver_incentive));
            choices.add(new TimeoutChoice(this.rideshareChoiceId, this.getString(R.string.pending_timeout_try_again_rideshare), R.drawable.timeout_rideshare));
            break;
        case STANDARD:
            choices.add(new TimeoutChoice(this.taxiChoiceId, this.getString(R.string.pending_timeout_try_again_taxi), R.drawable.timeout_taxi));
            choices.add(new TimeoutIncentiveChoice(this.incentiveChoiceId, this.getString(R.string.pending_timeout_add_driver_incentive), this.getString(R.string.pending_timeout_jump_to_front), R.drawable.timeout_driver_incentive));
            // Rideshare is offered to a taxi passenger only when GOCAR vehicles are counted and
            // the payment is not cash; constant-first equals treats a null payment type as not
            // cash.
            if (TripContext.getInstance().getTaxiCount(VehicleClass.GOCAR) > 0 && !PaymentType.CASH.equals(PaymentMethodManager.getInstance().getSelectedMethod().getType())) {
                choices.add(new TimeoutChoice(this.rideshareChoiceId, this.getString(R.string.pending_timeout_try_again_rideshare), R.drawable.timeout_rideshare));
            }
            break;
        case MAXI:
            choices.add(new TimeoutChoice(this.maxiChoiceId, this.getString(R.string.pending_timeout_try_again_maxi), R.drawable.timeout_taxi));
            choices.add(new TimeoutIncentiveChoice(this.incentiveChoiceId, this.getString(R.string.pending_timeout_add_driver_incentive), this.getString(R.string.pending_timeout_jump_to_front), R.drawable.timeout_driver_incentive));
            break;
        case PREMIUM_GOCAR:
            choices.add(new TimeoutChoice(this.rideshareChoiceId, this.getString(R.string.pending_timeout_try_again_rideshare), R.drawable.timeout_rideshare));
            choices.add(new TimeoutIncentiveChoice(this.incentiveChoiceId, this.getString(R.string.pending_timeout_add_driver_incentive), this.getString(R.string.pending_timeout_jump_to_front), R.drawable.timeout_driver_incentive));
            choices.add(new TimeoutChoice(this.premiumChoiceId, this.getString(R.string.pending_timeout_try_again_premium), R.drawable.timeout_rideshare));
            break;
        case PREMIUM_TAXI:
            choices.add(new TimeoutChoice(this.premiumTaxiChoiceId, "Try again with Premium Taxi", R.drawable.timeout_taxi));
            choices.add(new TimeoutIncentiveChoice(this.incentiveChoiceId, this.getString(R.string.pending_timeout_add_driver_incentive), this.getString(R.string.pending_timeout_jump_to_front), R.drawable.timeout_driver_incentive));
        }

        return choices;
    }

    /**
     * The quote's result comes back through onSuccess or onFailure, which dismiss this progress
     * dialog or pass control on to the payment step.
     */
    public void requestRide() {
        this.showProgress();
        VehicleClass vehicleClass = TripContext.getInstance().getSelectedVehicleType();
        GoCatchPlace pickup = TripContext.getInstance().getPickup();
        GoCatchPlace destination = TripContext.getInstance().getDestination();
        QuoteRepository.getInstance().requestQuote(vehicleClass, pickup, destination, this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.cancel_timeout_button:
            this.goBack();
            break;
        case R.id.no_thanks:
            // When the incentive field has focus, the keyboard is hidden first and popping waits
            // 50 ms, giving the keyboard time to close before the fragment leaves.
            if (this.incentiveInput.hasFocus()) {
                AppUtils.hideKeyboard(this.getActivity());
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PendingTimeoutFragment.this.goBack();
                    }
                }, 50L);
            } else {
                this.goBack();
            }
            break;
        case R.id.repost_with_incentive:
            String amount = this.incentiveInput.getText().toString();
            // The confirmation dialog is shown only after saveIncentive has accepted and stored
            // the amount.
            if (this.saveIncentive(amount)) {
                String message = String.format("Do you agree to pay an additional $%1$s on top of your fare?", amount);
                AppUtils.createGenericDialog(this.getActivity(), "Driver Incentive Confirmation", message, 0, Severity.low, "Yes, I agree", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
            } else {
                // An empty input fails parsing, so it is shown as 0, e.g. "Sorry, $0 is not a
                // valid amount."
                amount = TextUtils.isEmpty(amount) ? "0" : amount;
                String message = String.format("Sorry, $%1$s is not a valid amount.", new Object[]{amount});
                AppUtils.createGenericDialog(this.getActivity(), "Invalid Driver Incentive", message, 0, Severity.high, "Okay", null).show();
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // The id comes from the item itself, not from the adapter's row id parameter; any
        // non-TimeoutChoice is cast to the incentive type.
        int choiceId = item instanceof TimeoutChoice ? ((TimeoutChoice) item).getId() : ((TimeoutIncentiveChoice) item).getId();
        // Each retry id writes its vehicle class into TripContext before requestRide reads it; the
        // incentive id only opens the dialog, and any other id does nothing.
        switch(choiceId) {
        case premiumTaxiChoiceId:
            TripContext.getInstance().setSelectedVehicleType(VehicleClass.PREMIUM_TAXI);
            this.requestRide();
            break;
        case taxiChoiceId:
            TripContext.getInstance().setSelectedVehicleType(VehicleClass.STANDARD);
            this.requestRide();
            break;
        case premiumChoiceId:
            TripContext.getInstance().setSelectedVehicleType(VehicleClass.PREMIUM_GOCAR);
            this.requestRide();
            break;
        case maxiChoiceId:
            TripContext.getInstance().setSelectedVehicleType(VehicleClass.MAXI);
            this.requestRide();
            break;
        case rideshareChoiceId:
            TripContext.getInstance().setSelectedVehicleType(VehicleClass.GOCAR);
            this.requestRide();
            break;
        case incentiveChoiceId:
            this.showIncentiveDialog();
        }

    }

    /**
     * Returns false without touching TripContext when the text does not parse as a double (this
     * includes empty text) or when the value is below 0 or above 200, e.g. "-1", "250" or "abc";
     * otherwise it stores the formatted amount and returns true.
     */
    private boolean saveIncentive(String incentive) {
        double value = 0.0D;

        try {
            value = Double.parseDouble(incentive);
            if (value < 0.0D) {
                return false;
            }

            if (value > 200.0D) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }

        incentive = AppUtils.formatTipAmount(incentive);
        // When the formatted amount is empty or "$0.00", extra notes are cleared instead, so a
        // zero incentive sends no tip.
        if (!TextUtils.isEmpty(incentive) && !"$0.00".equals(incentive)) {
            TripContext.getInstance().setExtraNotes(incentive);
        } else {
            TripContext.getInstance().setExtraNotes((String)null);
        }

        return true;
    }

    private void goBack() {
        this.getFragmentManager().popBackStack();
    }

    @Override
    protected ActionBarMode getActionBarMode() {
        return ActionBarMode.None;
    }

    @Override
    public boolean handleEvent(JobStatus status) {
        // Reports true only for the SCAN_TAXIS status.
        return JobStatus.SCAN_TAXIS.equals(status);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // Only the cancel button reacts to progress here, so the passenger cannot back out while a
        // job is being submitted; the blocking dialog is handled separately by showProgress and
        // hideProgress.
        this.cancelButton.setClickable(!visible);
    }

    @Override
    public int[] getMapPadding() {
        return new int[]{0, 0, 0, 0};
    }

    @Override
    public void onSuccess(JSONObject response) {
        // org.json's isNull is true both for a missing key and for JSON null, so rawAmount only
        // changes when the quote carries a value.
        if (!response.isNull("raw-amount")) {
            this.rawAmount = response.optLong("raw-amount");
        }

        // Without a rate card id the job cannot be built, so the quote is handled as a failure.
        if (!response.isNull("rate-card-id")) {
            int rateCardId = response.optInt("rate-card-id");
            TripContext.getInstance().setRateCardId(Integer.valueOf(rateCardId));
            // In the wallet path the dialog is dismissed before Google Pay takes over; the flow
            // then goes through onGooglePayReady and ends in submitJobWithToken with the token
            // from onPaymentReference or onActivityResult.
            if (PaymentMethodManager.getInstance().isWalletSelected()) {
                this.hideProgress();
                // googlePayClient is null after onDestroyView, so a quote that arrives after the
                // view is gone starts no payment.
                if (this.googlePayClient != null) {
                    this.googlePayClient.checkReadyToPay();
                }
            } else {
                this.submitJob();
            }
        } else {
            this.onFailure();
        }

    }

    @Override
    public void onFailure() {
        this.hideProgress();
        OneButtonDialogFragment dialog = OneButtonDialogFragment.newInstance("Resend Job Error", "A problem was encountered when re-dispatching the job. Please try again later");
        // getFragmentManager is null once the fragment is detached, and then the error dialog is
        // skipped.
        if (this.getFragmentManager() != null) {
            dialog.show(this.getFragmentManager(), (String)null);
        }

    }

    private void showProgress() {
        // Each guard skips the call when the dialog is already in the target state, so repeated
        // show or hide calls do nothing.
        if (this.progressDialog != null && !this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }

    }

    private void hideProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

    }

    private void submitJob() {
        this.setProgressVisible(true);
        TripContext trip = TripContext.getInstance();

        try {
            JSONObject job = new JSONObject();
            JSONObject paymentMethod = new JSONObject();
            // The saved method's id is a string that must parse as an int to be sent.
            paymentMethod.put("id", Integer.parseInt(PaymentMethodManager.getInstance().getSelectedMethod().getId()));
            job.put("origin", trip.getOrigin());
            job.put("pickup", trip.getPickup());
            job.put("destination", trip.getDestination());
            // org.json's put with a null value removes the key, so a cleared incentive leaves the
            // job with no tip key at all.
            job.put("tip", trip.getExtraNotes());
            job.put("instructions", trip.getInstructions());
            job.put("vehicleClass", trip.getSelectedVehicleType());
            job.put("rateCardId", trip.getRateCardId());
            job.put("payment-method", paymentMethod);
            JobEventHandler.handleEvent(JobEvent.createJob, job);
        } catch (JSONException e) {
            this.showErrorDialog(JobEvent.createJob.getMessage());
        }

    }

    /**
     * Builds the same job fields as submitJob, except that payment-method carries the wallet type
     * and token instead of a saved id; the two builders must be changed together.
     */
    private void submitJobWithToken(String token) {
        this.setProgressVisible(true);
        TripContext trip = TripContext.getInstance();

        try {
            JSONObject job = new JSONObject();
            JSONObject paymentMethod = new JSONObject();
            paymentMethod.put("type", PaymentMethodManager.getInstance().getSelectedMethod().getType().toString());
            paymentMethod.put("token", token);
            job.put("origin", trip.getOrigin());
            job.put("pickup", trip.getPickup());
            job.put("destination", trip.getDestination());
            job.put("tip", trip.getExtraNotes());
            job.put("instructions", trip.getInstructions());
            job.put("vehicleClass", trip.getSelectedVehicleType());
            job.put("rateCardId", trip.getRateCardId());
            job.put("payment-method", paymentMethod);
            JobEventHandler.handleEvent(JobEvent.createJob, job);
        } catch (JSONException e) {
            this.showErrorDialog(JobEvent.createJob.getMessage());
        }

    }

    private void showIncentiveDialog() {
        GenericDialog dialog = new GenericDialog(this.getActivity(), null, R.drawable.dialog_icon_driver_incentive, R.layout.driver_incentive_dialog_content, "Save", null);
        final TextView incentiveView = (TextView)dialog.findViewById(R.id.driver_incentive_value);
        SegmentedGroup segmentedGroup = (SegmentedGroup)dialog.findViewById(R.id.segmented_group);
        String currentIncentive = TripContext.getInstance().getExtraNotes();
        // The selector starts from the incentive already in extra notes, so reopening the dialog
        // shows the last saved amount.
        SegmentedViewUtils.setupIncentiveSelector(dialog, incentiveView, segmentedGroup, currentIncentive);
        dialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no incentive row exists, Save changes nothing; unlike saveIncentive, this
                // path stores the dialog text without the parse and range check.
                TimeoutIncentiveChoice incentiveChoice = (TimeoutIncentiveChoice)PendingTimeoutFragment.this.adapter.findItemById(PendingTimeoutFragment.this.incentiveChoiceId);
                if (incentiveChoice != null) {
                    String amount = incentiveView.getText().toString();
                    incentiveChoice.setAmountText(amount);
                    TripContext.getInstance().setExtraNotes(!TextUtils.isEmpty(amount) && !"$0.00".equals(amount) ? amount : null);
                    // Redraws the list so the incentive row shows the new amount text.
                    PendingTimeoutFragment.this.adapter.notifyDataSetChanged();
                }

            }
        });
        dialog.show();
    }

    // The incentive offer is only shown within the holiday period, on New Year's Eve/Day
    // and during late-night hours.
    private boolean isPeakHour() {
        LocalDate periodStart = LocalDate.of(2016, 12, 1);
        LocalDate periodEnd = LocalDate.of(2017, 1, 2);
        LocalDateTime bookingTime = TripContext.getInstance().getBookingTime();
        // A missing booking time falls back to LocalDateTime.now().
        if (bookingTime == null) {
            bookingTime = LocalDateTime.now();
        }

        boolean peak;
        // Checks the booking date against periodStart..periodEnd inclusive; outside that period
        // the result is false at any hour.
        if (!bookingTime.toLocalDate().isBefore(periodStart) && !bookingTime.toLocalDate().isAfter(periodEnd)) {
            DayOfWeek[] weekdays = new DayOfWeek[]{DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY, DayOfWeek.THURSDAY, DayOfWeek.FRIDAY};
            int[] lateHours = new int[]{21, 22, 23};
            boolean newYear = Month.DECEMBER.equals(bookingTime.getMonth()) && bookingTime.getDayOfMonth() == 31 || Month.JANUARY.equals(bookingTime.getMonth()) && bookingTime.getDayOfMonth() == 1;
            // Monday to Friday, 21:00 to 23:59; e.g. a Friday at 22:30 within the period is peak.
            boolean weekdayLate = ArrayUtils.contains(weekdays, bookingTime.getDayOfWeek()) && ArrayUtils.contains(lateHours, bookingTime.getHour());
            DayOfWeek[] nightAfterWeekdays = new DayOfWeek[]{DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY, DayOfWeek.THURSDAY, DayOfWeek.FRIDAY, DayOfWeek.SATURDAY};
            int[] earlyHours = new int[]{0, 1};
            // Tuesday to Saturday, 00:00 to 01:59, covering the small hours after each weekday
            // evening; e.g. Saturday 00:30 counts through this rule.
            boolean weekdayEarly = ArrayUtils.contains(nightAfterWeekdays, bookingTime.getDayOfWeek()) && ArrayUtils.contains(earlyHours, bookingTime.getHour());
            int[] saturdayHours = new int[]{18, 19, 20, 21, 22, 23};
            boolean weekendNight;
            // Saturday from 18:00 to 23:59, or Sunday from 00:00 to 02:59; e.g. Sunday at 03:00 is
            // not peak unless the newYear rule applies.
            if (DayOfWeek.SATURDAY.equals(bookingTime.getDayOfWeek()) && ArrayUtils.contains(saturdayHours, bookingTime.getHour())) {
                weekendNight = true;
            } else {
                int[] sundayHours = new int[]{0, 1, 2};
                weekendNight = DayOfWeek.SUNDAY.equals(bookingTime.getDayOfWeek()) && ArrayUtils.contains(sundayHours, bookingTime.getHour());
            }

            peak = newYear || weekdayLate || weekdayEarly || weekendNight;
        } else {
            peak = false;
        }

        return peak;
    }

    @Override
    protected String getScreenName() {
        return "PendingTimeout";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the Google Pay payment request.
        if (requestCode == 25289) {
            // Any non-empty token submits the job; an empty result does nothing, and super still
            // receives every result.
            String token = GooglePayClient.parsePaymentResult(resultCode, data);
            if (!TextUtils.isEmpty(token)) {
                this.submitJobWithToken(token);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the listeners and dropping the clients keeps late payment callbacks away from a
        // destroyed view, and the dialog is dismissed so it does not outlive the view.
        if (this.googlePayClient != null) {
            this.googlePayClient.clearListener();
            this.googlePayClient = null;
        }

        if (this.samsungPayClient != null) {
            this.samsungPayClient.clearListener();
            this.samsungPayClient = null;
        }

        this.hideProgress();
    }

    @Override
    public void onGooglePayReady() {
        // The price comes from rawAmount of the most recent successful quote.
        PaymentItem item = new PaymentItem();
        item.setPriceCents(this.rawAmount);
        this.googlePayClient.requestPayment(item, this.getActivity());
    }

    @Override
    public void onGooglePayNotReady() {
    }

    @Override
    public void onPaymentReference(String token) {
        // A token delivered here follows the same submission path as one parsed in
        // onActivityResult.
        this.submitJobWithToken(token);
    }

    @Override
    public void onSamsungPayReady() {
        // Uses the same price source as the Google Pay path and also sets a description.
        PaymentItem item = new PaymentItem();
        item.setPriceCents(this.rawAmount);
        item.setDescription("ExampleCab Ride");
        this.samsungPayClient.requestPayment(item);
    }

    @Override
    public void onSamsungPayNotReady() {
    }
}
