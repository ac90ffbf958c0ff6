/*
 * Runs a trip feedback screen. Subclasses supply the reason labels, matching email message
 * templates and a default thumbs-down reason. Thumbs up shows a progress dialog and sends a
 * positive vote straight away. Thumbs down swaps the main container for a detail panel, and its
 * text is sent as a negative vote from the Save menu item. The feedback button opens a bottom
 * sheet of reasons that composes a feedback email. Each vote goes through JobEventHandler and sets
 * the changed flag, and on destroy a changed fragment resets TripContext and clears the stored
 * trip notes.
 */
package com.pelverio.goCatch.ui.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.OptionsAdapter;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.listener.LocationListener;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.segmented.OptionsBottomSheet;
import com.pelverio.goCatch.services.JobEventHandler;
import com.pelverio.goCatch.services.LocationTracker;
import com.pelverio.goCatch.ui.ActionBarFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FeedbackFragment extends ActionBarFragment implements  MenuItem.OnMenuItemClickListener, View.OnClickListener, View.OnKeyListener, OptionsBottomSheet.OptionSelectedListener {
    public interface FeedbackHost extends LocationListener {
    }

    private ImageView thumbsUpImage;
    private ImageView thumbsDownImage;
    private Button feedbackButton;
    private ProgressDialog progressDialog;
    protected ConstraintLayout containerLayout;
    private ConstraintLayout thumbsDownDetailPanel;
    private EditText thumbsDownDetails;
    /**
     * Set only through setProgressVisible, which submitFeedback calls with true; when it is true,
     * onDestroy wipes the trip state.
     */
    private boolean changed;
    /**
     * Built in the same order as reasonNames, so a position picked in the bottom sheet can index
     * reasonMessages directly.
     */
    private List<OptionsAdapter.Option> reasonItems;
    private String[] reasonNames;
    private String[] reasonMessages;
    /**
     * Stays null until the detail panel is first opened, so a thumbs-up sent before that carries
     * no reason.
     */
    private ApiClient.ThumbsDownReason selectedReason;
    private FeedbackHost host;
    /**
     * Read by getActionBarMode; the detail panel switches it between Up and
     * HideActionBarWithoutAnimate.
     */
    private ActionBarMode actionBarMode = ActionBarMode.HideActionBarWithoutAnimate;

    /**
     * Throws ClassCastException unless the context implements FeedbackHost, so host is non-null
     * from here until onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FeedbackHost) {
            host = (FeedbackHost)context;
        }else {
            throw new ClassCastException("Context needs to be of type EndTripDelegate");
        }
    }

    /**
     * Runs after onAttach, so getContext is available for the dialog, and the subclass arrays must
     * already be ready because loadReasons calls the abstract getters here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initProgressDialog();
        loadReasons();

        setHasOptionsMenu(true);
    }

    /**
     * The thumbs-up image, the thumbs-down image and the feedback button all route to this
     * fragment's onClick, which switches on the view id.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        thumbsUpImage= view.findViewById(R.id.thumbs_up_image);
        thumbsDownImage= view.findViewById(R.id.thumbs_down_image);
        feedbackButton =  view.findViewById(R.id.feedback_button);
        containerLayout = view.findViewById(R.id.view_container);
        thumbsDownDetailPanel = view.findViewById(R.id.thumbs_down_detail_panel);
        thumbsDownDetails = view.findViewById(R.id.thumbs_down_details);

        thumbsDownImage.setOnClickListener(this);
        thumbsUpImage.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
    }

    /**
     * The progress dialog is dismissed here too, so it is not left on screen once the fragment is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (changed) {
            TripContext.reset();
            Settings.getInstance().clearAllTripNotes();
        }

        hideProgress();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.host = null;
    }

    @Override
    protected ActionBarMode getActionBarMode() {
        return actionBarMode;
    }

    /**
     * Returns true for ABANDONED, FEEDBACK, PAID and NO_SHOW, and false for DELIVERED,
     * PAYMENT_FAILED and any other status.
     */
    @Override
    public boolean handleEvent(JobStatus status) {
        switch (status) {
            case DELIVERED:
                return false;
            case PAYMENT_FAILED:
                return false;
            case ABANDONED:
                return true;
            case FEEDBACK:
                return true;
            case PAID:
                return true;
            case NO_SHOW:
                return true;
            default:
                return false;
        }
    }

    /**
     * Does not touch the progress dialog; it only records the value in changed, which decides
     * whether onDestroy resets the trip.
     */
    @Override
    public void setProgressVisible(boolean visible) {
        changed = visible;
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(getContext(), R.style.PassengerInJobDialogtheme);
        progressDialog.setTitle("Please wait...");
        progressDialog.setCancelable(false);
    }

    /**
     * Called once from onCreate; an empty reasonNames array leaves the picker with no options.
     */
    private void loadReasons() {
        this.reasonNames = getReasonNames();
        this.reasonMessages = getReasonMessages();
        reasonItems = new ArrayList<>();

        for (String reasonName : reasonNames) {
            reasonItems.add(new OptionsAdapter.Option(reasonName));
        }
    }

    @Override
    public int[] getMapPadding() {
        return new int[]{0, 0, 0, 0};
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_button:
                showReasonPicker();
                break;
            case R.id.thumbs_down_image:
                showDetailPanel();
                break;
            case R.id.thumbs_up_image: {
                // The dialog stays up until showErrorDialog or onDestroy hides it.
                showProgress();
                voteUp();
                break;
            }
        }
    }

    private void voteUp() {
        submitFeedback(true, null);
    }

    /**
     * With org.json, putting a null value removes the key. A thumbs-up sent before any panel visit
     * therefore becomes {"vote":true}, while a thumbs-down carries the reason's ordinal and the
     * typed comment.
     */
    private void submitFeedback(boolean thumbsUp, String comment) {
        setProgressVisible(true);

        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("vote", thumbsUp);
            requestJson.put("reason", selectedReason != null ? selectedReason.ordinal() : null);
            requestJson.put("comment", comment);
            JobEventHandler.handleEvent(JobEventHandler.JobEvent.sendFeedback, requestJson);
        }
        catch (JSONException e) {
            // Routed through this class's showErrorDialog, which also dismisses the progress
            // dialog.
            showErrorDialog(JobEventHandler.JobEvent.sendFeedback.getMessage());
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void showProgress() {
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * -1 means nothing was picked. Otherwise the chosen template is formatted with the current
     * trip id, so a template such as "Issue with trip %s" gets the id put in, and Locale.ENGLISH
     * keeps the digits Latin.
     */
    @Override
    public void onOptionSelected(View view, int option) {
        if (option != -1) {
            if (getContext() != null) {
                AppUtils.sendFeedbackEmail(getContext(), String.format(Locale.ENGLISH, reasonMessages[option], TripContext.getInstance().getTripId()));
            }
        }
    }

    /**
     * Each time the screen comes back it hands the tracker's last location to the host, with 17.0F
     * as the third argument; nothing happens when no fix exists yet or the host is detached.
     */
    @Override
    public void onResume() {
        super.onResume();

        Location location = LocationTracker.getInstance().getLocation();
        if (location != null) {
            if (host != null) {
                host.onLocationChanged(location.getLatitude(), location.getLongitude(), 17.0F);
            }
        }
    }

    /**
     * Opening the panel resets selectedReason to the subclass default, so a negative vote always
     * has a reason.
     */
    private void showDetailPanel() {
        selectedReason = getDefaultReason();

        containerLayout.setVisibility(View.GONE);
        thumbsDownDetailPanel.setVisibility(View.VISIBLE);
        thumbsDownDetails.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(thumbsDownDetails, InputMethodManager.SHOW_IMPLICIT);

        // The action bar is reconfigured in this order: mode, screen title, bar contents, then
        // mode application.
        actionBarMode = ActionBarMode.Up;
        openScreen("Feedback");
        updateActionBar();
        applyActionBarMode();

        // Re-runs onPrepareOptionsMenu, which now finds the panel visible and shows the Save item.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Reverses showDetailPanel: restores the container, hides the keyboard, hides the action bar
     * and refreshes the menu so Save disappears.
     */
    private void hideDetailPanel() {
        actionBarMode = null;

        containerLayout.setVisibility(View.VISIBLE);
        thumbsDownDetailPanel.setVisibility(View.GONE);

        AppUtils.hideKeyboard(getActivity());

        actionBarMode = ActionBarMode.HideActionBarWithoutAnimate;
        applyActionBarMode();

        getActivity().supportInvalidateOptionsMenu();
    }

    private boolean isDetailPanelShown() {
        return thumbsDownDetailPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Back is consumed whether or not the panel is open; only an open panel is actually closed.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDetailPanelShown()) {
                hideDetailPanel();
            }

            return true;
        }

        return false;
    }

    /**
     * Keeps the error path from leaving the progress dialog up after a failed submission.
     */
    @Override
    public void showErrorDialog(String message) {
        super.showErrorDialog(message);

        hideProgress();
    }

    /**
     * Subclasses return parallel arrays: each name at index i must have a message template at the
     * same index, or picking it throws ArrayIndexOutOfBoundsException.
     */
    protected abstract String[] getReasonNames();
    protected abstract String[] getReasonMessages();
    protected abstract ApiClient.ThumbsDownReason getDefaultReason();

    /**
     * Does nothing when the fragment has no FragmentManager, for example once it is detached.
     */
    private void showReasonPicker() {
        if (getFragmentManager() != null) {
            OptionsBottomSheet sheet = OptionsBottomSheet.newInstance("Select an issue:");
            sheet.setOptions(reasonItems);
            sheet.setListener(this);
            sheet.show(getFragmentManager(), null);
        }
    }

    /**
     * Item id 0 is the Save item added in onCreateOptionsMenu. It sends the panel text as a
     * thumbs-down and returns false so normal menu handling goes on.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 0: //Save
                showProgress();

                submitFeedback(false, thumbsDownDetails.getText().toString());

                AppUtils.hideKeyboard(getActivity());
                break;
        }

        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Group 0, id 0, order 10; onPrepareOptionsMenu finds the item by this id.
        MenuItem menuItem = menu.add(0, 0, 10, R.string.save);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menuItem.setOnMenuItemClickListener(this);
    }

    /**
     * Save is visible and enabled only while the detail panel is showing.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(0);

        if (isDetailPanelShown()) {
            menuItem.setVisible(true);
            menuItem.setEnabled(true);
        }
        else {
            menuItem.setVisible(false);
            menuItem.setEnabled(false);
        }
    }
}
