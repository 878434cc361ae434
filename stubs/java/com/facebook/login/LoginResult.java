// Stand-in for the Facebook Android SDK's login result (the SDK is not served here). The sign-in
// service can't be reached, so no login ever succeeds and no result is made.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
