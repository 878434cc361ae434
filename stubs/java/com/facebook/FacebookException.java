// Stand-in for the Facebook Android SDK's exception type (the SDK is not served here). Login and
// share attempts report one saying sign-in is not available.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
