// Stand-in for the HERE SDK (not served): a rectangle of the map view in pixels.
package com.here.android.mpa.common;

public class ViewRect {

    private final int width;
    private final int height;

    public ViewRect(int x, int y, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
