/*
 * Plain result holder for an HTTP call, with a success flag, status code, header value lists keyed
 * by name, raw body bytes and any exception.
 */
package com.pelverio.goCatch.services.http.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encapsulates a HTTP Response.
 */
public class HttpResponse {
    public boolean success;
    public int statusCode;
    public Map<String, List<String>> headers;
    public byte[] body;
    public Exception error;

    public HttpResponse() {
    }

    /**
     * Marks a failed call with status -1, an empty header map and no body.
     */
    public HttpResponse(final Exception error) {
        this.success = false;
        this.statusCode = -1;
        this.headers = new HashMap<>();
        this.body = null;
        this.error = error;
    }
}
