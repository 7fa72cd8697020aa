/*
 * Plays decoded audio through an AudioTrack by overriding the Vitamio MediaPlayer's track hooks,
 * and can send the same PCM to an MP3 encoder as well. startEncoding sets up LAME and a
 * RadioHelper that audioTrackWrite feeds, then starts a WorkerThread. stopEncoding interrupts that
 * thread and joins it. audioTrackRelease and release both stop encoding first, so the worker is
 * stopped before the track or the player goes away.
 */
package app.audiofocus;

import android.media.AudioTrack;

import com.czt.mp3recorder.util.LameUtil;

import io.vov.vitamio.MediaPlayer;

import java.io.OutputStream;
import java.util.Arrays;

import app.radio.RadioHelper;

import tw.com.privaza.twradio.controller.RadioService;

/**
 * 錄音功能管理
 *
 */

public final class RecordingMediaPlayer extends MediaPlayer
{
    /**
     * Counts AudioTrack writes across all instances; because it is a short, it wraps to negative
     * after 32767.
     */
    public static  short writeCount = 0;

    public OutputStream  outputStream  = null;
    /**
     * Output buffer for LAME, sized by startEncoding.
     */
    public byte[]        encodeBuffer  = null;
    public RadioHelper   encoder       = null;
    public WorkerThread  encoderThread = null;

    public RecordingMediaPlayer(final RadioService context) {
        super(context);
    }

    public RecordingMediaPlayer(final RadioService context, final int useHWDecoder) {
        super(context, true);
    }

    @Override
    public final void audioTrackRelease()
    {
        try {
            stopEncoding();
        } catch (final Throwable t) {
            t.printStackTrace();
        }

        try {
            // stop is called only on an initialized track, because AudioTrack.stop throws
            // IllegalStateException otherwise; release runs either way and the field is then
            // cleared.
            if (mAudioTrack != null) {
                if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    mAudioTrack.stop();
                }
                mAudioTrack.release();
            }
            mAudioTrack = null;
        } catch (final Throwable t) {
            System.out.println("audioTrackRelease Fail");
        }
    }

    @Override
    public final void audioTrackStart()
    {
        // Starts the track only when it is initialized and not already playing, so repeated calls
        // do nothing.
        if (mAudioTrack != null &&
            mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED &&
            mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            mAudioTrack.play();
        }
    }

    @Override
    public final void audioTrackWrite(final byte[] pcmData, int offset, int size)
    {
        try {
            if (pcmData != null &&
                mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                // Writes in chunks of at most mAudioTrackBufferSize; for example, 10000 bytes with
                // a 4096-byte buffer go out as 4096, 4096 and 1808.
                while (size > 0) {
                    int sz = Math.min(mAudioTrackBufferSize, size);
                    int ret = mAudioTrack.write(pcmData, offset, sz);
                    ++writeCount;
                    // A chunk is queued only when the track accepted at least 2 bytes of it, and
                    // it is copied so that later changes to pcmData do not reach the encoder.
                    if (ret >= 2) {
                        try {
                            if (encoder != null) {
                                encoder.enqueue(Arrays.copyOfRange(pcmData, offset, offset + sz));
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }

                    size   -= sz;
                    offset += sz;
                }
            }
        } catch (final Throwable e) {
            System.out.println("audioTrackWrite Fail");
        }
    }

    public final void startEncoding(final OutputStream os, final int bitRate)
    {
        // A running worker is stopped before a new one is started on the new stream.
        stopEncoding();
        outputStream = os;
        LameUtil.init(SAMPLE_RATE_IN_HZ, getDefaultChannelCount(), 44100, bitRate, 7);
        // 7200 bytes plus 1.25 times twice the track buffer; for example, a 4096-byte buffer gives
        // 7200 + 10240 = 17440 bytes.
        encodeBuffer = new byte[(int) (7200 + (mAudioTrackBufferSize * 2 * 1.25))];
        System.out.println(mAudioTrackBufferSize + " , " + encodeBuffer.length + " , 44100 , " + SAMPLE_RATE_IN_HZ);
        if (encodeBuffer.length < 7200) {
            encodeBuffer = new byte[14400];
        }
        encoder = new RadioHelper(this);
        encoderThread = new WorkerThread(1, this);
        encoderThread.start();
    }

    public final void stopEncoding()
    {
        try {
            // There is nothing to stop unless both the encoder and the thread exist; if the thread
            // has already ended, both fields keep their values until startEncoding replaces them.
            if (encoderThread == null || encoder == null) {
                return;
            }

            if (encoderThread != null && encoderThread.isAlive()) {
                try {
                    encoderThread.interrupt();
                    // join blocks until the worker thread ends, so it has stopped before the
                    // fields are cleared.
                    encoderThread.join();
                    encoder = null;
                    encoderThread = null;
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void release()
    {
        try {
            // Encoding is stopped before pause and release, and mMeta is cleared in finally even
            // when release throws.
            stopEncoding();
            super.pause();
            super.release();
        } catch (final Throwable t) {
            t.printStackTrace();
        }
        finally {
            mMeta = null;
        }
    }

    public static int getDefaultChannelCount() {
        return (DEFAULT_LAME_IN_CHANNEL);
    }
}
