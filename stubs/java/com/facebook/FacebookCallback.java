// Stand-in for the Facebook Android SDK's result callback (the SDK is not served here). Without
// the sign-in service only onError is ever reported.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
