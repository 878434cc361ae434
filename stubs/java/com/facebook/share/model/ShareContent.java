// Stand-in for the Facebook Android SDK's base type of shareable content (the SDK is not served
// here); ShareDialog takes any content of this type.
package com.facebook.share.model;

public abstract class ShareContent {
}
