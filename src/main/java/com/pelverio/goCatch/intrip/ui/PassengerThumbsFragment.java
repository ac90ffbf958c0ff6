/*
 * Shows a passenger's end-of-trip feedback screen. It places the trip-finished layout inside the
 * shared thumbs template and fills it from the TripContext singleton with the fare, any GoPoints
 * and GoCoins earned, and the driver's name and photo. The overrides supply FeedbackFragment with
 * the screen name, the end-of-job reason names and messages, and the skip default reason. Views
 * are bound in onViewCreated and filled straight after, so every fill step depends on that binding
 * having run first.
 */
package com.pelverio.goCatch.intrip.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.segmented.GenericPanel;
import com.pelverio.goCatch.segmented.SegmentedViewUtils;
import com.pelverio.goCatch.ui.account.FeedbackFragment;
import com.pelverio.goCatch.util.NumberFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

import org.json.JSONObject;

public class PassengerThumbsFragment extends FeedbackFragment {

    ConstraintLayout pointsContainer;

    TextView pointsValue;

    ConstraintLayout coinsContainer;

    TextView coinsValue;

    GenericPanel tripFinishedPanel;

    View rewardsDivider;

    TextView rateDriverLabel;

    CircleImageView driverProfileImage;

    ConstraintLayout rateDriverPanel;

    ConstraintLayout container;

    GenericPanel fastestRoutePanel;

    View topPanelDivider;

    /**
     * The trip-finished layout is attached into the template's view_container so all its children
     * share one ConstraintLayout. The ConstraintSet is cloned only after that inflation, so the
     * clone includes those children. It then pins the rate driver panel's bottom to the rate user
     * panel's top with a 10dp margin.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.thumbs_up_down_template, container, false);

        this.container = rootView.findViewById(R.id.view_container);
        inflater.inflate(R.layout.trip_finished_fragment, this.container, true);

        //set margin to rate driver panel
        ConstraintSet set = new ConstraintSet();
        set.clone(this.container);
        set.connect(R.id.rate_driver_panel, ConstraintSet.BOTTOM,R.id.rate_user_panel, ConstraintSet.TOP, AppUtils.dpToPx(10.0F));
        set.applyTo(this.container);

        return rootView;
    }

    /**
     * All fields are bound before initProgressDialog runs, because every fill step reads them;
     * calling it earlier would use null views.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        pointsContainer = rootView.findViewById(R.id.points_container);

        pointsValue = rootView.findViewById(R.id.points_value);

        coinsContainer = rootView.findViewById(R.id.coins_container);

        coinsValue = rootView.findViewById(R.id.coins_value);

        tripFinishedPanel = rootView.findViewById(R.id.trip_finished_panel);

        rewardsDivider = rootView.findViewById(R.id.rewards_divider);

        rateDriverLabel = rootView.findViewById(R.id.rate_driver_label);

        driverProfileImage = rootView.findViewById(R.id.driver_profile_image);

        rateDriverPanel = rootView.findViewById(R.id.rate_driver_panel);

        fastestRoutePanel = rootView.findViewById(R.id.fastest_route_panel);

        topPanelDivider = rootView.findViewById(R.id.top_panel_divider);

        initProgressDialog();
    }

    @Override
    protected String getScreenName() {
        return "Passenger Thumbs Screen";
    }

    @Override
    protected String[] getReasonNames() {
        return getResources().getStringArray(R.array.passenger_feedback_actionsheet_end_job);
    }

    @Override
    protected String[] getReasonMessages() {
        return getResources().getStringArray(R.array.passenger_feedback_messages);
    }

    /**
     * Fills the screen in four steps: the fare text in hideProgress, the bold fastest-route header
     * in showProgress, the reward rows in loadReasons and the driver row in voteUp.
     */
    private void initProgressDialog() {
        hideProgress();
        showProgress();
        loadReasons();
        voteUp();
    }

    /**
     * A value of -1 from TripContext marks a reward as absent. When both are absent, the top
     * divider and both reward rows are hidden, and the rewards divider is attached 10dp below the
     * trip finished panel. For example, coins -1 and points 250 hide the coins row and attach the
     * divider 10dp below the points row. The points row then shows the formatted count followed by
     * " GoPoints".
     */
    private void loadReasons() {
        if (TripContext.getInstance().getPassengerGoPoints() == -1 && TripContext.getInstance().getPassengerGoCoins() == -1) {
            topPanelDivider.setVisibility(View.GONE);
            pointsContainer.setVisibility(View.GONE);
            coinsContainer.setVisibility(View.GONE);

            //place rewards divider below the trip finished panel
            ConstraintSet set = new ConstraintSet();
            set.clone(container);
            set.connect(R.id.rewards_divider,ConstraintSet.TOP,R.id.trip_finished_panel,ConstraintSet.BOTTOM, AppUtils.dpToPx(10.0F));
            set.applyTo(container);
        } else {

            if (TripContext.getInstance().getPassengerGoCoins() != -1) {
                coinsValue.setText(String.format(Locale.ENGLISH, "%s GoCoins", NumberFormatter.formatCount(TripContext.getInstance().getPassengerGoCoins())));
            } else {
                ConstraintSet set = new ConstraintSet();
                set.clone(container);
                set.connect(R.id.rewards_divider,ConstraintSet.TOP,R.id.points_container, ConstraintSet.BOTTOM, AppUtils.dpToPx(10.0F));
                set.applyTo(container);

                coinsContainer.setVisibility(View.GONE);
            }

            if (TripContext.getInstance().getPassengerGoPoints() != -1) {
                pointsValue.setText(String.format(Locale.ENGLISH, "%s GoPoints", NumberFormatter.formatCount(TripContext.getInstance().getPassengerGoPoints())));
            } else {
                pointsContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When there is no driver object, the label and image keep their layout defaults. isNull is
     * true for a missing key as well as a JSON null, and either case selects the default text. A
     * missing profile-url reaches loadProfileImage as an empty string from optString.
     */
    private void voteUp() {
        JSONObject driverObj = TripContext.getInstance().getDriver();
        if (driverObj != null) {
            String rateDriverText;

            if (driverObj.isNull("driver-name")) {
                rateDriverText = getString(R.string.thumbs_up_down_rate_driver_text_default);
            } else {
                rateDriverText = getString(R.string.thumbs_up_down_rate_driver_text, driverObj.optString("driver-name"));
            }
            rateDriverLabel.setText(rateDriverText);

            String imageUrl = driverObj.optString("profile-url");
            SegmentedViewUtils.loadProfileImage(driverProfileImage, imageUrl);
        }
    }

    /**
     * The passenger total is treated as cents, so 1250 becomes "$12.50". Locale.ENGLISH keeps the
     * decimal separator a dot on every device.
     */
    private void hideProgress() {
        String progress_message = String.format(Locale.ENGLISH, "$%.2f", TripContext.getInstance().getPassengerTotal() / 100.0);
        tripFinishedPanel.setBodyText(progress_message);
    }

    private void showProgress() {
        fastestRoutePanel.setHeaderTextTypeFace(Typeface.DEFAULT_BOLD);
    }

    @Override
    protected ApiClient.ThumbsDownReason getDefaultReason() {
        return ApiClient.ThumbsDownReason.ThumbsDownSkip;
    }
}
