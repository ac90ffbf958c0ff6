package com.pelverio.goCatch.maps;

/**
 * Callbacks named onPrepare and onFinish2, declared without documentation.
 */
public interface MapStateListener {
    void onPrepare();
    void onFinish2();
}
