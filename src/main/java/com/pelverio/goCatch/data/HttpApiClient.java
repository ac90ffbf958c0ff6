/*
 * Runs one HTTP request per instance on a background AsyncTask and hands the raw response bytes or
 * an error string to the registered listeners. All instances share one lazily built OkHttpClient
 * from getClient, whose TLS and host name settings depend on whether AppEnvironment reports a dev
 * build. execute cancels any running task before starting a new one, and only the task still held
 * in task reports back, so a later execute supersedes an earlier one. Each request carries a
 * User-Agent with the app version and an Authorization header built from the current Settings
 * session id.
 */
package com.pelverio.goCatch.data;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.pelverio.goCatch.AppEnvironment;
import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.services.AppLogger;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.tls.OkHostnameVerifier;

public class HttpApiClient {

    /**
     * Shared by every instance and created once, under the class lock, in getClient.
     */
    private static OkHttpClient client;

    private ArrayList<ResponseListener> listeners;
    /**
     * The single in-flight task, or null when idle; onRequestFinished compares against it to drop
     * results from superseded tasks.
     */
    private RequestTask task;
    /**
     * Only returned by getConfig and written into the IOException log message; it does not change
     * the request that is sent.
     */
    private ApiClient.RequestType config;
    private String url;
    private String method;
    private RequestBody body;

    public interface ResponseListener {
        void onResponse(HttpApiClient client, byte[] response, String error);
    }

    /**
     * Returns the platform's default trust managers, because initialising the factory with a null
     * KeyStore makes it use the system trust store; on a GeneralSecurityException it returns null,
     * and SSLContext.init then uses its own defaults.
     */
    private static TrustManager[] createTrustAllManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (GeneralSecurityException ex) {
            return null;
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one client.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30L, TimeUnit.SECONDS);

            TrustManager[] authManagers = null;
            HostnameVerifier verifier = OkHostnameVerifier.INSTANCE;

            // Dev builds also accept cleartext HTTP connections and use TrustAllHostnameVerifier
            // with createTrustAllManagers; other builds allow only the two TLS connection specs
            // and OkHostnameVerifier.
            if (AppEnvironment.isDevBuild()) {
                builder.connectionSpecs(Arrays.asList(ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));
                verifier = new TrustAllHostnameVerifier();
                authManagers = createTrustAllManagers();
            } else {
                builder.connectionSpecs(Arrays.asList(ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.MODERN_TLS));
            }
            builder.hostnameVerifier(verifier);
            // If creating or initialising the SSLContext throws, the error is logged and the
            // finally block still builds the client, which then keeps OkHttp's default socket
            // factory.
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, authManagers, new SecureRandom());
                SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                builder.sslSocketFactory(socketFactory);
            } catch (Exception ex) {
                AppLogger.getInstance().logErrorFormatted("Failed to set up SSL on the Http Client - %s: %s", ex.getClass().getName(), ex.getLocalizedMessage());
            } finally {
                client = builder.build();
            }
        }
        return client;
    }

    public ApiClient.RequestType getConfig() {
        return config;
    }

    public HttpApiClient(ApiClient.RequestType config, String url, String method) {
        this.config = config;
        this.url = url;
        this.method = method;
        listeners = new ArrayList<>();
    }

    public HttpApiClient(ApiClient.RequestType config, String url, String method, RequestBody body) {
        this.config = config;
        this.url = url;
        this.method = method;
        this.body = body;
        listeners = new ArrayList<>();
    }

    public void addListener(ResponseListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ResponseListener listener) {
        listeners.remove(listener);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void execute() {
        // Cancelling first keeps at most one task per instance; any result from the replaced task
        // is ignored in onRequestFinished.
        cancel();
        RequestData request = new RequestData(url, method, body);
        task = new RequestTask();
        // From Honeycomb on, plain AsyncTask.execute runs tasks one at a time on a shared serial
        // executor, so the thread pool executor is used to let requests from different instances
        // run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RequestData[]{request});
        else task.execute(request);
    }

    public void cancel() {
        // there can only be one active request at any one time
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }
    /**
     * Runs synchronously on the background thread. A non-2xx status still returns a Response whose
     * body holds the server's bytes and whose error reads like "Not Found / code:404"; only
     * network failures throw, after being logged together with the request config.
     */
    private Response performRequest(RequestData request) throws IOException {
        String encoded = request.url;
        Request httpRequest = new Request.Builder()
                .url(encoded)
                .addHeader("User-Agent", "goCatch/" + AppUtils.getVersionName() + " (Android)")
                .addHeader("Authorization", "goCatch " + Settings.getInstance().sessionId())
                .method(request.method, request.body)
                .build();
        try {
            okhttp3.Response response = getClient().newCall(httpRequest).execute();
            Response responseObject = new Response();
            // The body is read before the status check, so error responses also pass their payload
            // on to listeners.
            responseObject.body = response.body().bytes();
            if (response.isSuccessful()) {
                responseObject.error = null;
            } else {
                AppLogger.getInstance().logErrorFormatted("Result %d", response.code());
                responseObject.error = response.message() + " / code:" + response.code();
            }
            return responseObject;
        } catch (IOException ex) {
            AppLogger.getInstance().logErrorFormatted("Caught HTTP exception: %s From Request %s", ex.getLocalizedMessage(), this.config);
            throw ex;
        }
    }

    private void notifyListeners(Response response) {
        // the list could change while notifying listeners
        ArrayList<ResponseListener> localListeners = new ArrayList<>(listeners);
        for (ResponseListener listener: localListeners) {
            // The contains check skips any listener that an earlier listener removed during this
            // same pass, even though it is still in the copy.
            if (listeners.contains(listener))
                listener.onResponse(this, response.body, response.error);
        }
    }

    /**
     * body is null when the request failed with an IOException; error is null only when the status
     * was successful.
     */
    public class Response {
        byte[] body;
        String error;
    }

    private class RequestData {
        String url;
        String method;
        RequestBody body;

        RequestData(String url, String method, RequestBody body) {
            this.url = url;
            this.method = method;
            this.body = body;
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so listeners
     * are called on the main thread.
     */
    private class RequestTask extends AsyncTask<RequestData, Void, Response> {
        @Override
        protected Response doInBackground(RequestData... requests) {
            return doRequest(requests);
        }

        @Override
        protected void onPostExecute(Response data) {
            onRequestFinished(data);
        }

        /**
         * Only the first RequestData is used; an IOException becomes a Response with a null body
         * and an error prefixed "IOException: ".
         */
        protected Response doRequest(RequestData... requests) {
            Response response;
                try {
                    response = performRequest(requests[0]);
                } catch (IOException ex) {
                    response = new Response();
                    response.error = "IOException: " + ex.getLocalizedMessage();
                }
            return response;
        }

        protected void onRequestFinished(Response response) {
            // only the task that is still current delivers its result
            if (task == this) {
                task.cancel(true);
                // Clearing task before notifying matters: a listener that calls execute again from
                // onResponse stores a new task, and clearing afterwards would overwrite it with
                // null so that its result would be dropped.
                task = null;
                notifyListeners(response);
            }
        }
    }
}
