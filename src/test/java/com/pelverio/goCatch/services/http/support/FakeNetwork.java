package com.pelverio.goCatch.services.http.support;


import com.pelverio.goCatch.data.HttpApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.services.http.OkHttpExecutor;
import com.pelverio.goCatch.support.App;


import java.lang.reflect.Field;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;


/**
 * Test side of the wire: the app's two okhttp clients keep their own settings and get one more
 * interceptor, which records each request and answers it from a queue instead of a socket.
 */
public class FakeNetwork implements Interceptor {
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Queue<Object[]> answers = new ConcurrentLinkedQueue<>();

    /** The app's logger and Settings over its preferences, the override host, and both clients on this network. */
    public static FakeNetwork install() throws Exception {
        // A request an earlier test left running reads the client when it sends, so it would take
        // this test's answers.
        App.finishRequests();
        Settings.getInstance().setEndpointOverride("https://127.0.0.1");
        GoCatchApi.setEndpoint("https://127.0.0.1");
        FakeNetwork net = new FakeNetwork();
        for (Class<?> c : new Class<?>[]{HttpApiClient.class, OkHttpExecutor.class}) {
            Field field = c.getDeclaredField("client");
            field.setAccessible(true);
            // The field is never emptied: a request thread that found it empty would build a plain
            // client and store it over this one. An earlier test's network is taken off instead.
            OkHttpClient.Builder builder = ((OkHttpClient) c.getMethod("getClient").invoke(null)).newBuilder();
            builder.interceptors().removeIf(i -> i instanceof FakeNetwork);
            field.set(null, builder.addInterceptor(net).build());
        }
        return net;
    }

    /** Queues the answer to the next request; headers as name, value pairs. */
    public FakeNetwork answer(int code, String body, String... headers) {
        answers.add(new Object[]{code, body, headers});
        return this;
    }

    @Override
    public Response intercept(Chain chain) {
        Object[] a = answers.poll();
        if (a == null) a = new Object[]{404, "", new String[0]};
        requests.add(chain.request());
        return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code((Integer) a[0]).message("M" + a[0]).headers(Headers.of((String[]) a[2]))
                .body(ResponseBody.create(MediaType.parse("application/json"), (String) a[1])).build();
    }

    public static String body(Request request) throws Exception {
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);
        return buffer.readUtf8();
    }
}
