package com.pelverio.goCatch.maps;

/**
 * Single method setVisible2 takes the desired visibility flag.
 */
public interface VisibilityListener {
    void setVisible2(boolean isVisible);
}
