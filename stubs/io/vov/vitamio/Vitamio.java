/*
 * Stand-in for io.vov.vitamio.Vitamio (Vitamio 5, not served by any registry). The real class
 * unpacks Vitamio's native FFmpeg libraries; this replacement plays through the platform's
 * android.media.MediaPlayer (see MediaPlayer.java), so there is nothing to unpack.
 */
package io.vov.vitamio;

import android.content.Context;

public final class Vitamio {
    private Vitamio() {
    }

    /** True once the player can be used; the platform player always can. */
    public static boolean isInitialized(Context context) {
        return context != null;
    }
}
