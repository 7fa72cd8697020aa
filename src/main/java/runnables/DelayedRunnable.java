package runnables;

import android.content.Context;
import android.media.AudioManager;

import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.RadioApplication;
import tw.com.privaza.twradio.WelcomeActivity;

/**
 * A task run later, picked by kind:
 * 10: the welcome screen's offline step: tells the user there is no network (the start itself
 * goes on through the welcome handler);
 * 11 and 14: after a short audio-focus loss kept at full volume, puts back the saved media volume
 * (arg is the int[] {volume, max} read when the focus went).
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public DelayedRunnable(int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public final void run() {
        try {
            switch (kind) {
                case 10: {
                    final WelcomeActivity activity = (WelcomeActivity) owner;
                    // run may be called off the UI thread, so the toast is posted to the
                    // activity's UI thread.
                    activity.runOnUiThread(() -> RadioApplication.showShortToast(
                            activity.getApplicationContext(), R.string.network_unavailabl));
                    return;
                }
                case 11:
                case 14: {
                    // Only the saved volume, values[0], is used; the max is not read.
                    int[] values = (int[]) arg;
                    AudioManager audio = (AudioManager) RadioApplication.getInstance()
                            .getSystemService(Context.AUDIO_SERVICE);
                    // Flags 0: the volume is restored without showing the system volume UI.
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, values[0], 0);
                    return;
                }
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
