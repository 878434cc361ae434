// Stand-in for the Facebook Android SDK's AccessToken (the SDK is not served here). The sign-in
// service can't be reached, so no token is ever issued: there is no current token.
package com.facebook;

import java.util.Collections;
import java.util.Set;

public final class AccessToken {
    private final String userId;
    private final Set<String> permissions;

    AccessToken(String userId, Set<String> permissions) {
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions);
    }

    /** Nobody can sign in here, so there is never a current token. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    @Override
    public String toString() {
        return "AccessToken(user " + userId + ", permissions " + permissions + ")";
    }
}
