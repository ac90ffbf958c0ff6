/*
 * Fetches a fare estimate for one vehicle class and gives the caller either the parsed JSON body
 * or a failure. submit builds the request with GoCatchApi.fetchBookingFareEstimate and runs it on
 * the shared ApiRequester. The callback then turns the response bytes into a JSONObject for the
 * listener. Callers reach it through the single instance returned by getInstance.
 */
package com.pelverio.goCatch;

import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.services.http.ApiRequester;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingSubmitter {


    public interface BookingSubmitListener{
        void onSuccess(JSONObject response);
        void onFailure();
    }

    private static BookingSubmitter instance;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static BookingSubmitter getInstance() {
        if(instance == null)
            instance = new BookingSubmitter();
        return instance;
    }

    public void submit(ApiClient.VehicleClass vehicleClass, final BookingSubmitListener listener){

        BaseRequest request = GoCatchApi.fetchBookingFareEstimate(vehicleClass);

        ApiRequester.getInstance().execute(request, new ApiRequester.ResponseCallback() {
            @Override
            public void onResponse(BaseRequest request, HttpResponse response) {
                // A null response and a response with success false both end in onFailure.
                if (response != null &&  response.success) {

                    try {
                        // A body that is not valid JSON is reported through onFailure.
                        String jsonString = new String(response.body);
                        JSONObject jsonObject = new JSONObject(jsonString);
                        listener.onSuccess(jsonObject);
                    } catch (JSONException ex) {
                        listener.onFailure();
                    }

                }else {
                    listener.onFailure();
                }
            }
        });
    }
}
