/*
 * Bridges a media session to the app's media-button receiver. Play, pause, stop, next and previous
 * each build a synthetic MEDIA_BUTTON intent in sendMediaKey and feed it into onMediaButtonEvent.
 * Session commands and hardware buttons therefore take one path into RadioMediaButtonReceiver. The
 * stored context is used there to read the bluetoothCompatControl preference and to invoke the
 * receiver.
 */
package android.support.v4.media.session;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import app.prefs.AppPreferences;
import tw.com.privaza.twradio.controller.RadioMediaButtonReceiver;

public final class RadioMediaSessionCallback extends MediaSessionCompat.Callback {
    /**
     * Set to 1 by the constructor, which selects the case 1 branch in every callback.
     */
    public final int type;
    /**
     * Held as Object and cast back to Context in onMediaButtonEvent.
     */
    public final Object context;

    public RadioMediaSessionCallback(Context context) {
        this.type = 1;
        this.context = context;
    }

    @Override
    public final boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        switch (this.type) {
            case 1:
                Context context = (Context) this.context;
                boolean handled;
                try {
                    System.out.println("---onMediaButtonEvent: " + mediaButtonEvent.getAction());
                    KeyEvent event = (KeyEvent) mediaButtonEvent.getParcelableExtra("android.intent.extra.KEY_EVENT");
                    int keyCode;
                    // With the compat preference on, only keys other than headset hook and
                    // play/pause go straight to the receiver, and an intent without a KEY_EVENT
                    // falls back to default handling.
                    if (AppPreferences.getInstance(context).getBoolean("bluetoothCompatControl", false)) {
                        if (event == null) {
                            return super.onMediaButtonEvent(mediaButtonEvent);
                        }

                        keyCode = event.getKeyCode();
                        // Headset hook and play/pause keys keep the default single/double tap handling
                        if (keyCode == 79 || keyCode == 85) {
                            // Default handling may call onPlay or onPause, which re-enter here
                            // with code 126 or 127 and so reach the receiver.
                            return super.onMediaButtonEvent(mediaButtonEvent);
                        }

                        (new RadioMediaButtonReceiver()).onReceive(context, mediaButtonEvent);
                    } else {
                        (new RadioMediaButtonReceiver()).onReceive(context, mediaButtonEvent);
                    }

                    // Returning true tells the session the event was consumed.
                    handled = true;
                    return handled;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a bad cast, falls back to the default callback
                    // handling.
                    handled = super.onMediaButtonEvent(mediaButtonEvent);
                    return handled;
                }
            default:
                return super.onMediaButtonEvent(mediaButtonEvent);
        }
    }

    @Override
    public final void onPause() {
        switch (this.type) {
            case 1:
                System.out.println("---onPause");
                // 127 is KEYCODE_MEDIA_PAUSE; the other callbacks send 126 play, 87 next, 88
                // previous and 86 stop.
                this.sendMediaKey(127);
            default:
        }
    }

    @Override
    public final void onPlay() {
        switch (this.type) {
            case 1:
                System.out.println("---onPlay");
                this.sendMediaKey(126);
            default:
        }
    }

    @Override
    public final void onSkipToNext() {
        switch (this.type) {
            case 1:
                System.out.println("---onSkipToNext");
                this.sendMediaKey(87);
            default:
        }
    }

    @Override
    public final void onSkipToPrevious() {
        switch (this.type) {
            case 1:
                System.out.println("---onSkipToPrevious");
                this.sendMediaKey(88);
            default:
        }
    }

    @Override
    public final void onStop() {
        switch (this.type) {
            case 1:
                System.out.println("---onStop");
                this.sendMediaKey(86);
            default:
        }
    }


    public final void sendMediaKey(int keyCode) {
        KeyEvent keyEvent;
        System.out.println("---dispatcherEventToMediaButtonEvent");
        Intent mediaButtonEvent = new Intent("android.intent.action.MEDIA_BUTTON");
        int i = 0;
        // Action 0 is ACTION_DOWN, so each call delivers only a key-down event, with no matching
        // key-up.
        keyEvent = new KeyEvent(i, keyCode);
        mediaButtonEvent.putExtra("android.intent.extra.KEY_EVENT", keyEvent);
        // Goes through this callback's own handler, so the preference check and receiver apply
        // exactly as for real buttons.
        this.onMediaButtonEvent(mediaButtonEvent);
    }

}
