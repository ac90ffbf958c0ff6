/*
 * Fetches a fare estimate for a vehicle class and a pickup and destination place. The request is
 * built by GoCatchApi.fetchFareEstimate and sent through the shared ApiRequester. The response
 * body is parsed into a JSONObject and handed to QuoteCallback.onSuccess. A null response, an
 * unsuccessful one, or a body that is not valid JSON leads to onFailure instead. A single instance
 * is created lazily by getInstance and the constructor is private.
 */
package com.pelverio.goCatch.home.request;

import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.services.http.ApiRequester;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class QuoteRepository {

    private static QuoteRepository instance;

    public static QuoteRepository getInstance() {
        if (instance == null) {
            instance = new QuoteRepository();
        }
        return instance;
    }

    private QuoteRepository() {

    }

    public void requestQuote(
            ApiClient.VehicleClass vehicleClass,
            final GoCatchPlace pickupPlace,
            final GoCatchPlace destinationPlace,
            final QuoteCallback callback) {
        final BaseRequest postData = GoCatchApi.fetchFareEstimate(vehicleClass, pickupPlace, destinationPlace);
        ApiRequester.getInstance().execute(postData, new ApiRequester.ResponseCallback() {
            @Override
            public void onResponse(BaseRequest request, HttpResponse response) {
                // Both checks are needed: the null check must come first so that reading
                // response.success cannot throw.
                if (response != null && response.success) {
                    JSONObject result = null;
                    try {
                        result = new JSONObject(new String(response.body));
                        callback.onSuccess(result);
                    } catch (JSONException e) {
                        // A body that is not valid JSON is reported through onFailure.
                        callback.onFailure();
                    }
                }
                else {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Each requestQuote call ends in exactly one of these two methods. onSuccess receives the
     * whole parsed response object.
     */
    public interface QuoteCallback {
        void onSuccess(JSONObject quote);
        void onFailure();
    }

}
