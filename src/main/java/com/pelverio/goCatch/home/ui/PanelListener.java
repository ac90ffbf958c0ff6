/*
 * A callback interface with a single no-argument method, onPanelAction, that returns nothing.
 */
package com.pelverio.goCatch.home.ui;

public interface PanelListener {
    void onPanelAction();
}
