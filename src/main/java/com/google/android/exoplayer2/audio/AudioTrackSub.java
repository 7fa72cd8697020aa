package com.google.android.exoplayer2.audio;

import com.czt.mp3recorder.util.LameUtil;
import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The recording tap of the ExoPlayer path: a TeeAudioProcessor sink (installed by
 * AudioOnlyRenderersFactory) that sees every decoded PCM buffer on its way to the audio track.
 * It counts the buffers in n0 for the stall watchdog and, between startEncoding and stopEncoding,
 * encodes 16-bit PCM to MP3 on its own thread.
 */
public final class AudioTrackSub implements TeeAudioProcessor.AudioBufferSink {
    /** Buffers handed on since the watchdog last reset it to -99. */
    public static volatile int n0 = 0;
    /** The tap of the current player. */
    public static volatile AudioTrackSub current;

    /**
     * These are the defaults until the first flush reports the real format: 44100 Hz, stereo,
     * 16-bit.
     */
    private int sampleRate = 44100;
    private int channelCount = 2;
    private int encoding = C.ENCODING_PCM_16BIT;
    private OutputStream outputStream;
    private byte[] mp3Buffer;
    private ExecutorService encoder;

    public AudioTrackSub() {
        current = this;
    }

    @Override
    public void flush(int sampleRateHz, int channelCount, int encoding) {
        this.sampleRate = sampleRateHz;
        this.channelCount = channelCount;
        this.encoding = encoding;
    }

    @Override
    public void handleBuffer(ByteBuffer buffer) {
        // Counted before any early return, so the watchdog sees playback whether or not a
        // recording runs.
        n0++;
        // Read once, so a stopEncoding on another thread cannot clear the executor between the
        // check and execute.
        ExecutorService running = encoder;
        // Only 16-bit PCM can be encoded. Other encodings and empty buffers still play but are not
        // recorded.
        if (running == null || encoding != C.ENCODING_PCM_16BIT || !buffer.hasRemaining()) {
            return;
        }
        // Encoding runs later on another thread, so it gets its own copy. duplicate() leaves the
        // caller's buffer position unmoved.
        byte[] pcm = new byte[buffer.remaining()];
        buffer.duplicate().get(pcm);
        try {
            // Once stopEncoding has shut the executor down, execute rejects the task and this
            // buffer is dropped.
            running.execute(() -> encode(pcm));
        } catch (Exception e) {
            // the encoder was stopped meanwhile
        }
    }

    /** Starts writing the played audio as MP3 to os at the given bitrate (kbit/s). */
    public synchronized void startEncoding(OutputStream os, int bitRate) {
        // Any earlier recording is finished and closed before LAME is set up again.
        stopEncoding();
        // At most two channels, matching encode, which takes only the first two of each frame.
        LameUtil.init(sampleRate, Math.min(channelCount, 2), 44100, bitRate, 7);
        // 7200 + 8192 × 1.25 = 17440 bytes, the LAME worst case for 8192 frames. encode grows it
        // for larger buffers.
        mp3Buffer = new byte[(int) (7200 + 8192 * 1.25)];
        outputStream = os;
        // A single thread keeps the buffers encoded and written in arrival order.
        encoder = Executors.newSingleThreadExecutor();
    }

    /** Stops encoding: the queued audio is encoded, LAME flushed and the file closed. */
    public synchronized void stopEncoding() {
        ExecutorService running = encoder;
        if (running == null) {
            return;
        }
        // Cleared first, so handleBuffer stops queueing new buffers before the shutdown.
        encoder = null;
        running.shutdown();
        try {
            // Waits up to 5 s for the queued buffers before the final flush.
            running.awaitTermination(5, TimeUnit.SECONDS);
            int flushed = LameUtil.flush(mp3Buffer);
            if (flushed > 0) {
                outputStream.write(mp3Buffer, 0, flushed);
            }
            outputStream.close();
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        } finally {
            // LAME is closed and the stream reference dropped even when the write or close failed.
            LameUtil.close();
            outputStream = null;
        }
    }

    private void encode(byte[] pcm) {
        // 16-bit little-endian samples; an odd trailing byte is dropped.
        short[] samples = new short[pcm.length / 2];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        int frames;
        short[] left;
        short[] right;
        if (channelCount >= 2) {
            // Interleaved frames, e.g. 4096 samples in stereo give 2048 frames. Channels beyond
            // the second are dropped.
            frames = samples.length / channelCount;
            left = new short[frames];
            right = new short[frames];
            for (int i = 0; i < frames; i++) {
                left[i] = samples[i * channelCount];
                right[i] = samples[i * channelCount + 1];
            }
        } else {
            // Mono: the same samples go in as both left and right.
            frames = samples.length;
            left = samples;
            right = samples;
        }
        // Grows to the worst case for this buffer, e.g. 2048 frames need 7200 + 2560 = 9760 bytes.
        if (mp3Buffer.length < 7200 + frames * 5 / 4) {
            mp3Buffer = new byte[7200 + frames * 5 / 4];
        }
        try {
            int size = LameUtil.encode(left, right, frames, mp3Buffer);
            if (size > 0) {
                outputStream.write(mp3Buffer, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
