/*
 * Reverse-geocodes a coordinate through HERE and reports the address as a GoCatchPlace. Each
 * search cancels the previous request, builds a fresh ReverseGeocodeRequest2 and runs it with the
 * shared geocodeListener. handleResult copies HERE address fields into an
 * android.location.Address, wraps it with the result coordinate and calls onPlaceFound. It calls
 * onSearchFailed when the error code is not NONE or the result is null. cancel acts only on the
 * latest request.
 */
package com.pelverio.goCatch.presenter.search;

import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.Location;
import com.here.android.mpa.search.ResultListener;
import com.here.android.mpa.search.ReverseGeocodeRequest2;

import java.util.Locale;

public class HereReverseGeocodeSearch extends PlaceSearch {

    /**
     * Holds only the latest request, so that a new search or cancel can stop it.
     */
    private ReverseGeocodeRequest2 request;

    private void handleResult(Location result,
                              ErrorCode ec) {
        if (ec == ErrorCode.NONE && result != null) {
            Address hereAddress = result.getAddress();
            // The address always uses an English locale and the fixed country code AU.
            Locale locale = Locale.ENGLISH;
            android.location.Address address = new android.location.Address(locale);
            address.setLatitude(result.getCoordinate().getLatitude());
            address.setLongitude(result.getCoordinate().getLongitude());
            address.setCountryCode("AU");
            // The HERE district fills both locality and sub-locality.
            address.setLocality(hereAddress.getDistrict());
            address.setCountryName(hereAddress.getCountryName());
            address.setAddressLine(0, hereAddress.getText());
            address.setPostalCode(hereAddress.getPostalCode());
            address.setSubLocality(hereAddress.getDistrict());
            // Only a null state code falls back to the state name. An empty code "" is kept as the
            // admin area, unlike the isEmpty check in HerePlaceSearch.
            address.setAdminArea(hereAddress.getStateCode() == null ? hereAddress.getState() : hereAddress.getStateCode());
            address.setSubThoroughfare(hereAddress.getHouseNumber());
            address.setThoroughfare(hereAddress.getStreet());

            if (listener != null) {
                listener.onPlaceFound(new GoCatchPlace(address, new GoCatchLatLng(result.getCoordinate().getLatitude(), result.getCoordinate().getLongitude())));
            }
        } else if (listener != null) {
            listener.onSearchFailed();
        }
    }

    private ResultListener<Location> geocodeListener = new ResultListener<Location>() {
        @Override
        public void onCompleted(Location result, ErrorCode errorCode) {
            handleResult(result, errorCode);
        }
    };

    @Override
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void search(GoCatchLatLng coords) {
        // Both branches build a new request. The else branch first cancels the pending one, so the
        // field always points at the request just executed.
        if (request == null) {
            request = buildRequest(coords);
        } else {
            request.cancel();
            request = buildRequest(coords);
        }
        request.execute(geocodeListener);
    }

    private ReverseGeocodeRequest2 buildRequest(GoCatchLatLng coords) {
        GeoCoordinate hereCoords = new GeoCoordinate(coords.getLat(), coords.getLng());
        ReverseGeocodeRequest2 request = new ReverseGeocodeRequest2(hereCoords);
        return request;
    }
}
