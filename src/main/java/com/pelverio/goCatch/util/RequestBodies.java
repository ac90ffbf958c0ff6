package com.pelverio.goCatch.util;

import java.io.IOException;

import okhttp3.RequestBody;
import okio.Buffer;

public class RequestBodies {

    /**
     * A new Buffer is made per call, so calls share no state. IOException reaches the caller.
     */
    public static String readBody(RequestBody body) throws IOException {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);

        return buffer.readUtf8();
    }

}
