/*
 * Runs a HERE place-details request held in a ResultItem and maps the returned Place into a
 * GoCatchPlace for the listener. search executes the request with placeListener, and
 * placeListener's handleResult copies the name, id, address fields, coordinate and category names.
 * A result is delivered only when a listener is set and the Place has a location and an address.
 * Otherwise nothing is reported, and there is no failure callback.
 */
package com.pelverio.goCatch.presenter.search;

import android.text.TextUtils;

import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.search.model.ResultItem;
import com.here.android.mpa.search.Category;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.Place;
import com.here.android.mpa.search.PlaceRequest;
import com.here.android.mpa.search.ResultListener;

import java.util.ArrayList;
import java.util.List;

public class HerePlaceSearch extends PlaceDetailsSearch {

    /**
     * The constructor accepts a raw ResultItem, so its value is cast to PlaceRequest only when
     * search calls getValue. A value of another type fails there with a ClassCastException.
     */
    private ResultItem<PlaceRequest> source;


    public HerePlaceSearch(ResultItem source) {
        this.source = source;
    }

    @Override
    public void search() {

        // With no source, search returns at once and the listener is never called.
        if (source == null) {
            return;
        }
        source.getValue().execute(placeListener);
    }

    private ResultListener<Place> placeListener = new ResultListener<Place>() {
        @Override
        public void onCompleted(Place result, ErrorCode errorCode) {
            handleResult(result, errorCode);
        }

        public void handleResult(Place result,
                                 ErrorCode ec) {
            GoCatchPlace place;
            // Delivery depends only on these null checks, not on the error code. A non-null Place
            // with a location and an address is mapped whatever the error code is.
            if (listener != null && result != null && result.getLocation() != null && result.getLocation().getAddress() != null) {
                place = new GoCatchPlace();
                // location and canonicalLocation are built from the same coordinate as two
                // separate objects.
                GoCatchLatLng location = new GoCatchLatLng(result.getLocation().getCoordinate().getLatitude(), result.getLocation().getCoordinate().getLongitude());
                GoCatchLatLng canonicalLocation = new GoCatchLatLng(result.getLocation().getCoordinate().getLatitude(), result.getLocation().getCoordinate().getLongitude());
                // The country code is fixed to AU, whatever the result holds.
                place.setCountryCode("AU");
                place.setName(result.getName());
                place.setPlaceId(result.getId());
                place.setSource(GoCatchPlace.PlaceSource.HereMapsPlace);
                place.setPostCode(result.getLocation().getAddress().getPostalCode());
                place.setSuburb(result.getLocation().getAddress().getDistrict());
                // TextUtils.isEmpty treats both null and "" as empty. A state code of "NSW" is
                // used as it is, while a null or empty code falls back to the full state name.
                place.setState(TextUtils.isEmpty(result.getLocation().getAddress().getStateCode()) ? result.getLocation().getAddress().getState() : result.getLocation().getAddress().getStateCode());
                place.setStreetName(result.getLocation().getAddress().getStreet());
                place.setStreetNumber(result.getLocation().getAddress().getHouseNumber());
                place.setLocation(location);
                place.setCanonicalLocation(canonicalLocation);

                // Types are set only when categories exist. With none, the place's types are left
                // unset.
                if (result.getCategories() != null && !result.getCategories().isEmpty()) {
                    List<String> types = new ArrayList<>();
                    for (Category c : result.getCategories()) {
                        types.add(c.getName());
                    }
                    place.setTypes(types);
                }
                listener.onPlaceFound(place);
            }
        }
    };


}
