// Stand-in for the HERE SDK (not served): a suggestion that is a place of the shipped list.
package com.here.android.mpa.search;

public class AutoSuggestPlace extends AutoSuggest {

    private final Place place;

    AutoSuggestPlace(Place place) {
        super(place.getName());
        this.place = place;
    }

    public String getVicinity() {
        return place.getLocation().getAddress().getText();
    }

    public PlaceRequest getPlaceDetailsRequest() {
        return new PlaceRequest(place);
    }
}
