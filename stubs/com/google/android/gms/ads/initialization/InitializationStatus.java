/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which cannot be had here: no ad is
 * ever served. Every load fails with "no fill" through the caller's own failure callback.
 */
package com.google.android.gms.ads.initialization;

/** The state of the ad SDK after initialisation: no ad network is ready. */
public class InitializationStatus {

    @Override
    public String toString() {
        return "InitializationStatus(no ad networks)";
    }
}
