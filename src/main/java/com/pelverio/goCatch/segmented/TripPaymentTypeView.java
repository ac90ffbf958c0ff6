/*
 * Compound view that inflates the trip_payment_type layout into itself and exposes setters for the
 * text and color of its two labels. Each constructor inflates the layout, so the labels exist as
 * soon as the view is created.
 */
package com.pelverio.goCatch.segmented;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.pelverio.goCatch.R;

public class TripPaymentTypeView extends ConstraintLayout {

    private TextView firstLabel;
    private TextView secondLabel;

    public TripPaymentTypeView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public TripPaymentTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public TripPaymentTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.trip_payment_type, this);

        firstLabel = findViewById(R.id.first_label);
        secondLabel = findViewById(R.id.second_label);
    }

    public void setFirstLabelText(String text) {
        firstLabel.setText(text);
    }

    public void setSecondLabelText(String text) {
        secondLabel.setText(text);
    }

    /**
     * The value goes straight to setTextColor, so it must be a resolved color int and not a color
     * resource id.
     */
    public void setFirstLabelTextColor(int colorId) {
        firstLabel.setTextColor(colorId);
    }

    public void setSecondLabelTextColor(int colorId) {
        secondLabel.setTextColor(colorId);
    }
}
