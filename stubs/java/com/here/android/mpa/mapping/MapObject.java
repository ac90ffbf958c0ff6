// Stand-in for the HERE SDK (not served): what a map holds (markers and routes), with its z-index.
package com.here.android.mpa.mapping;

public abstract class MapObject {

    private int zIndex;

    public MapObject setZIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public int getZIndex() {
        return zIndex;
    }
}
