/*
 * Reverse-geocodes coordinates and shows the resulting place on an attached view. The constructor
 * creates a HERE reverse-geocode search, but the presenter registers itself as that search's
 * listener only in setView, so results arrive only after setView. detach clears both the view and
 * the search listener, and failures never reach the view.
 */
package com.pelverio.goCatch.presenter;

import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.presenter.search.HereReverseGeocodeSearch;
import com.pelverio.goCatch.presenter.search.PlaceSearch;

public class PlacePresenter implements PlaceSearch.PlaceSearchListener {
    private PlaceSearch search;

    private PlaceView view;

    public PlacePresenter() {
        search = new HereReverseGeocodeSearch();
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public PlacePresenter setView(PlaceView view) {
        this.view = view;
        search.setListener(this);
        return this;
    }

    public void detach() {
        view = null;
        search.setListener(null);
    }

    public void search(GoCatchLatLng coords) {
        if (search != null) {
            search.search(coords);
        }
    }

    public void cancel() {
        search.cancel();
    }

    @Override
    public void onPlaceFound(GoCatchPlace place) {
        if (view != null) {
            view.showPlace(place);
        }
    }

    /**
     * Failures are dropped, and the view is not told.
     */
    @Override
    public void onSearchFailed() {
    }

    public interface PlaceView {
        void showPlace(GoCatchPlace place);
    }
}
