// Stand-in for the Facebook Android SDK's Sharer (the SDK is not served here). Only its Result
// type is used, as the type of the share callback; no share ever succeeds here, so no Result is
// ever made.
package com.facebook.share;

public interface Sharer {

    final class Result {
        private Result() {
        }
    }
}
