package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.AudioTrackSub;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.audio.TeeAudioProcessor;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;

/**
 * The radio's renderers: audio (and stream metadata) only, no video, text or camera motion. The
 * audio sink passes every decoded PCM buffer through an AudioTrackSub, which counts the buffers for
 * the stall watchdog and feeds the MP3 encoder while recording.
 */
public final class AudioOnlyRenderersFactory extends DefaultRenderersFactory {

    public AudioOnlyRenderersFactory(Context context) {
        super(context);
    }

    @Override
    protected AudioSink buildAudioSink(Context context, boolean enableFloatOutput,
                                       boolean enableAudioTrackPlaybackParams, boolean enableOffload) {
        // The tee is the sink's only processor, so every decoded PCM buffer passes through the
        // AudioTrackSub. Each build makes a new tap, and its constructor makes it
        // AudioTrackSub.current. enableOffload is not passed on to the builder.
        return new DefaultAudioSink.Builder(context)
                .setAudioProcessors(new AudioProcessor[] {new TeeAudioProcessor(new AudioTrackSub())})
                .setEnableFloatOutput(enableFloatOutput)
                .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
                .build();
    }

    /**
     * Adds nothing to out, so the player has no video renderer. Text and camera-motion renderers
     * below are left out the same way.
     */
    @Override
    protected void buildVideoRenderers(Context context, int extensionRendererMode,
                                       MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback,
                                       Handler eventHandler, VideoRendererEventListener eventListener,
                                       long allowedVideoJoiningTimeMs, ArrayList<Renderer> out) {
    }

    @Override
    protected void buildTextRenderers(Context context, TextOutput output, Looper outputLooper,
                                      int extensionRendererMode, ArrayList<Renderer> out) {
    }

    @Override
    protected void buildCameraMotionRenderers(Context context, int extensionRendererMode,
                                              ArrayList<Renderer> out) {
    }
}
