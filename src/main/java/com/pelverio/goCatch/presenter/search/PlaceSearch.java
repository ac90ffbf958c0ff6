/*
 * Base for coordinate-to-place searches. Subclasses implement search and cancel and report through
 * the protected listener. Calling setListener with null is the only way to detach, as
 * PlacePresenter.detach does.
 */
package com.pelverio.goCatch.presenter.search;

import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.model.GoCatchLatLng;

public abstract class PlaceSearch {

    protected PlaceSearchListener listener;

    public void setListener(PlaceSearchListener listener) {
        this.listener = listener;
    }

    public abstract void cancel();

    public abstract void search(GoCatchLatLng coords);

    public interface PlaceSearchListener {
        void onPlaceFound(GoCatchPlace place);

        void onSearchFailed();
    }

}
