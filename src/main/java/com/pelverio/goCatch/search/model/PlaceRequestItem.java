/*
 * Wraps a PlaceRequest as a search result of type 1, which ResolveLocationFragment passes to a
 * PlaceLookup to resolve into a place.
 */
package com.pelverio.goCatch.search.model;

import com.here.android.mpa.search.PlaceRequest;

public class PlaceRequestItem extends ResultItem {
    @Override
    public Object getValue() {
        return getPlaceRequest();
    }

    public PlaceRequestItem(PlaceRequest value) {
        super(value);
    }

    public PlaceRequest getPlaceRequest() {
        return (PlaceRequest) value;
    }

    @Override
    public int getType() {
        return 1;
    }
}
