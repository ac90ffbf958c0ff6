/*
 * Requests HERE text autosuggestions for a query around a location and turns the place suggestions
 * into SearchItems. Each search cancels any pending request and builds a new one. The new request
 * is filtered to addresses and places, asks for plain text, is centred on the given location and
 * is limited to five results. It then runs with the shared resultListener. On completion, the raw
 * list is first stored in suggestions. It is then converted and passed to the listener, if one is
 * set. The error code plays no part in this path.
 */
package com.pelverio.goCatch.presenter.search;

import android.location.Location;
import android.text.Html;

import com.pelverio.goCatch.search.model.PlaceRequestItem;
import com.pelverio.goCatch.search.model.SearchItem;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.AutoSuggest;
import com.here.android.mpa.search.AutoSuggestPlace;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.ResultListener;
import com.here.android.mpa.search.RichTextFormatting;
import com.here.android.mpa.search.TextAutoSuggestionRequest;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class HereSuggestionSearch extends SuggestionSearch {


    private TextAutoSuggestionRequest request;
    /**
     * Raw list from the latest completed request. It is stored on every completion, even with no
     * listener attached, and may be null.
     */
    private List<AutoSuggest> suggestions;

    private ResultListener<List<AutoSuggest>> resultListener = new ResultListener<List<AutoSuggest>>() {
        @Override
        public void onCompleted(List<AutoSuggest> result, ErrorCode errorCode) {
            handleResult(result, errorCode);
        }

        // A null result reaches the listener as a null list, because toSuggestions returns null
        // for it.
        public void handleResult(List<AutoSuggest> result, ErrorCode errorCode) {
            setSuggestions(result);
            if (listener != null) {
                List<SearchItem> itemSuggestions = toSuggestions(result);
                listener.onSuggestionsReady(itemSuggestions);
            }
        }
    };

    @Override
    public void search(String query, Location location) {
        if (request == null) {
            request = buildRequest(query, location);
        } else {
            // Cancelling before rebuilding stops the earlier request, so fast typing leaves only
            // the newest query running.
            request.cancel();
            request = buildRequest(query, location);
        }
        request.execute(resultListener);
    }

    /**
     * location must not be null, since its latitude and longitude are read to set the search
     * centre.
     */
    private TextAutoSuggestionRequest buildRequest(String query, Location location) {
        TextAutoSuggestionRequest request = new TextAutoSuggestionRequest(query);
        request.setFilters(createFilters());
        request.setRichTextFormatting(RichTextFormatting.PLAIN);
        request.setSearchCenter(new GeoCoordinate(location.getLatitude(), location.getLongitude()));
        // The request asks for at most maxResults() suggestions, which is five. Filtering then
        // leaves that many SearchItems or fewer.
        request.setCollectionSize(maxResults());
        return request;
    }

    private EnumSet<TextAutoSuggestionRequest.AutoSuggestFilterType> createFilters() {
        return EnumSet.of(
                TextAutoSuggestionRequest.AutoSuggestFilterType.ADDRESS,
                TextAutoSuggestionRequest.AutoSuggestFilterType.PLACE);
    }

    private void setSuggestions(List<AutoSuggest> suggestions) {
        this.suggestions = suggestions;
    }


    // Only place suggestions are kept; each carries its place details request
    private List<SearchItem> toSuggestions(List<AutoSuggest> suggestions) {
        // Null input yields null, not an empty list.
        if (suggestions == null) {
            return null;
        }
        List<SearchItem> itemSuggestions = new ArrayList<>();
        PlaceRequestItem requestItem;
        SearchItem item;
        for (AutoSuggest suggestion : suggestions) {
            if (suggestion instanceof AutoSuggestPlace) {
                item = new SearchItem();
                requestItem =
                        new PlaceRequestItem(((AutoSuggestPlace) suggestion).getPlaceDetailsRequest());
                item.setTitle(suggestion.getTitle());
                // The vicinity is passed through Html.fromHtml and toString, so markup is dropped
                // and only its text stays. With no vicinity, the subtitle is left unset.
                if (((AutoSuggestPlace) suggestion).getVicinity() != null) {
                    item.setSubtitle(Html.fromHtml(((AutoSuggestPlace) suggestion).getVicinity()).toString());
                }
                item.setItem(requestItem);
                itemSuggestions.add(item);
            }
        }
        return itemSuggestions;
    }


    private int maxResults() {
        return 5;
    }


}
