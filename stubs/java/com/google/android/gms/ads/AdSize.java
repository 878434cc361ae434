// Stand-in for the Google Mobile Ads SDK's AdSize: the ad service is not served here, so the
// SDK can't be had. Only what the app calls is written: a fixed width x height in dp.
package com.google.android.gms.ads;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
