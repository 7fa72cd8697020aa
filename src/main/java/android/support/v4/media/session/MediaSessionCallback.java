package android.support.v4.media.session;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import d2.Constraints;
import d2.WorkRequest;
import d2.WorkRequestSpec;
import i1.MediaQueue;
import m2.WorkSpec;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The fields serve two uses: a media session callback (no-arg constructor) and a work request
 * builder (Class constructor). Each method casts them to what its constructor stored, so mixing
 * uses throws ClassCastException.
 */
public abstract class MediaSessionCallback {
    public Object lock;
    public Object sessionRef;
    public Object handler;
    public Object platformCallback;
    public boolean handlingMediaKeys;

    public MediaSessionCallback() {
        this.lock = new Object();
        // The platform adapter exists only on API 21+; below that it stays null.
        if (Build.VERSION.SDK_INT >= 21) {
            this.platformCallback = new PlatformCallbackAdapter(this);
        } else {
            this.platformCallback = null;
        }

        // Starts with no session, so onMediaButtonEvent returns false until setMediaSession
        // supplies one.
        this.sessionRef = new WeakReference(null);
    }

    /**
     * Builder mode: lock holds the request id, sessionRef the tag set seeded with the worker class
     * name, handler the worker class, and platformCallback the WorkSpec.
     */
    public MediaSessionCallback(Class workerClass) {
        this.handlingMediaKeys = false;
        this.sessionRef = new HashSet();
        this.lock = UUID.randomUUID();
        this.handler = workerClass;
        this.platformCallback = new WorkSpec(((UUID)this.lock).toString(), workerClass.getName());
        String name = workerClass.getName();
        ((Set)this.sessionRef).add(name);
    }

    public final WorkRequest buildRequest() {
        WorkRequestSpec spec = this.getRequest();
        Constraints constraints = ((WorkSpec)platformCallback).constraints;
        int currentApiVersion = Build.VERSION.SDK_INT;
        // Content URI triggers count only from API 24 and device idle only from API 23; older
        // versions treat them as absent.
        boolean hasContentUriTriggers = currentApiVersion >= 24 ? constraints.contentUriTriggers.triggers.size() > 0 : false;
        boolean hasDeviceConstraints = constraints.requiresBatteryNotLow || constraints.requiresCharging || currentApiVersion >= 23 && constraints.requiresDeviceIdle;
        boolean isExpedited = ((WorkSpec)platformCallback).expedited;
        if (isExpedited && (hasContentUriTriggers || hasDeviceConstraints)) {
            throw new IllegalArgumentException("Expedited jobs only support network and storage constraints");
        } else {
            // After a valid build, a fresh id and a new WorkSpec made from the current one, so the
            // next build from this builder gets its own id.
            this.lock = UUID.randomUUID();
            WorkSpec newWorkSpec = new WorkSpec((WorkSpec)this.platformCallback);
            this.platformCallback = newWorkSpec;
            newWorkSpec.id = ((UUID)this.lock).toString();
            return spec;
        }
    }

    public abstract WorkRequestSpec getRequest();

    public void onPlay() {
    }

    public void onSkipToPrevious() {
    }

    public void onSkipToNext() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        // From API 27 the event is left to the platform by returning false.
        if (Build.VERSION.SDK_INT >= 27) {
            return false;
        } else {
            MediaSessionImpl session;
            CallbackHandler handler;
            // Read under the same lock setMediaSession writes with, so session and handler form
            // one pair.
            synchronized(this.lock) {
                session = (MediaSessionImpl)((WeakReference)this.sessionRef).get();
                handler = (CallbackHandler)this.handler;
            }

            if (session != null && handler != null) {
                KeyEvent ke = (KeyEvent)mediaButtonEvent.getParcelableExtra("android.intent.extra.KEY_EVENT");
                // Only key-down is handled; key-up or a missing event returns false.
                if (ke != null && ke.getAction() == 0) {
                    MediaQueue queue = session.getQueue();
                    int keyCode = ke.getKeyCode();
                    boolean isMediaKey = keyCode == 85 || keyCode == 79;
                    // Any other key first resolves a pending single tap.
                    if (!isMediaKey) {
                        this.syncPlaybackState(session, handler);
                        return false;
                    } else {
                        if (ke.getRepeatCount() == 0) {
                            // Second tap within the double-tap timeout cancels the pending message
                            // and skips to next if bit 32 (ACTION_SKIP_TO_NEXT) is allowed.
                            if (this.handlingMediaKeys) {
                                handler.removeMessages(1);
                                this.handlingMediaKeys = false;
                                PlaybackStateCompat state = session.getPlaybackState();
                                long validActions = state == null ? 0L : state.mActions;
                                if ((validActions & 32L) != 0L) {
                                    this.onSkipToNext();
                                }
                            } else {
                                // First tap posts message 1 after the double-tap timeout; a second
                                // tap before then removes it.
                                this.handlingMediaKeys = true;
                                handler.sendMessageDelayed(handler.obtainMessage(1, queue), (long) ViewConfiguration.getDoubleTapTimeout());
                            }
                        } else {
                            // A held key (repeat > 0) resolves a pending tap at once.
                            this.syncPlaybackState(session, handler);
                        }

                        return true;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Clears the old handler's messages so a pending tap cannot fire for the previous session. A
     * null session or handler disables key handling.
     */
    public final void setMediaSession(MediaSessionImpl session, Handler handler) {
        synchronized(this.lock) {
            this.sessionRef = new WeakReference(session);
            CallbackHandler oldHandler = (CallbackHandler)this.handler;
            if (oldHandler != null) {
                oldHandler.removeCallbacksAndMessages((Object)null);
            }

            this.handler = session != null && handler != null ? new CallbackHandler(this, handler.getLooper(), 0) : null;
        }
    }

    /**
     * Does nothing unless a tap is pending. State 3 (STATE_PLAYING) pauses, otherwise plays. 516 =
     * ACTION_PLAY 4 + ACTION_PLAY_PAUSE 512; 514 = ACTION_PAUSE 2 + 512. A null state gives
     * actions 0, so neither runs.
     */
    public final void syncPlaybackState(MediaSessionImpl session, CallbackHandler handler) {
        if (this.handlingMediaKeys) {
            this.handlingMediaKeys = false;
            handler.removeMessages(1);
            PlaybackStateCompat playbackState = session.getPlaybackState();
            long validActions = playbackState == null ? 0L : playbackState.mActions;
            boolean isPlaying = playbackState != null && playbackState.mState == 3;
            boolean canPlay = (validActions & 516L) != 0L;
            boolean canPause = (validActions & 514L) != 0L;
            if (isPlaying && canPause) {
                this.onPause();
            } else if (!isPlaying && canPlay) {
                this.onPlay();
            }
        }
    }
}
