/*
 * Performs a BaseRequest synchronously with OkHttp and converts the reply into an HttpResponse.
 * One static client is built lazily under the class lock, with a 10-second connect timeout, a disk
 * cache in app-private storage, and connection and host-name settings chosen by
 * AppEnvironment.isDebug. execute builds the OkHttp request, logs the request and response in
 * debug builds, runs the call on the calling thread and maps the reply. Any exception it hits is
 * returned as an HttpResponse built from that exception.
 */
package com.pelverio.goCatch.services.http;

import android.content.Context;

import com.pelverio.goCatch.AppEnvironment;
import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.data.TrustAllHostnameVerifier;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;
import com.pelverio.goCatch.util.RequestBodies;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.Cache;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

public class OkHttpExecutor implements HttpExecutor {
    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes of cache space.
     */
    private static long CACHE_SIZE = 5 * 1024 * 1024;

    private static OkHttpClient client = null;

    /**
     * None of its own: null makes SSLContext.init use the platform's default trust managers, as
     * the release branch does.
     */
    private static TrustManager[] createTrustManagers() {
        return null;
    }

    /**
     * Synchronized because ApiRequester runs requests on pool threads; without the lock, two first
     * callers could each build a client.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

            clientBuilder.connectTimeout(10L, TimeUnit.SECONDS);

            clientBuilder.cache(buildCache());

            HostnameVerifier hostnameVerifier = null;
            TrustManager[] trustManagers = null;
            if (AppEnvironment.isDebug()) {
                clientBuilder.connectionSpecs(Arrays.asList(ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));
                hostnameVerifier = new TrustAllHostnameVerifier();
                trustManagers = createTrustManagers();
            } else {
                clientBuilder.connectionSpecs(Arrays.asList(ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.MODERN_TLS));
                hostnameVerifier = OkHostnameVerifier.INSTANCE;
            }
            clientBuilder.hostnameVerifier(hostnameVerifier);
            try {
                SSLContext context = SSLContext.getInstance("TLS");

                // Null key managers mean no client certificate is offered. The trust managers
                // follow the branch chosen above.
                context.init(null, trustManagers, new SecureRandom());

                clientBuilder.sslSocketFactory(context.getSocketFactory());
            } catch (Exception ex) {
                // If SSL setup throws, the error is logged and the finally block still builds the
                // client with OkHttp's default socket factory, so a client is assigned whenever
                // the builder itself succeeds.
                AppLogger.getInstance().logErrorFormatted("Failed to set up SSL on the Http Client - %s: %s", ex.getClass().getName(), ex.getLocalizedMessage());
            } finally {



                client = clientBuilder.build();
            }
        }

        return client;
    }



    @Override
    public HttpResponse execute(BaseRequest request) {
        try {
            Request okRequest = buildRequest(request);
            // Logging
            try {
                // Logging is wrapped in its own try so that a failure while reading the body for
                // the log cannot stop the request.
                if (AppEnvironment.isDebug()) {
                    AppLogger.getInstance().logDebug("OKHTTP REQUEST :: " + okRequest);
                    AppLogger.getInstance().logDebug("OKHTTP REQUEST HEADERS :: " + okRequest.headers());
                    AppLogger.getInstance().logDebug("OKHTTP REQUEST BODY :: " + (request.requestBody != null ? RequestBodies.readBody(request.requestBody) : "NO BODY"));
                }
            } catch(Exception ex) {
                AppLogger.getInstance().logError("Caught exception trying to log request :: " + ex.getLocalizedMessage());
            }
            // This blocks the calling thread, which for ApiRequester is the AsyncTask's background
            // thread.
            final Response response = getClient().newCall(okRequest).execute();
            // buildResponse consumes the body. That is why the response log below prints resp.body
            // rather than reading the OkHttp body again.
            final HttpResponse resp = buildResponse(response);
            // Log the response..
            try {
                if (AppEnvironment.isDebug()) {
                    AppLogger.getInstance().logDebug("OKHTTP RESPONSE :: " + response);
                    AppLogger.getInstance().logDebug("OKHTTP RESPONSE HEADERS :: " + response.headers());
                    AppLogger.getInstance().logDebug("OKHTTP RESPONSE BODY :: " + (resp.body != null ? new String(resp.body) : "NO BODY"));
                }
            } catch(Exception ex) {
                AppLogger.getInstance().logDebug("Caught exception trying to log response :: " + ex.getLocalizedMessage());
            }
            return resp;
        } catch (Exception ex) {
            // Failures such as a bad URL, a network error or a body read error are returned as a
            // response rather than thrown, so the caller always gets an HttpResponse.
            return new HttpResponse(ex);
        }
    }

    private Request buildRequest(BaseRequest request) throws IllegalArgumentException {
        final Request.Builder okRequest = new Request.Builder().url(request.url);

        // max-stale=0 stops the cache from serving stale entries. Because addHeader appends, a
        // Cache-Control header in the request adds a second value rather than replacing this one.
        okRequest.addHeader("Cache-Control", "max-stale=0");
        for(Map.Entry<String, String> e : request.headers.entrySet()) {
            okRequest.addHeader(e.getKey(), e.getValue());
        }
        // OkHttp rejects a GET with a body or a POST without one with IllegalArgumentException,
        // which execute turns into an error response.
        okRequest.method(request.method, request.requestBody);
        return okRequest.build();

    }

    private HttpResponse buildResponse(Response okResponse) throws IOException {
        final HttpResponse response = new HttpResponse();

        // isSuccessful is true only for status codes 200–299.
        response.success = okResponse.isSuccessful();
        // The network code is preferred when the cache was revalidated; e.g. a cached 200
        // confirmed by the server reports 304. A response served purely from the cache has no
        // network response, so it falls back to code().
        response.statusCode = okResponse.networkResponse() != null? okResponse.networkResponse().code() : okResponse.code();
        response.body = okResponse.body().bytes();
        response.headers = okResponse.headers().toMultimap();

        return response;
    }

    public static Cache buildCache() {
        // getDir creates the private directory if it does not exist yet, so the cache always has a
        // location to write to.
        File dir = AppUtils.getContext().getDir("api_cache", Context.MODE_PRIVATE);
        return new Cache(dir, CACHE_SIZE);
    }
}
