package com.pelverio.goCatch.maps;

/**
 * Object, holding a state of something, which can be reset back to initial state.
 */
public interface Resettable {
    void reset();
}
