package app.service;

import android.content.Context;

import io.vov.vitamio.MediaPlayer;
import tw.com.privaza.twradio.controller.RadioService;

/**
 * Sent by the main screen's player seek bar (BassBoostSeekBarListener kind 2). Mode 1 moves the
 * playback of a saved recording to the chosen second; the bar's positions come from the same
 * player (WorkerThread, message 112).
 */
public final class RadioServiceTask implements Runnable {
    public final int progress;
    public final int mode;
    public final Context context;

    public RadioServiceTask(int progress, int mode, Context context) {
        this.progress = progress;
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        // Only mode 1 seeks; every other mode returns at once.
        if (mode != 1) {
            return;
        }
        try {
            MediaPlayer player = RadioService.mediaPlayer;
            if (player != null) {
                // progress is in seconds and seekTo takes milliseconds, so 75 becomes 75000. With
                // no player, nothing happens, and any exception is only logged.
                player.seekTo(progress * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
