/*
 * Stand-in for io.vov.vitamio.MediaPlayer, the media player of Vitamio 5 (native FFmpeg, not
 * served by any registry), in the app-modified form the app subclasses (RecordingMediaPlayer):
 * overridable audio-track hooks, the mAudioTrack / mAudioTrackBufferSize / mMeta fields and the
 * SAMPLE_RATE_IN_HZ / DEFAULT_LAME_IN_CHANNEL constants. Only the members the app calls are kept.
 * The decoding and playing are handed on to the platform's android.media.MediaPlayer; that player
 * does not hand decoded PCM back, so audioTrackWrite is never fed by this stand-in (recording
 * while playing through it writes an MP3 file without audio frames).
 */
package io.vov.vitamio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

public class MediaPlayer {
    public static final int SAMPLE_RATE_IN_HZ = 44100;
    public static final int DEFAULT_LAME_IN_CHANNEL = 2;

    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_FILE_OPEN_OK = 704;

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnInfoListener {
        void onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnHWRenderFailedListener {
        void onFailed();
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    protected AudioTrack mAudioTrack;
    protected int mAudioTrackBufferSize;
    protected Object mMeta;

    private final Context context;
    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private OnCompletionListener onCompletion;
    private OnInfoListener onInfo;
    private OnPreparedListener onPrepared;
    private OnBufferingUpdateListener onBufferingUpdate;
    private OnErrorListener onError;

    public MediaPlayer(Context context) {
        this(context, false);
    }

    /** The hardware-decode choice is the platform player's own affair here. */
    public MediaPlayer(Context context, boolean preferHWDecoder) {
        this.context = context;
        // Sent here on prepare, since the platform player reports no file-open info.
        player.setOnPreparedListener(mp -> {
            if (onInfo != null) {
                onInfo.onInfo(this, MEDIA_INFO_FILE_OPEN_OK, 0);
            }
            if (onPrepared != null) {
                onPrepared.onPrepared(this);
            }
        });
        player.setOnCompletionListener(mp -> {
            if (onCompletion != null) {
                onCompletion.onCompletion(this);
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (onInfo != null) {
                onInfo.onInfo(this, what, extra);
            }
            return true;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (onBufferingUpdate != null) {
                onBufferingUpdate.onBufferingUpdate(this, percent);
            }
        });
        player.setOnErrorListener((mp, what, extra) ->
                onError != null && onError.onError(this, what, extra));
    }

    public void setWakeMode(Context context, int mode) {
        player.setWakeMode(context, mode);
    }

    /** Video quality only matters for video; audio streams ignore it. */
    public void setVideoQuality(int quality) {
    }

    /**
     * Ignored; Vitamio can cache a stream, the platform player has no such setting.
     */
    public void setUseCache(boolean useCache) {
    }

    public void setCacheDirectory(String directory) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdate = listener;
    }

    /** The platform player has no separate hardware renderer to fail. */
    public void setOnHWRenderFailedListener(OnHWRenderFailedListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        player.setDataSource(context, uri, headers);
    }

    public void setDataSource(FileDescriptor fd) throws IOException {
        player.setDataSource(fd);
    }

    public void prepare() throws IOException {
        player.prepare();
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
        audioTrackStart();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void reset() {
        player.reset();
    }

    public void release() {
        audioTrackRelease();
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    public long getDuration() {
        return player.getDuration();
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    /**
     * Makes the PCM track decoded audio would be written to and returns its buffer size; 0 when
     * no track could be made.
     */
    public int audioTrackInit() {
        audioTrackRelease();
        int channelMask = DEFAULT_LAME_IN_CHANNEL == 1
                ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        try {
            mAudioTrackBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE_IN_HZ, channelMask,
                    AudioFormat.ENCODING_PCM_16BIT);
            mAudioTrack = new AudioTrack(android.media.AudioManager.STREAM_MUSIC, SAMPLE_RATE_IN_HZ,
                    channelMask, AudioFormat.ENCODING_PCM_16BIT, mAudioTrackBufferSize,
                    AudioTrack.MODE_STREAM);
            return mAudioTrackBufferSize;
        } catch (Exception e) {
            mAudioTrack = null;
            return 0;
        }
    }

    /** Called with audioTrackInit's result; the track is started when it was made. */
    public void audioInitedOk(long bufferSize) {
        if (bufferSize > 0) {
            audioTrackStart();
        }
    }

    public void audioTrackStart() {
        if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.play();
        }
    }

    public void audioTrackRelease() {
        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    public void audioTrackWrite(byte[] pcm, int offset, int size) {
        if (mAudioTrack != null) {
            mAudioTrack.write(pcm, offset, size);
        }
    }
}
