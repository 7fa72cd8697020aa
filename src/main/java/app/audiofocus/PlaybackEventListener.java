/*
 * Connects player callbacks to the radio service. Playback state changes and errors become service
 * actions, preference flags and numeric status codes, and the stream bitrate is tracked along the
 * way. Bitrate values come from three places: format reads when playback becomes ready, downstream
 * format changes and bandwidth estimates. Each writes service.bitrate and then calls
 * reportBitrate, which saves and announces a positive value only once. Shared state lives in the
 * service passed to the constructor and in RadioService's static player and recorder. Error and
 * ready handling both depend on NetworkChangeReceiver.canStartPlay.
 */
package app.audiofocus;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.AudioTrackSub;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import app.prefs.AppPreferences;
import tw.com.privaza.twradio.RadioApplication;
import tw.com.privaza.twradio.controller.NetworkChangeReceiver;
import tw.com.privaza.twradio.controller.RadioService;
import tw.com.privaza.twradio.model.RequestProgramTask;
import app.compat.DatabaseHelper;

/**
 * Only four overrides have bodies: onBandwidthEstimate, onDownstreamFormatChanged, onPlayerError
 * and onPlaybackStateChanged. Every other override is empty, so those callbacks are received and
 * ignored.
 */
public final class PlaybackEventListener implements PlayerCallbackNames {
    /**
     * The service set by the constructor; every handler reads and writes this instance's bitrate,
     * bitrateReported and status methods.
     */
    public final RadioService service;

    @Override public final void A0() { }
    @Override public final void B(Player.PositionInfo positionInfo, Player.PositionInfo positionInfo1, int i) { }
    @Override public final void B0() { }
    @Override public final void C(int i) { }
    @Override public final void C0() { }
    @Override public final void D(EventTime eventTime) { }
    @Override public final void D0(int i, boolean z) { }
    @Override public final void E() { }
    @Override public final void E0(EventTime eventTime, int i, int i2) { }
    @Override public final void F() { }
    @Override public final void F0(int i) { }
    @Override public final void G(int i, EventTime eventTime) { }
    @Override public final void G0(EventTime eventTime, boolean z) { }
    @Override public final void H(EventTime eventTime, String str) { }
    @Override public final void H0(EventTime eventTime, boolean z) { }
    @Override public final void I() { }
    @Override public final void I0() { }
    @Override public final void J() { }

