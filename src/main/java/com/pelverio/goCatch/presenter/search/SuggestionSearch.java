/*
 * Base for query suggestion searches. Subclasses implement search(query, location) and deliver
 * results to the protected listener. clearListener resets it to null, and HereSuggestionSearch
 * skips delivery while it is null.
 */
package com.pelverio.goCatch.presenter.search;

import android.location.Location;

import com.pelverio.goCatch.search.model.SearchItem;

import java.util.List;

public abstract class SuggestionSearch {

    protected SuggestionListener listener;

    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public abstract void search(String query, Location location);

    public interface SuggestionListener {
        void onSuggestionsReady(List<SearchItem> suggestions);
    }
}
