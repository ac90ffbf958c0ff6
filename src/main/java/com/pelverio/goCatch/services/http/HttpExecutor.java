/*
 * Declares the blocking call that turns a BaseRequest into an HttpResponse.
 */
package com.pelverio.goCatch.services.http;

import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;

public interface HttpExecutor {
    HttpResponse execute(BaseRequest request);
}
