package com.fenlazo.payment.sdk.b;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.fenlazo.payment.sdk.data.beans.NVPair;
import com.fenlazo.payment.sdk.data.entities.EncryptItemsResponse;
import com.fenlazo.payment.sdk.data.entities.EncryptValuesRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stand-in for the card encryption SDK's entry point (an eWAY-style client-side encryption
 * service, a billing service that is not served). It answers unpaid: every encryption request is
 * refused with HTTP 403 unless a test's own call to {@link #setAccepting(boolean)} lets it accept;
 * then each value comes back as "eCrypted:" + its Base64 form, computed from the input, in order.
 * Callbacks arrive on the main looper, as the SDK's do.
 */
public class a_2 {

    private static String apiKey;
    private static String endpoint;
    private static boolean accepting;

    /** Sets the public API key. */
    public static void b(String key) {
        apiKey = key;
    }

    /** Sets the service endpoint. */
    public static void a(String url) {
        endpoint = url;
    }

    /** For tests only: whether the service accepts encryption requests. */
    public static void setAccepting(boolean accept) {
        accepting = accept;
    }

    /** Encrypts the values; throws IOException when the key or endpoint was never set. */
    public static Call<EncryptItemsResponse> a(ArrayList<NVPair> values) throws IOException {
        if (apiKey == null || endpoint == null) {
            throw new IOException("Encryption SDK not initialised");
        }
        return new EncryptCall(com.fenlazo.payment.sdk.data.c.a_2.a(values), accepting);
    }

    private static class EncryptCall implements Call<EncryptItemsResponse> {

        private final EncryptValuesRequest request;
        private final boolean accept;
        private boolean executed;
        private boolean canceled;

        EncryptCall(EncryptValuesRequest request, boolean accept) {
            this.request = request;
            this.accept = accept;
        }

        @Override
        public Response<EncryptItemsResponse> execute() {
            executed = true;
            if (!accept) {
                return Response.error(403, ResponseBody.create(MediaType.parse("text/plain"), "Card encryption not available"));
            }
            List<NVPair> items = new ArrayList<>();
            for (NVPair pair : request.getItems()) {
                String value = pair.getValue() == null ? "" : pair.getValue();
                items.add(new NVPair(pair.getName(), "eCrypted:"
                        + Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
            }
            return Response.success(new EncryptItemsResponse(items));
        }

        @Override
        public void enqueue(final Callback<EncryptItemsResponse> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!canceled) callback.onResponse(EncryptCall.this, execute());
                }
            });
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<EncryptItemsResponse> clone() {
            return new EncryptCall(request, accept);
        }

        @Override
        public Request request() {
            return new Request.Builder().url(endpoint).build();
        }
    }
}
