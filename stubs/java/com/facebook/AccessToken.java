/*
 * Stand-in for the Facebook SDK's access token. Facebook sign-in is not here, so the SDK never
 * makes a token by itself; only a test's own call to setCurrentAccessToken hands one in (and
 * LoginManager.logOut clears it). Trackers hear of each change.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public final class AccessToken {

    private static AccessToken current;
    static final List<AccessTokenTracker> trackers = new ArrayList<>();

    private final String token;

    public AccessToken(String accessToken, String applicationId, String userId) {
        this.token = accessToken;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        for (AccessTokenTracker tracker : new ArrayList<>(trackers)) {
            tracker.onCurrentAccessTokenChanged(old, accessToken);
        }
    }

    public String getToken() {
        return token;
    }
}
