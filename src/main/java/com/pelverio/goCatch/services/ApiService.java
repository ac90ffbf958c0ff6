/*
 * Singleton that sends preference requests through ApiRequester and reports each result to a
 * caller's callback. A JSON post reports only success or failure. A value fetch reads one key from
 * the JSON response body and retries failed requests before giving up. Each call creates its own
 * request object, so a request's retry count is never shared with another request.
 */
package com.pelverio.goCatch.services;

import com.pelverio.goCatch.services.http.ApiRequester;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class ApiService {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static ApiService instance = null;

    private ApiService() {}

    public static ApiService getInstance() {
        if (instance == null) {
            instance = new ApiService();
        }
        return instance;
    }

    public void requestValue(String key, ValueCallback callback) {
        new StringRequest(key, callback).execute();
    }

    public void postJson(JsonObject jsonObject, BooleanCallback callback) {
        new JsonRequest(jsonObject, callback).execute();
    }

    /**
     * The same object is passed as the response callback, so onResponse reports the result of this
     * body's updatePreference call.
     */
    private class JsonRequest implements ApiRequester.ResponseCallback {
        JsonObject body;
        BooleanCallback callback;

        public JsonRequest(JsonObject body, BooleanCallback callback) {
            this.body = body;
            this.callback = callback;
        }

        protected void execute() {
            ApiRequester.getInstance().execute(GoCatchApi.updatePreference(body), this);
        }

        @Override
        public void onResponse(BaseRequest request, HttpResponse response) {
            // A null response counts as failure, so the caller always gets exactly one onResult.
            callback.onResult(response != null && response.success);
        }
    }

    private class StringRequest implements ApiRequester.ResponseCallback {
        private int retryCount = 0;
        private String key;
        private ValueCallback callback;

        public StringRequest(String key, ValueCallback callback) {
            this.key = key;
            this.callback = callback;
        }

        protected void execute() {
            ApiRequester.getInstance().execute(GoCatchApi.fetchPreference(key), this);
        }

        @Override
        public void onResponse(BaseRequest request, HttpResponse response) {
            if (response != null && response.success) {
                JSONObject serverResponse;
                try {
                    // A body that can't be parsed becomes an empty object, so onSuccess is still
                    // called, with null.
                    serverResponse = new JSONObject(new String(response.body));
                } catch (Exception e) {
                    serverResponse = new JSONObject();
                }
                // opt returns null when the key is absent, so the callback must accept a null
                // value.
                callback.onSuccess(serverResponse.opt(key));
            } else {
                // Try the request up to three times before reporting failure
                retryCount++;
                // Trace: the first failure makes retryCount 1 and the second makes it 2; both are
                // below 3 and re-execute. The third failure makes it 3 and calls onFailure.
                if (retryCount < 3) {
                    execute();
                } else {
                    callback.onFailure();
                }
            }
        }
    }

    public interface BooleanCallback {
        void onResult(boolean value);
    }

    public interface ValueCallback {
        void onFailure();
        void onSuccess(Object value);
    }
}
