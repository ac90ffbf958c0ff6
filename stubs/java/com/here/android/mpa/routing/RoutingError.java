// Stand-in for the HERE SDK (not served): the outcome of a route calculation.
package com.here.android.mpa.routing;

public enum RoutingError {
    NONE,
    INVALID_PARAMETERS
}
