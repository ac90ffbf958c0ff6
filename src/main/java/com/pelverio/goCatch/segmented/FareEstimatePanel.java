/*
 * Panel that shows a fare rate line and switches between a progress wheel and a fare estimate
 * text. setRateCard formats the per-km and per-minute rates from a JSON rate card. Only once a
 * rate card is set does requestEstimate pass the origin and destination to a DirectionsLoader as
 * "lat,lng" strings. The estimate itself is shown separately through setEstimatedFareText, which
 * also hides the wheel. reset hides all three estimate views again and zeroes the stored highest
 * fare.
 */
package com.pelverio.goCatch.segmented;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.DirectionsLoader;
import com.pelverio.goCatch.model.GoCatchPlace;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class FareEstimatePanel extends LinearLayout {

    private TextView fareEstimateText;
    private TextView fareEstimateSubtext;
    private TextView fareRates;
    private ProgressWheel fareProgress;
    private boolean loaded;
    private DirectionsLoader estimateService;
    private JSONObject rateCard;
    private double highestExpectedFare;
    private final double defaultRate = 0.10;

    public FareEstimatePanel(Context context) {
        super(context);
        initView(context);
    }

    public FareEstimatePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(11)
    public FareEstimatePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView (Context context) {
        LayoutInflater.from(context).inflate(R.layout.fare_estimate_panel, this);
        loaded = false;
        fareEstimateText = (TextView) findViewById(R.id.fare_estimate_text);
        fareEstimateSubtext = (TextView) findViewById(R.id.fare_estimate_subtext);
        fareRates = (TextView) findViewById(R.id.fare_rates);
        fareProgress = (ProgressWheel) findViewById(R.id.fare_estimate_progress);
        estimateService = new DirectionsLoader();
    }

    public void setRateCard(JSONObject rateCard) {
        this.rateCard = rateCard;

        // km-rate is read with optInt, so a fractional value is truncated and a missing one reads
        // as 0, while per-minute-rate keeps its decimals. Both rates are divided by 100, so
        // km-rate 215 and per-minute-rate 40 show "$2.15/km + $0.40/min".
        final double kmRate = this.rateCard.optInt("km-rate");
        final double perMinuteRate = this.rateCard.optDouble("per-minute-rate");
        DecimalFormat df = new DecimalFormat("0.00");
        fareRates.setText("$"+df.format(kmRate/100D)+"/km + $"+df.format(perMinuteRate/100D)+"/min");
    }

    /**
     * Does nothing until setRateCard has been called, so no loading state is shown and no
     * directions request is made without rates.
     */
    public void requestEstimate(GoCatchPlace origin, GoCatchPlace dest) {
        if (rateCard != null) {
            updateEstimate(origin, dest);
        }
    }

    public void updateEstimate(GoCatchPlace origin, GoCatchPlace dest) {
        // A null destination hides the wheel and both estimate texts instead of making a request.
        // The origin is dereferenced in the else branch, so it must not be null there.
        if (dest == null) {
            fareProgress.setVisibility(GONE);
            fareEstimateText.setVisibility(GONE);
            fareEstimateSubtext.setVisibility(GONE);
        } else {
            String originLocStr = origin.getLocation().getLat() + "," + origin.getLocation().getLng();
            String destLocStr = dest.getLocation().getLat() + "," + dest.getLocation().getLng();
            showLoading();
            // The wheel stays visible and the estimate texts stay hidden until
            // setEstimatedFareText is called.
            estimateService.requestDirections(originLocStr, destLocStr);
        }
    }

    public void showLoading() {
        fareEstimateText.setVisibility(GONE);
        fareEstimateSubtext.setVisibility(GONE);
        fareProgress.setVisibility(VISIBLE);
    }

    /**
     * Ends the loading state by hiding the wheel and showing the given fare together with its
     * subtext.
     */
    public void setEstimatedFareText(String fare) {
        fareProgress.setVisibility(View.GONE);
        fareEstimateText.setText(fare);
        fareEstimateText.setVisibility(VISIBLE);
        fareEstimateSubtext.setVisibility(VISIBLE);
    }

    /**
     * Back to "no estimate": the addresses the estimate was for have changed.
     */
    public void reset() {
        loaded = false;
        highestExpectedFare = 0;
        fareEstimateText.setText("");
        fareProgress.setVisibility(GONE);
        fareEstimateText.setVisibility(GONE);
        fareEstimateSubtext.setVisibility(GONE);
    }

    public double getHighestExpectedFare() {
        return highestExpectedFare;
    }

    @Override
    public void setOnClickListener (OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
    }
}
