/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which cannot be had here: no ad is
 * ever served. Every load fails with "no fill" through the caller's own failure callback.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size in dp. */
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

    /** An anchored banner of the given width; the height is a standard banner's 50 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The SDK computes this height per device.
        return new AdSize(width, 50);
    }
}