    @Override
    public final void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        // An exception from the update or the report is printed and swallowed rather than passed
        // back to the player.
        try {
            RadioService service = this.service;
            // An estimate is applied only when a bitrate above 1 is already stored, so it never
            // supplies the first value. With service.bitrate at 0 the estimate is ignored.
            if (service.bitrate > 1) {
                // Integer division by 1024: bitrateEstimate = 131072 gives 128.
                service.bitrate = (int) (bitrateEstimate / 1024);
                // Once the service's bitrateReported flag is set, reportBitrate does nothing.
                // Later estimates still change service.bitrate but are neither saved nor sent
                // again.
                reportBitrate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public final void K(EventTime eventTime, PlaybackException playbackException) { }
    @Override public final void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
        try {
            Format format = mediaLoadData.trackFormat;
            // ExoPlayer marks an unknown bitrate with Format.NO_VALUE (-1). The test above 1
            // filters that value along with 0 and 1, and the null check covers loads that carry no
            // track format.
            if (format != null && format.bitrate > 1) {
                PrintStream printStream = System.out;
                printStream.println("---onDownstreamFormatChanged--->" + format.bitrate);
                // Divided by 1000, unlike the 1024 used in onBandwidthEstimate: 128000 gives 128.
                this.service.bitrate = format.bitrate / 1000;
                reportBitrate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override public final void L(Tracks tracks) { }
    @Override public final void L0() { }
    @Override public final void M(int i, EventTime eventTime) { }
    @Override public final void M0(EventTime eventTime, MediaLoadData mediaLoadData) { }
    @Override public final void N(boolean z) { }
    @Override public final void N0() { }
    @Override public final void O() { }
    @Override public final void O0(EventTime eventTime, boolean z) { }

    @Override
    public final void onPlayerError(PlaybackException playbackException) {
        RadioService radioService = this.service;
        try {
            // Recovery runs only when canStartPlay allows it. Otherwise only the finally block
            // below acts on the error.
            if (NetworkChangeReceiver.canStartPlay(radioService.getApplicationContext())) {
                PrintStream printStream = System.out;
                printStream.println(playbackException.getMessage());
                // The steps run in this order: store play state "T", send status 300, reset the
                // player, then restart playback. If one step throws, the steps after it are
                // skipped.
                AppPreferences.setPlayState(radioService.getApplicationContext(), "T");
                String str = RadioService.TAG;
                radioService.sendStatus(300);
                radioService.resetPlayer();
                radioService.restartPlayback();
            }
        } catch (Exception e) {
            // The exception is printed with a fixed label and swallowed, and the finally block
            // still runs.
            PrintStream printStream2 = System.out;
            printStream2.println("Throwable 9B");
            e.printStackTrace();
        } finally {
            // The finally block runs on every path, including a refused canStartPlay or a failed
            // step. Each error therefore raises the update and refresh flags and calls the
            // database's stopped hook.
            AppPreferences.setNeedsUpdate(radioService.getApplicationContext(), true);
            AppPreferences.setNeedsRefresh(radioService.getApplicationContext(), true);
            DatabaseHelper.onPlaybackStopped(radioService.getApplicationContext());
        }
    }

    @Override public final void P0() { }
    @Override public final void Q(EventTime eventTime, Exception exc) { }
    @Override public final void Q0(EventTime eventTime, String str) { }
    @Override public final void R(Player.Commands commands) { }
    @Override public final void R0() { }
    @Override public final void S(EventTime eventTime) { }
    @Override public final void S0() { }
    @Override public final void T(EventTime eventTime) { }
    @Override public final void T0(MediaItem mediaItem, int i) { }
    @Override public final void U(EventTime eventTime, PlaybackParameters playbackParameters) { }
    @Override public final void U0() { }
    @Override public final void V(int i, EventTime eventTime, boolean z) { }
    @Override public final void V0(int i, Player.PositionInfo positionInfo, Player.PositionInfo positionInfo1, EventTime eventTime) { }
    @Override public final void W(EventTime eventTime, MediaLoadData mediaLoadData, IOException iOException) { }
    @Override public final void W0(List list) { }
    @Override public final void X(EventTime eventTime, int i, long j, long j2) { }
    @Override public final void X0() { }
    @Override public final void Y() { }
    @Override public final void Y0() { }
    @Override public final void Z(EventTime eventTime) { }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        RadioService service = this.service;
        // The values match ExoPlayer's Player.STATE_IDLE (1), STATE_BUFFERING (2), STATE_READY (3)
        // and STATE_ENDED (4).
        if (playbackState != 1) {
            if (playbackState == 2) {
                PrintStream printStream = System.out;
                printStream.println("---STATE_BUFFERING");
                // Buffering ends any recording in progress. RadioService.recorder and
                // AudioTrackSub.current are each stopped if present, and the service is notified
                // once per encoder, so onRecordingStopped can run twice.
                if (AppPreferences.isRecordingEnabled(service.getApplicationContext())) {
                    try {
                        if (AppPreferences.isRecordingEnabled(service.getApplicationContext())) {
                            RecordingMediaPlayer recordingMediaPlayer = RadioService.recorder;
                            if (recordingMediaPlayer != null) {
                                recordingMediaPlayer.stopEncoding();
                                service.onRecordingStopped();
                            }
                            AudioTrackSub audioTrackSub = AudioTrackSub.current;
                            if (audioTrackSub != null) {
                                audioTrackSub.stopEncoding();
                                service.onRecordingStopped();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // With no network, recovery is handed to playAfterNetFail and the method returns.
                // That return skips the flag updates and the session-id log at the end.
                if (!DatabaseHelper.isNetworkAvailable(service.getApplicationContext())) {
                    NetworkChangeReceiver.playAfterNetFail(service.getApplicationContext());
                    return;
                }
            } else if (playbackState == 3) {
                PrintStream printStream2 = System.out;
                printStream2.println("---STATE_READY");
                // When canStartPlay refuses in the ready state, playback stops and the method
                // returns before any flag is set.
                if (!NetworkChangeReceiver.canStartPlay(service.getApplicationContext())) {
                    RadioService.stopPlayback();
                    return;
                }

                String currentProgramId = AppPreferences.getCurrentProgramId(service.getApplicationContext());
                String str = RadioService.TAG;
                // shouldStop receives the stored current program id. A true result stops playback
                // and returns, which also skips the shared tail.
                boolean z2 = service.shouldStop(currentProgramId);
                if (!z2) {
                    // Before any bitrate work, these run in order: play state "P", markPlaying,
                    // status 302, notification refresh, status 5002 and the database start hook.
                    AppPreferences.setPlayState(service.getApplicationContext(), "P");
                    service.markPlaying(service.getApplicationContext());
                    service.sendStatus(302);
                    RadioService.updateNotification(service);
                    service.sendStatus(5002);
                    DatabaseHelper.onPlaybackStarted(service.getApplicationContext());
                    try {
                        // The program request is scheduled with zero delay. If scheduling throws,
                        // the outer Throwable catch skips the format reads and reportBitrate
                        // below, but recording setup still runs.
                        RadioApplication.scheduleDelayed(new RequestProgramTask(service.getApplicationContext(), service.messenger, false), 0L);
                        try {
                            // Both formats are read from the same static player.
                            Format format = RadioService.exoPlayer.getVideoFormat();
                            Format format2 = RadioService.exoPlayer.getAudioFormat();
                            // The video format is checked first and in the same way as the audio
                            // format, dividing by 1000.
                            if (format != null) {
                                int bitrate = format.bitrate;
                                if (bitrate > 1) {
                                    service.bitrate = bitrate / 1000;
                                    PrintStream printStream3 = System.out;
                                    printStream3.println("--1bitrate: " + service.bitrate);
                                    PrintStream printStream4 = System.out;
                                    printStream4.printf("---au %d %d %d %d %d%n", Integer.valueOf(bitrate), Integer.valueOf(format.averageBitrate), Integer.valueOf(format.peakBitrate), Integer.valueOf(format.channelCount), Integer.valueOf(format.sampleRate));
                                }
                            }
                            // The audio value is written after the video one, so it wins when both
                            // exceed 1. With video at 256000 and audio at 128000, service.bitrate
                            // ends at 128.
                            if (format2 != null) {
                                int bitrate2 = format2.bitrate;
                                if (bitrate2 > 1) {
                                    service.bitrate = bitrate2 / 1000;
                                    PrintStream printStream5 = System.out;
                                    printStream5.println("--1bitrate: " + service.bitrate);
                                    PrintStream printStream6 = System.out;
                                    printStream6.printf("---av %d %d %d %d %d%n", Integer.valueOf(bitrate2), Integer.valueOf(format2.averageBitrate), Integer.valueOf(format2.peakBitrate), Integer.valueOf(format2.channelCount), Integer.valueOf(format2.sampleRate));
                                }
                            }
                            // This runs even when neither format set a value. reportBitrate then
                            // acts only if an earlier callback left a positive, unreported
                            // bitrate.
                            reportBitrate();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    } catch (Throwable e3) {
                        PrintStream printStream7 = System.out;
                        printStream7.println("Android Throwable7");
                        e3.printStackTrace();
                    }
                    try {
                        // alarmAutoRecorder is a one-shot flag: it starts a recording and is then
                        // cleared. On the next ready state, recording starts only if
                        // isRecordingEnabled is true.
                        if (AppPreferences.getPreferences(service.getApplicationContext()).getBoolean("alarmAutoRecorder", false)) {
                            service.startRecording();
                            AppPreferences.setAlarmAutoRecorder(service.getApplicationContext(), false);
                        } else if (AppPreferences.isRecordingEnabled(service.getApplicationContext())) {
                            service.startRecording();
                        }
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }

                    // onReady and status 8000 come after recording setup, so they run even when
                    // starting the recording failed.
                    RadioService.onReady(service, service.getApplicationContext());
                    PrintStream printStream8 = System.out;
                    printStream8.println("Android state ready");
                    service.sendStatus(8000);
                } else {
                    RadioService.stopPlayback();
                    return;
                }
            } else if (playbackState != 4) {
                PrintStream printStream9 = System.out;
                printStream9.println("---STATE_UNKNOWN");
            } else {
                PrintStream printStream10 = System.out;
                printStream10.println("---STATE_ENDED");
                // An ended stream is restarted straight away. A failure is printed, and the flags
                // below are still raised.
                try {
                    String str2 = RadioService.TAG;
                    service.restartPlayback();
                } catch (Exception e5) {
                    PrintStream printStream11 = System.out;
                    printStream11.println("Exception 9C");
                    e5.printStackTrace();
                }
            }
        } else {
            PrintStream printStream12 = System.out;
            printStream12.println("---STATE_IDLE");
        }
        // This point is reached by idle, buffering with network, ready with nothing stopping it,
        // ended and unknown states. The early returns above bypass it.
        AppPreferences.setNeedsUpdate(service.getApplicationContext(), true);
        AppPreferences.setNeedsRefresh(service.getApplicationContext(), true);

        PrintStream printStream13 = System.out;
        StringBuilder sb = new StringBuilder();
        sb.append("----ePlayer audioSessionId:");
        // The audio session id is read from the static player, not from the callback arguments.
        sb.append(RadioService.exoPlayer.getAudioSessionId());
        printStream13.println(sb.toString());
    }

    @Override public final void a1(int i, boolean z) { }
    @Override public final void b(boolean z) { }
    @Override public final void b0(float f) { }
    @Override public final void b1() { }
    @Override public final void c0(EventTime eventTime, int i) { }
    @Override public final void c1() { }
    @Override public final void d0() { }
    @Override public final void d1(int i, EventTime eventTime) { }
    @Override public final void a0(int i, boolean z) { }
    @Override public final void e1() { }
    @Override public final void f0(EventTime eventTime, Metadata metadata) { }
    @Override public final void f1() { }
    @Override public final void g0(DeviceInfo deviceInfo) { }
    @Override public final void g1(EventTime eventTime, Tracks tracks) { }
    @Override public final void h0(MediaMetadata mediaMetadata) { }
    @Override public final void h1() { }
    @Override public final void i(CueGroup cueGroup) { }
    @Override public final void i0() { }
    @Override public final void i1(int i, EventTime eventTime) { }
    @Override public final void j0(EventTime eventTime, String str) { }
    @Override public final void j1() { }
    @Override public final void k0(EventTime eventTime, AudioAttributes audioAttributes) { }
    @Override public final void k1(TrackSelectionParameters trackSelectionParameters) { }
    @Override public final void l(Metadata metadata) { }
    @Override public final void l0(Player player, AnalyticsListener.Events events) { }
    @Override public final void l1() { }
    @Override public final void m0() { }
    @Override public final void m1() { }
    @Override public final void n0() { }
    @Override public final void n1(int i, int i2) { }
    @Override public final void o0(EventTime eventTime, VideoSize videoSize) { }
    @Override public final void o1(EventTime eventTime, boolean z) { }
    @Override public final void p0() { }
    @Override public final void p1() { }
    @Override public final void q0() { }
    @Override public final void q1(PlaybackException playbackException) { }
    @Override public final void r() { }
    @Override public final void r0(EventTime eventTime, Format format) { }
    @Override public final void r1(EventTime eventTime, DecoderCounters decoderCounters) { }
    @Override public final void s0(EventTime eventTime) { }
    @Override public final void s1(EventTime eventTime) { }
    @Override public final void t0(EventTime eventTime, String str) { }
    @Override public final void t1(int i, EventTime eventTime) { }
    @Override public final void u(VideoSize videoSize) { }
    @Override public final void u0(EventTime eventTime, Object obj) { }
    @Override public final void u1() { }
    @Override public final void v0() { }
    @Override public final void v1(EventTime eventTime) { }
    @Override public final void w0(EventTime eventTime, Format format) { }
    @Override public final void w1(EventTime eventTime, int i) { }
    @Override public final void x(PlaybackParameters playbackParameters) { }
    @Override public final void x0(EventTime eventTime, float f) { }
    @Override public final void x1() { }
    @Override public final void y() { }
    @Override public final void y1() { }
    @Override public final void z() { }
    @Override public final void z1(boolean z) { }


    /**
     * Binds the listener to one service, which all handlers then update.
     */
    public PlaybackEventListener(RadioService radioService) {
        this.service = radioService;
    }

    // Stores and announces the detected bitrate once.
    public final void reportBitrate() {
        // All reads and writes below go through this one service instance.
        RadioService rsvc = this.service;
        // Both conditions are needed: a positive bitrate and no earlier report. A call with
        // bitrate 0 leaves the flag false, so a later call with 128 still reports.
        if (rsvc.bitrate > 0 && !rsvc.bitrateReported) {
            // The flag is set before saving and sending, so no later call repeats the report.
            rsvc.bitrateReported = true;
            AppPreferences.saveBitrate(rsvc.getApplicationContext(), rsvc.bitrate);
            // Sends code 306 with the bitrate and 0 as the two extra values, after the same
            // bitrate has been saved to preferences.
            RadioService.sendMessage(rsvc, 306, rsvc.bitrate, 0);
            PrintStream printStream = System.out;
            printStream.println("--3.bitrate: " + rsvc.bitrate);
        }
    }
}
