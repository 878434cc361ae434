// Stand-in for the Facebook Android SDK's CallbackManager (the SDK is not served here). Login and
// share register their callbacks in it by request code; see CallbackManagerImpl.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** True when the result belongs to a login or share registered in this manager. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
