// Stand-in for the HERE SDK (not served): the details request of a suggested place; the place is
// already known, so it is delivered on the main looper.
package com.here.android.mpa.search;

import android.os.Handler;
import android.os.Looper;

public class PlaceRequest {

    private final Place place;

    PlaceRequest(Place place) {
        this.place = place;
    }

    public ErrorCode execute(final ResultListener<Place> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(place, ErrorCode.NONE);
            }
        });
        return ErrorCode.NONE;
    }
}
