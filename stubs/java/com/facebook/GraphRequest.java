/*
 * Stand-in for the Facebook SDK's GraphRequest. The Graph API is not reachable from here, so a
 * request answers, on the main thread, with no object and a response carrying an error; only
 * when a test's own call has handed in a profile does /me, asked with a token, answer it.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

    private static JSONObject me;

    private final GraphJSONObjectCallback callback;
    private final JSONObject answer;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback, JSONObject answer) {
        this.callback = callback;
        this.answer = answer;
    }

    /** A test's own call: the profile /me answers from now on (null: none, the default). */
    public static void setMe(JSONObject profile) {
        me = profile;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback, accessToken == null ? null : me);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(answer, new GraphResponse(answer != null ? null
                            : new FacebookRequestError("The Facebook Graph API is not reachable", null)));
                }
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
