/*
 * Sends an SOS request for a trip through the shared request executor and ignores whatever
 * response comes back; one client is created lazily and shared until reset clears it.
 */
package com.pelverio.goCatch.intrip.client;

import com.pelverio.goCatch.services.http.ApiRequester;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;

public class IntripClient {
    private static IntripClient instance;

    public static IntripClient getInstance() {
        if (instance == null) {
            instance = new IntripClient();
        }
        return instance;
    }

    /**
     * Drops the shared instance so that the next getInstance call builds a fresh client.
     */
    public static void reset(){
        instance = null;
    }

    public void request(String tripId) {
        ApiRequester.getInstance().execute(GoCatchApi.sendSos(tripId), new ApiRequester.ResponseCallback() {
            @Override
            public void onResponse(BaseRequest request, HttpResponse response) {
                // The response is ignored.
            }
        });
    }
}
