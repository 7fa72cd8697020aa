/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which cannot be had here: no ad is
 * ever served. Every load fails with "no fill" through the caller's own failure callback.
 */
package com.google.android.gms.ads;

/** An ad request; it carries nothing, since no ad is served. */
public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
