// Stand-in for the HERE SDK (not served): a marker or indicator icon; the map draws nothing, so it
// only keeps the drawable resource id it was given.
package com.here.android.mpa.common;

import java.io.IOException;

public class Image {

    private int resourceId;

    public void setImageResource(int resourceId) throws IOException {
        this.resourceId = resourceId;
    }

    public int getImageResource() {
        return resourceId;
    }
}
