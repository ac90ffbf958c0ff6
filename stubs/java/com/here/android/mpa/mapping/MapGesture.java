// Stand-in for the HERE SDK (not served): which touch gestures the map would take; the stand-in
// view takes none, so this only keeps the switches.
package com.here.android.mpa.mapping;

public class MapGesture {

    private boolean rotateEnabled = true;
    private boolean tiltEnabled = true;
    private boolean panningEnabled = true;
    private boolean allGesturesEnabled = true;

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    public void setTiltEnabled(boolean enabled) {
        tiltEnabled = enabled;
    }

    public void setPanningEnabled(boolean enabled) {
        panningEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
        rotateEnabled = enabled;
        tiltEnabled = enabled;
        panningEnabled = enabled;
    }
}
