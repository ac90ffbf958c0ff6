package com.pelverio.goCatch.choices;

import android.support.annotation.DrawableRes;

/**
 * One retry row of the pending-timeout list: an id matched by the screen, a title and an icon.
 */
public class TimeoutChoice {

    private final int id;
    private final String title;
    private final int iconResId;

    public TimeoutChoice(int id, String title, @DrawableRes int iconResId) {
        this.id = id;
        this.title = title;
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
}
