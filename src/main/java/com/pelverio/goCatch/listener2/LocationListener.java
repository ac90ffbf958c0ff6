package com.pelverio.goCatch.listener2;

/**
 * Another name of listener.LocationListener, under which some hosts declare it.
 */
public interface LocationListener extends com.pelverio.goCatch.listener.LocationListener {
}
