/*
 * Picks a place-details search for a ResultItem and relays its result to a PlaceLookupListener.
 * For any type other than 1, placeSearch stays null, so search does nothing and no place is ever
 * reported. The lookup registers itself on the inner search only in setListener, so setListener
 * must be called before search for results to arrive.
 */
package com.pelverio.goCatch.presenter.search;

import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.search.model.ResultItem;

public class PlaceLookup implements PlaceDetailsSearch.PlaceDetailsListener {

    private PlaceDetailsSearch placeSearch;
    private PlaceLookupListener listener;

    /**
     * source must not be null, because its type is read at once.
     */
    public PlaceLookup(ResultItem source) {
        // Sources of type 1 are looked up through HERE place details
        if (1 == source.getType()) {
            this.placeSearch = new HerePlaceSearch(source);
        }
    }

    public void search() {
        if (placeSearch != null) {
            placeSearch.search();
        }
    }

    public void setListener(PlaceLookupListener listener) {
        this.listener = listener;
        if (placeSearch != null) {
            placeSearch.setListener(this);
        }
    }

    public void detach() {
        listener = null;
        if (placeSearch != null) {
            placeSearch.clearListener();
        }
    }


    @Override
    public void onPlaceFound(GoCatchPlace place) {
        if (listener != null) {
            listener.onPlaceFound(place);
        }
    }

    public interface PlaceLookupListener {
        void onPlaceFound(GoCatchPlace place);
    }
}
