/*
 * Runs BaseRequest objects off the main thread and hands each HttpResponse to a callback. One
 * lazily created ApiRequester holds an OkHttpExecutor. execute wraps the request and callback in a
 * RequestTask: its doInBackground calls the executor, and its onPostExecute passes the result to
 * the callback on the UI thread. buildRequestBody turns a Gson object into a JSON request body for
 * callers that build requests.
 */
package com.pelverio.goCatch.services.http;

import android.os.AsyncTask;
import android.os.Build;

import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ApiRequester {

    // Response callback used for http requests
    public interface ResponseCallback {
        void onResponse(BaseRequest request, HttpResponse response);
    }

    private static ApiRequester instance;
    private HttpExecutor executor;

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static ApiRequester getInstance() {
        if (instance == null) {
            instance = new ApiRequester();
        }
        return instance;
    }


    private ApiRequester() {
        executor = new OkHttpExecutor();
    }

    public void execute(BaseRequest request, ResponseCallback callback) {
        RequestTask task = new ApiRequester.RequestTask(request, callback);
        // From Honeycomb on, a plain execute runs tasks one at a time, so the shared thread pool
        // is used to let several requests run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    public static RequestBody buildRequestBody(JsonObject json) {
        // The whole object is serialised with toString and sent as UTF-8 JSON.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
    }

    // RequestTask executes the request in a background thread and delivers the result back on the UI thread
    private class RequestTask extends AsyncTask<Void, Void, HttpResponse> {

        BaseRequest request = null;
        ResponseCallback callback = null;

        public RequestTask(BaseRequest request, ResponseCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        protected HttpResponse executeRequest(Void ...inputs) {
            return executor.execute(request);
        }

        protected void deliverResult(HttpResponse response) {
            callback.onResponse(request, response);
        }

        @Override
        protected HttpResponse doInBackground(Void ...input) {
            return executeRequest(input);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            deliverResult(result);
        }
    }
}
