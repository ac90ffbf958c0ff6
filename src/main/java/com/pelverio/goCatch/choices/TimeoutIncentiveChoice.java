package com.pelverio.goCatch.choices;

import android.support.annotation.DrawableRes;

/**
 * The driver-incentive row of the pending-timeout list. Unlike TimeoutChoice it also shows an
 * amount text, which starts as a hint and is replaced by the amount the user picks.
 */
public class TimeoutIncentiveChoice {

    private final int id;
    private final String title;
    private String amountText;
    private final int iconResId;

    public TimeoutIncentiveChoice(int id, String title, String amountText, @DrawableRes int iconResId) {
        this.id = id;
        this.title = title;
        this.amountText = amountText;
        this.iconResId = iconResId;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getAmountText() {
        return amountText;
    }

    public void setAmountText(String amountText) {
        this.amountText = amountText;
    }
}
