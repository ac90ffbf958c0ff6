/*
 * Base for place-details lookups. Subclasses implement search() and report a found place through
 * the protected listener, which setListener assigns and clearListener resets to null.
 */
package com.pelverio.goCatch.presenter.search;

import com.pelverio.goCatch.model.GoCatchPlace;

public abstract class PlaceDetailsSearch {

    protected PlaceDetailsListener listener;

    public void setListener(PlaceDetailsListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public abstract void search();

    public interface PlaceDetailsListener {
        public void onPlaceFound(GoCatchPlace place);
    }
}
