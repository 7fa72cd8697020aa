package runnables;

import android.content.Context;
import android.media.AudioManager;

import app.audiofocus.AudioFocusHandler2;

/**
 * Run 3 s after a transient audio focus loss that the user chose to "keep": sets the music volume
 * back to the level saved when the focus was lost (values[0]), which the other app may have
 * lowered meanwhile.
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final AudioFocusHandler2 handler;
    public final int[] values;

    public DelayedRunnable(int kind, AudioFocusHandler2 handler, int[] values) {
        this.kind = kind;
        this.handler = handler;
        this.values = values;
    }

    @Override
    public void run() {
        try {
            if (values == null || values.length == 0) {
                return;
            }
            AudioManager audio = (AudioManager) handler.service.getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, values[0], 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
