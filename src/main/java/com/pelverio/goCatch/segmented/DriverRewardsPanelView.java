/*
 * Panel that inflates rewards_layout into itself and holds references to its points and coins text
 * views. Every constructor goes through initView, and nothing in the class writes to those views
 * after the lookup.
 */
package com.pelverio.goCatch.segmented;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.pelverio.goCatch.R;

public class DriverRewardsPanelView extends ConstraintLayout {

    private TextView pointsObtainedText;
    private TextView coinsObtainedText;

    public DriverRewardsPanelView(Context context) {
        super(context);
        initView(context);
    }

    public DriverRewardsPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DriverRewardsPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Both fields point into the inflated layout, so they are only set once this has run.
     */
    private void initView (Context context) {
        LayoutInflater.from(context).inflate(R.layout.rewards_layout, this);
        coinsObtainedText =  findViewById(R.id.coins_obtained);
        pointsObtainedText =  findViewById(R.id.points_obtained);
    }



}
