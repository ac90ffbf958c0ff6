/*
 * Sends a hail-and-pay request built by GoCatchApi.hailAndPay through the shared ApiRequester and
 * reports failures to a DriverRequestCallback. The callback has only onError, so a 201 response
 * produces no call at all, and every other outcome produces exactly one onError. The repository is
 * a lazily created singleton that reset() discards, so the next getInstance builds a fresh one.
 */
package com.pelverio.goCatch.home.request;

import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.services.http.ApiRequester;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;
import com.google.gson.JsonObject;

public class DriverRepository {

    private static DriverRepository instance;

    public static DriverRepository getInstance() {
        if (instance == null) {
            instance = new DriverRepository();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Returns immediately; the outcome arrives later in the ApiRequester callback.
     */
    public void sendDriverRequest(GoCatchPlace pickupPlace, GoCatchPlace destinationPlace, String driverNumber, JsonObject paymentInfo, final DriverRequestCallback callback) {
        final BaseRequest postData = GoCatchApi.hailAndPay(pickupPlace, destinationPlace, driverNumber, paymentInfo);
        ApiRequester.getInstance().execute(postData, new ApiRequester.ResponseCallback() {
            @Override
            public void onResponse(BaseRequest request, HttpResponse response) {
                if (response != null) {
                    // A success flag alone is not enough: a response with success true but a
                    // status other than 201 or 500 falls through to the final else and gets the
                    // generic message.
                    if (response.statusCode == 201) {
                        // 201: request accepted, nothing to report
                        return;
                    }
                    // A 500 reports the driver-number message, once.
                    if (response.statusCode == 500) {
                        callback.onError("Please ensure that you entered the correct driver number");
                    }
                    else if (!response.success && response.body != null) {
                        callback.onError(new String(response.body));
                    }
                    else {
                        callback.onError("Please ensure that you entered the correct driver number");
                    }
                }
                else {
                    callback.onError("Please ensure that you entered the correct driver number");
                }
            }
        });
    }

    public interface DriverRequestCallback {
        void onError(String msg);
    }

}
