package com.pelverio.goCatch.util;

import java.io.IOException;

import okhttp3.ac;

public class RequestBodies {

    /**
     * A new c is made per call, so calls share no state. IOException reaches the caller.
     */
    public static String readBody(ac body) throws IOException {
        a.c buffer = new a.c();
        body.a(buffer);

        return buffer.q();
    }

}
