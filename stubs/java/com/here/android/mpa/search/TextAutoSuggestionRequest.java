// Stand-in for the HERE SDK (not served): suggestions are a text match over the shipped place list:
// every word of the text must appear in a place's name, category or address. Matches come nearest
// the search centre first, at most the collection size of them, on the main looper; a cancelled
// request delivers nothing.
package com.here.android.mpa.search;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public class TextAutoSuggestionRequest {

    public enum AutoSuggestFilterType {
        ADDRESS,
        PLACE
    }

    private final String text;
    private EnumSet<AutoSuggestFilterType> filters = EnumSet.allOf(AutoSuggestFilterType.class);
    private RichTextFormatting richTextFormatting = RichTextFormatting.PLAIN;
    private GeoCoordinate searchCenter;
    private int collectionSize = 10;
    private boolean cancelled;

    public TextAutoSuggestionRequest(String text) {
        this.text = text;
    }

    public TextAutoSuggestionRequest setFilters(EnumSet<AutoSuggestFilterType> filters) {
        this.filters = filters;
        return this;
    }

    /**
     * The format is stored but never read, so suggestion texts stay plain, unlike HERE's SDK,
     * which can mark up the matched words.
     */
    public TextAutoSuggestionRequest setRichTextFormatting(RichTextFormatting formatting) {
        this.richTextFormatting = formatting;
        return this;
    }

    public TextAutoSuggestionRequest setSearchCenter(GeoCoordinate center) {
        this.searchCenter = center;
        return this;
    }

    public TextAutoSuggestionRequest setCollectionSize(int size) {
        this.collectionSize = size;
        return this;
    }

    public ErrorCode execute(final ResultListener<List<AutoSuggest>> listener) {
        final List<AutoSuggest> result = new ArrayList<>();
        for (Place place : match()) {
            result.add(new AutoSuggestPlace(place));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    listener.onCompleted(result, ErrorCode.NONE);
                }
            }
        });
        return ErrorCode.NONE;
    }

    public void cancel() {
        cancelled = true;
    }

    private List<Place> match() {
        List<Place> found = new ArrayList<>();
        String[] words = text == null ? new String[0] : text.toLowerCase(Locale.ENGLISH).trim().split("\\s+");
        // Address suggestions are never made here: without PLACE in the filters the list is empty,
        // where HERE's SDK would offer addresses.
        if (!filters.contains(AutoSuggestFilterType.PLACE) || words.length == 0 || words[0].isEmpty()) {
            return found;
        }
        for (Place place : PlaceList.all()) {
            String haystack = (place.getName() + " " + place.getCategories().get(0).getName() + " "
                    + place.getLocation().getAddress().getText()).toLowerCase(Locale.ENGLISH);
            boolean all = true;
            for (String word : words) {
                all &= haystack.contains(word);
            }
            if (all) {
                found.add(place);
            }
        }
        if (searchCenter != null) {
            Collections.sort(found, new Comparator<Place>() {
                @Override
                public int compare(Place a, Place b) {
                    return Double.compare(searchCenter.distanceTo(a.getLocation().getCoordinate()),
                            searchCenter.distanceTo(b.getLocation().getCoordinate()));
                }
            });
        }
        return found.size() > collectionSize ? new ArrayList<>(found.subList(0, collectionSize)) : found;
    }
}
