package com.pelverio.goCatch.maps;

/**
 * Single method setPositionIndicatorVisible takes the desired visibility flag.
 */
public interface VisibilityListener {
    void setPositionIndicatorVisible(boolean isVisible);
}
