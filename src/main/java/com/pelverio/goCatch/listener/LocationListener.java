/*
 * Callback pair that receives a latitude, longitude and bearing.
 */
package com.pelverio.goCatch.listener;

public interface LocationListener {
    void onLocationChanged(double lat, double lng, float bearing);
    void onLocationUpdated(double lat, double lng, float bearing);
}
