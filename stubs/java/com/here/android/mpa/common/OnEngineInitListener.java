// Stand-in for the HERE SDK (not served): the callback of the map engine's start.
package com.here.android.mpa.common;

public interface OnEngineInitListener {

    void onEngineInitializationCompleted(Error error);

    enum Error {
        NONE("None"),
        UNKNOWN("Unknown error");

        private final String details;

        Error(String details) {
            this.details = details;
        }

        public String getDetails() {
            return details;
        }
    }
}
