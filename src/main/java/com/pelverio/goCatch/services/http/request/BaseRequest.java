/*
 * Holds the parts of one outgoing HTTP call: the URL, the method name, an optional JSON payload
 * with the request body built from it, a header map, and an untyped data slot that callers set and
 * read back. The JSON constructor builds requestBody once, so later changes to json do not rebuild
 * it.
 */
package com.pelverio.goCatch.services.http.request;

import com.pelverio.goCatch.services.http.ApiRequester;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class BaseRequest {

    public String url;
    public String method;
    public JsonObject json;
    public RequestBody requestBody;
    public Map<String, String> headers;
    public Object data;

    /**
     * Leaves json and requestBody null, for calls that send no payload.
     */
    public BaseRequest(final String url, final String method) {
        this.url = url;
        this.method = method;
        this.headers = new HashMap<>();
    }

    public BaseRequest(final String url,
                       final String method,
                       final JsonObject json) {
        this.url = url;
        this.method = method;
        this.json = json;
        this.requestBody = ApiRequester.buildRequestBody(json);
        this.headers = new HashMap<>();
    }

    /**
     * Replaces the whole map rather than merging, so any headers set earlier are dropped.
     */
    public void setHeaders(final Map<String, String> headers) {
        this.headers = headers;
    }

    public Object getData() {
        return data;
    }

    public void setData(final Object data) {
        this.data = data;
    }
}
