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
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.IOException;
import java.util.List;

/**
 * The ExoPlayer 2.19.1 listeners PlaybackEventListener implements, with the other short method
 * names it declares as overrides, kept here as no-op methods; ExoPlayer calls none of them.
 */
public interface PlayerCallbackNames extends Player.Listener, AnalyticsListener {

    /**
     * Every method here is a default no-op, so an implementer overrides only the short names it
     * wants; removing one breaks any override of it.
     */
    default void A0() { }
    /**
     * Same parameters as Player.Listener.onPositionDiscontinuity but another name, so a position
     * discontinuity never arrives here.
     */
    default void B(Player.PositionInfo positionInfo, Player.PositionInfo positionInfo1, int i) { }
    default void B0() { }
    default void C(int i) { }
    default void C0() { }
    /**
     * The EventTime methods resemble AnalyticsListener callbacks, yet the player calls
     * AnalyticsListener's own on... methods, not these. Code that must react to an event has to
     * override the Player.Listener or AnalyticsListener method itself.
     */
    default void D(AnalyticsListener.EventTime eventTime) { }
    default void D0(int i, boolean z) { }
    default void E() { }
    default void E0(AnalyticsListener.EventTime eventTime, int i, int i2) { }
    default void F() { }
    default void F0(int i) { }
    default void G(int i, AnalyticsListener.EventTime eventTime) { }
    default void G0(AnalyticsListener.EventTime eventTime, boolean z) { }
    default void H(AnalyticsListener.EventTime eventTime, String str) { }
    default void H0(AnalyticsListener.EventTime eventTime, boolean z) { }
    default void I() { }
    default void I0() { }
    default void J() { }
    default void K(AnalyticsListener.EventTime eventTime, PlaybackException playbackException) { }
    /**
     * Same shape as onTracksChanged(Tracks); track changes reach only that method.
     */
    default void L(Tracks tracks) { }
    default void L0() { }
    default void M(int i, AnalyticsListener.EventTime eventTime) { }
    default void M0(AnalyticsListener.EventTime eventTime, MediaLoadData mediaLoadData) { }
    default void N(boolean z) { }
    default void N0() { }
    default void O() { }
    default void O0(AnalyticsListener.EventTime eventTime, boolean z) { }
    default void P0() { }
    default void Q(AnalyticsListener.EventTime eventTime, Exception exc) { }
    default void Q0(AnalyticsListener.EventTime eventTime, String str) { }
    default void R(Player.Commands commands) { }
    default void R0() { }
    default void S(AnalyticsListener.EventTime eventTime) { }
    default void S0() { }
    default void T(AnalyticsListener.EventTime eventTime) { }
    /**
     * Same shape as onMediaItemTransition(MediaItem, int), which is the one the player calls.
     */
    default void T0(MediaItem mediaItem, int i) { }
    default void U(AnalyticsListener.EventTime eventTime, PlaybackParameters playbackParameters) { }
    default void U0() { }
    default void V(int i, AnalyticsListener.EventTime eventTime, boolean z) { }
    default void V0(int i, Player.PositionInfo positionInfo, Player.PositionInfo positionInfo1, AnalyticsListener.EventTime eventTime) { }
    default void W(AnalyticsListener.EventTime eventTime, MediaLoadData mediaLoadData, IOException iOException) { }
    default void W0(List list) { }
    default void X(AnalyticsListener.EventTime eventTime, int i, long j, long j2) { }
    default void X0() { }
    default void Y() { }
    default void Y0() { }
    default void Z(AnalyticsListener.EventTime eventTime) { }
    default void a1(int i, boolean z) { }
    default void b(boolean z) { }
    /**
     * Same shape as onVolumeChanged(float); volume changes arrive only there.
     */
    default void b0(float f) { }
    default void b1() { }
    default void c0(AnalyticsListener.EventTime eventTime, int i) { }
    default void c1() { }
    default void d0() { }
    default void d1(int i, AnalyticsListener.EventTime eventTime) { }
    default void a0(int i, boolean z) { }
    default void e1() { }
    default void f0(AnalyticsListener.EventTime eventTime, Metadata metadata) { }
    default void f1() { }
    default void g0(DeviceInfo deviceInfo) { }
    default void g1(AnalyticsListener.EventTime eventTime, Tracks tracks) { }
    default void h0(MediaMetadata mediaMetadata) { }
    default void h1() { }
    /**
     * Same shape as onCues(CueGroup); cues are delivered only there.
     */
    default void i(CueGroup cueGroup) { }
    default void i0() { }
    default void i1(int i, AnalyticsListener.EventTime eventTime) { }
    default void j0(AnalyticsListener.EventTime eventTime, String str) { }
    default void j1() { }
    default void k0(AnalyticsListener.EventTime eventTime, AudioAttributes audioAttributes) { }
    default void k1(TrackSelectionParameters trackSelectionParameters) { }
    default void l(Metadata metadata) { }
    default void l0(Player player, AnalyticsListener.Events events) { }
    default void l1() { }
    default void m0() { }
    default void m1() { }
    default void n0() { }
    /**
     * Same shape as onSurfaceSizeChanged(int, int), which is the method that is called.
     */
    default void n1(int i, int i2) { }
    default void o0(AnalyticsListener.EventTime eventTime, VideoSize videoSize) { }
    default void o1(AnalyticsListener.EventTime eventTime, boolean z) { }
    default void p0() { }
    default void p1() { }
    default void q0() { }
    /**
     * Same shape as onPlayerError(PlaybackException); errors are delivered only there.
     */
    default void q1(PlaybackException playbackException) { }
    default void r() { }
    default void r0(AnalyticsListener.EventTime eventTime, Format format) { }
    default void r1(AnalyticsListener.EventTime eventTime, DecoderCounters decoderCounters) { }
    default void s0(AnalyticsListener.EventTime eventTime) { }
    default void s1(AnalyticsListener.EventTime eventTime) { }
    default void t0(AnalyticsListener.EventTime eventTime, String str) { }
    default void t1(int i, AnalyticsListener.EventTime eventTime) { }
    default void u(VideoSize videoSize) { }
    default void u0(AnalyticsListener.EventTime eventTime, Object obj) { }
    default void u1() { }
    default void v0() { }
    default void v1(AnalyticsListener.EventTime eventTime) { }
    default void w0(AnalyticsListener.EventTime eventTime, Format format) { }
    default void w1(AnalyticsListener.EventTime eventTime, int i) { }
    default void x(PlaybackParameters playbackParameters) { }
    default void x0(AnalyticsListener.EventTime eventTime, float f) { }
    default void x1() { }
    default void y() { }
    default void y1() { }
    default void z() { }
    default void z1(boolean z) { }
}
