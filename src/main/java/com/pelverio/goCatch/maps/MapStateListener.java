package com.pelverio.goCatch.maps;

/**
 * Callbacks named onPrepare and onFinish, declared without documentation.
 */
public interface MapStateListener {
    void onPrepare();
    void onFinish();
}
