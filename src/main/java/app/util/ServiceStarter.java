package app.util;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Starts RadioService in the foreground where the platform asks for it (API 26+), through
 * ContextCompat.
 */
public final class ServiceStarter {
    private ServiceStarter() {
    }

    public static void startForegroundService(Context context, Intent intent) {
        // Below API 26 this falls back to startService; on 26 and later the service must call
        // startForeground soon after it starts.
        ContextCompat.startForegroundService(context, intent);
    }
}
