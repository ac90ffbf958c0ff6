// Stand-in for the HERE SDK (not served): the current-position marker's visibility and icon.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.Image;

public class PositionIndicator {

    private boolean visible;
    private Image marker;

    public boolean isVisible() {
        return visible;
    }

    public PositionIndicator setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public PositionIndicator setMarker(Image marker) {
        this.marker = marker;
        return this;
    }
}
