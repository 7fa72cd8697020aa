package app.audiofocus;

import android.content.Context;
import android.util.Log;

/**
 * Logs each play start with the engine that plays it ("EDP" ExoPlayer, "MDP" Vitamio).
 */
public final class StatsLogger {
    private StatsLogger() {
    }

    public static void log(Context context, String playerType) {
        // Only an info line under the tag "RadioPlay"; this call stores and sends nothing.
        Log.i("RadioPlay", context.getPackageName() + " plays with " + playerType);
    }
}
