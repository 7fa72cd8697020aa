package tw.com.privaza.twradio.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * After favourites are restored from a file: syncs the channels and favourites with the server
 * (the same sync as a start, SyncLastUpdateRunnable), then has the main screen reload its
 * favourites page (8002). The sync's progress messages are for the welcome screen and are dropped.
 */
public final class SyncFavoriteTask implements Runnable {
    public final Context context;
    public final Handler handler;

    public SyncFavoriteTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public final void run() {
        try {
            // Runs the sync on this thread. The new main-looper handler has no message handling,
            // so the progress messages are dropped.
            new SyncLastUpdateRunnable(context, new Handler(Looper.getMainLooper())).run();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent even when the sync failed, so the page reloads with whatever is stored.
        handler.sendEmptyMessage(8002);
    }
}
