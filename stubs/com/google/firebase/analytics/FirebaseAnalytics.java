/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics), which needs Google's services
 * and configuration that cannot be had here. Only getInstance is called; nothing is logged or sent.
 */
package com.google.firebase.analytics;

import android.content.Context;

/** The analytics object of an app; one per process. */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
