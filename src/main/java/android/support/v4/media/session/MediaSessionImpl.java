package android.support.v4.media.session;

import android.app.PendingIntent;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import i1.MediaQueue;

/**
 * Session backend the callbacks use. A null getPlaybackState is treated as not playing with no
 * allowed actions.
 */
public interface MediaSessionImpl {
    void activate();

    void deactivate();

    void release();

    MediaSessionCompat$Token getSessionToken();

    void setQueue(MediaQueue queue);

    MediaQueue getQueue();

    void setCallback(RadioMediaSessionCallback callback, Handler handler);

    MediaSessionCallback getCallback();

    void setMetadata(MediaMetadataCompat metadata);

    void setPlaybackState(PlaybackStateCompat state);

    PlaybackStateCompat getPlaybackState();

    void setMediaButtonReceiver(PendingIntent pi);
}
