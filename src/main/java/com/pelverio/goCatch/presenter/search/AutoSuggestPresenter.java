/*
 * Fetches HERE place suggestions for a query near a location and passes them to an attached view.
 * The presenter registers itself as the search's listener once, in the constructor. setView does
 * not register it again, so after detach a newly set view no longer receives suggestions.
 */
package com.pelverio.goCatch.presenter.search;

import android.location.Location;

import com.pelverio.goCatch.search.model.SearchItem;

import java.util.List;

public class AutoSuggestPresenter implements SuggestionSearch.SuggestionListener {

    private SuggestionSearch suggestionSearch;
    private SuggestionView view;

    public AutoSuggestPresenter() {
        suggestionSearch = new HereSuggestionSearch();
        suggestionSearch.setListener(this);
    }

    public void searchSuggestions(String query, Location location) {
        suggestionSearch.search(query, location);
    }

    public void setView(SuggestionView view) {
        this.view = view;
    }

    public void detach() {
        view = null;
        if (suggestionSearch != null) {
            suggestionSearch.clearListener();
        }
    }

    /**
     * The list is null when the search completed without a result list.
     */
    @Override
    public void onSuggestionsReady(List<SearchItem> suggestions) {
        if (view != null) {
            view.showSuggestions(suggestions);
        }

    }

    public interface SuggestionView {
        void showSuggestions(List<SearchItem> suggestions);
    }

}
