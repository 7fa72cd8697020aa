/*
 * Dispatches integer message codes for the radio service on the looper it is given. Codes 100, 200
 * and 220 start playback: the stream through ExoPlayer, the stream through Vitamio's
 * RecordingMediaPlayer, or a file in the saved folder. 230 stops the players; 9991 and 9990
 * register and clear a client messenger, which 510 uses to forward program info; 900 retries; 300
 * shows a connecting toast; and 500 starts default playback. Players, listeners and header lists
 * live in static fields of RadioService and AppPreferences and are reused across messages. Code
 * 100 hands RTSP URLs to code 200 by queuing a message to itself, and unknown codes are ignored.
 */
package app.audiofocus;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.session.j_2;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.exoplayer2.AudioOnlyRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import io.vov.vitamio.Vitamio;

import java.io.File;
import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.Locale;

import app.prefs.AppPreferences;
import app.compat.DatabaseHelper;
import app.work.PlayerEventListener;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.RadioApplication;
import tw.com.privaza.twradio.controller.NetworkChangeReceiver;
import tw.com.privaza.twradio.controller.RadioService;

public final class RadioMessageHandler extends Handler {

    /**
     * Service whose accessors hold the player listeners, the client messenger and the local file
     * descriptor used by the branches below.
     */
    public final RadioService service;

    public RadioMessageHandler(RadioService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            // Read once per message; for code 220 it is used as a file name, not a URL.
            String url = AppPreferences.streamUrl;
            try {
                // Only the three play codes can be cancelled by shouldSkipPlay; every other code
                // is handled regardless.
                if ((msg.what == 100 || msg.what == 200 || msg.what == 220)
                        && RadioService.shouldSkipPlay(service, url)) {
                    return;
                }

                if (msg.what == 100) {
                    // Play the stream through ExoPlayer

                    DefaultHttpDataSource.Factory dataSourceFactory;
                    // When the first configured header name matches the user-agent title, its
                    // value becomes the user agent, with "DefaultUserAgent" (any case) meaning the
                    // library string built from the app name; otherwise that library string is
                    // used. In both cases, redirects between HTTP and HTTPS are followed.
                    if (AppPreferences.headerNames != null && AppPreferences.headerNames.size() > 0
                            && AppPreferences.headerNames.get(0).equals(DatabaseHelper.getUserAgentTitle(service.getApplicationContext()))) {
                        String userAgentValue = AppPreferences.headerValues.get(0).equalsIgnoreCase("DefaultUserAgent")
                                ? Util.getUserAgent(service.getApplicationContext(), service.getString(R.string.app_name))
                                : AppPreferences.headerValues.get(0);
                        dataSourceFactory = new DefaultHttpDataSource.Factory();
                        dataSourceFactory.setAllowCrossProtocolRedirects(true);
                        dataSourceFactory.setUserAgent(userAgentValue);
                    } else {
                        dataSourceFactory = new DefaultHttpDataSource.Factory();
                        dataSourceFactory.setAllowCrossProtocolRedirects(true);
                        dataSourceFactory.setUserAgent(Util.getUserAgent(service.getApplicationContext(),
                                service.getString(R.string.app_name)));
                    }

                    try {
                        // The listener is created once and kept on the service, so later plays
                        // reuse it.
                        if (RadioService.getExoListener(service) == null) {
                            RadioService.setExoListener(service, new PlaybackEventListener(service));
                        }

                        // The player is built only when none exists and is then shared through
                        // RadioService.exoPlayer; it uses audio-only renderers.
                        if (RadioService.exoPlayer == null) {
                            AudioOnlyRenderersFactory renderersFactory =
                                    new AudioOnlyRenderersFactory(service.getApplicationContext());
                            ExoPlayer.Builder builder = new ExoPlayer.Builder(
                                    service.getApplicationContext(), renderersFactory);
                            RadioService.exoPlayer = builder.build();
                            // Video size and viewport limits are cleared, and the parameters are
                            // written back only if they differ from the selector's current ones.
                            TrackSelectionParameters trackSelectionParameters =
                                    RadioService.exoPlayer.getTrackSelectionParameters().buildUpon().clearVideoSizeConstraints().clearViewportSizeConstraints().build();
                            TrackSelector trackSelector = RadioService.exoPlayer.getTrackSelector();
                            if (trackSelector instanceof DefaultTrackSelector) {
                                if (!trackSelectionParameters.equals(trackSelector.getParameters())) {
                                    RadioService.exoPlayer.setTrackSelectionParameters(trackSelectionParameters);
                                }
                            }
                        }

                        // Headers are copied from index 1 on, so entry 0, the user-agent slot, is
                        // never sent as a plain header. headerNames needs at least as many entries
                        // as headerValues, or get(i) throws and the catch below abandons this
                        // play.
                        HashMap<String, String> httpHeaders = new HashMap<>();
                        if (AppPreferences.headerNames != null && AppPreferences.headerValues != null) {
                            for (int i = 1; i < AppPreferences.headerValues.size(); i++) {
                                httpHeaders.put(AppPreferences.headerNames.get(i), AppPreferences.headerValues.get(i));
                            }
                            dataSourceFactory.setDefaultRequestProperties(httpHeaders);
                        }

                        // rangeHeader is the same map as httpHeaders, so the configured headers
                        // stay and the custom header is added to them; this also runs when the
                        // header lists are null, leaving only the custom header in the map.
                        if (RadioService.useCustomHeader) {
                            String rangeHeaderValue = RadioService.customHeaderPrefix
                                    + RadioService.customHeaderBody + RadioService.customHeaderSuffix;
                            HashMap<String, String> rangeHeader = httpHeaders;
                            rangeHeader.put(AppPreferences.customHeaderName, rangeHeaderValue);
                            dataSourceFactory.setDefaultRequestProperties(rangeHeader);
                        }

                        Uri hlsUri = Uri.parse(url);
                        // The library's content-type codes are 0 for DASH, 1 for SmoothStreaming,
                        // 2 for HLS and 3 for RTSP; anything else is played as progressive media.
                        // For example, a URL ending in .m3u8 gives 2.
                        int mediaType = Util.inferContentType(hlsUri);
                        System.out.println("---type: " + mediaType);

                        BaseMediaSource mediaSource;
                        if (mediaType == 0) {
                            DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(dataSourceFactory);
                            mediaSource = dashFactory.createMediaSource(MediaItem.fromUri(url));
                        } else if (mediaType == 1) {
                            SsMediaSource.Factory ssFactory = new SsMediaSource.Factory(dataSourceFactory);
                            mediaSource = ssFactory.createMediaSource(MediaItem.fromUri(url));
                        } else if (mediaType == 2) {
                            HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataSourceFactory);
                            // Chunkless preparation lets the HLS source prepare from the playlist
                            // without first loading media segments.
                            hlsFactory.setAllowChunklessPreparation(true);
                            mediaSource = hlsFactory.createMediaSource(MediaItem.fromUri(url));
                        } else if (mediaType == 3) {
                            // RTSP is not played here: code 200 is queued on this same handler,
                            // which plays the stream through Vitamio after passing the skip check
                            // again.
                            sendEmptyMessage(200);
                            return;
                        } else {
                            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                            // Constant-bitrate seeking is enabled even when the stream length is
                            // unknown.
                            extractorsFactory.setConstantBitrateSeekingEnabled(true);
                            extractorsFactory.setConstantBitrateSeekingAlwaysEnabled(true);
                            ProgressiveMediaSource.Factory progressiveFactory =
                                    new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);
                            mediaSource = progressiveFactory.createMediaSource(MediaItem.fromUri(url));
                        }

                        // A cancel seen here returns after the player and source are built but
                        // before the source is attached or prepared.
                        if (RadioService.isPlayCancelled(service)) {
                            return;
                        }

                        RadioService.exoPlayer.addListener(RadioService.getExoListener(service));
                        RadioService.exoPlayer.addAnalyticsListener(RadioService.getExoListener(service));
                        RadioService.exoPlayer.setMediaSource(mediaSource);
                        // Playback starts as soon as preparation allows; the equalizer is then
                        // tied to the player's audio session and the player type is logged.
                        RadioService.exoPlayer.prepare();
                        RadioService.exoPlayer.setPlayWhenReady(true);
                        RadioService.exoPlayer.play();
                        System.out.println("---onAudioSessionId---" + RadioService.exoPlayer.getAudioSessionId());
                        AudioEqualizer.initEqualizer(service.getApplicationContext(), RadioService.exoPlayer.getAudioSessionId());
                        StatsLogger.log(service.getApplicationContext(), RadioService.playerType);

                    } catch (Exception e) {
                        // A failure is only logged; no retry is queued from here.
                        e.printStackTrace();
                    }
                } else if (msg.what == 200) {
                    // Play the stream through Vitamio
                    Vitamio.isInitialized(service.getApplicationContext());
                    try {
                        // Same lazy listener set-up as for ExoPlayer, using the Vitamio listener
                        // slot.
                        if (RadioService.getVitamioListener(service) == null) {
                            RadioService.setVitamioListener(service, new PlayerEventListener(service));
                        }

                        // The hardwareDecode setting (default off) picks the constructor only when
                        // no player exists; an existing player is reused whatever the setting.
                        boolean useHardwareDecode = AppPreferences.getPrefs(
                                service.getApplicationContext()).getBoolean("hardwareDecode", false);
                        if (useHardwareDecode) {
                            if (RadioService.vitamioPlayer == null) {
                                RadioService.vitamioPlayer = new RecordingMediaPlayer(service, 0);
                            }
                        } else if (RadioService.vitamioPlayer == null) {
                            RadioService.vitamioPlayer = new RecordingMediaPlayer(service);
                        }

                        RadioService.vitamioPlayer.setWakeMode(service, 1);
                        RadioService.vitamioPlayer.setVideoQuality(-16);
                        // Every callback goes to the one shared listener, which also receives the
                        // result of prepareAsync below.
                        RadioService.vitamioPlayer.setOnBufferingUpdateListener(RadioService.getVitamioListener(service));
                        RadioService.vitamioPlayer.setOnPreparedListener(RadioService.getVitamioListener(service));
                        RadioService.vitamioPlayer.setOnInfoListener(RadioService.getVitamioListener(service));
                        RadioService.vitamioPlayer.setOnHWRenderFailedListener(RadioService.getVitamioListener(service));
                        RadioService.vitamioPlayer.setOnErrorListener(RadioService.getVitamioListener(service));
                        RadioService.vitamioPlayer.setOnCompletionListener(RadioService.getVitamioListener(service));

                        HashMap<String, String> headers = new HashMap<>();
                        if (url.trim().length() < 10) {
                            Context appCtx = service.getApplicationContext();
                            if (!NetworkChangeReceiver.isReadyState(appCtx)) {
                                RadioApplication.scheduleReplacing(
                                        new ServiceActionTask(appCtx, 2),
                                        600,
                                        "playCantRadioPlay");
                            }
                            return;
                        }

                        if (url.contains("rtsp://")) {
                            headers.put("rtsp_transport", "tcp");
                            RadioService.vitamioPlayer.setDataSource(service, Uri.parse(url), headers);
                        } else {
                            // Unlike the ExoPlayer path, every header is sent, entry 0 included,
                            // with lower-cased names. The custom header is added only when the
                            // header lists exist, under customHeaderName with "s" appended.
                            if (AppPreferences.headerNames != null && AppPreferences.headerValues != null) {
                                for (int i = 0; i < AppPreferences.headerValues.size(); i++) {
                                    String key = AppPreferences.headerNames.get(i).toLowerCase();
                                    headers.put(key, AppPreferences.headerValues.get(i));
                                }
                                if (RadioService.useCustomHeader) {
                                    String rangeValue = RadioService.customHeaderPrefix
                                            + RadioService.customHeaderBody + RadioService.customHeaderSuffix;
                                    headers.put(AppPreferences.customHeaderName + "s", rangeValue);
                                }
                                RadioService.vitamioPlayer.setDataSource(service, Uri.parse(url), headers);
                            } else {
                                RadioService.vitamioPlayer.setDataSource(service, Uri.parse(url));
                            }
                        }

                        if (RadioService.isPlayCancelled(service)) {
                            return;
                        }

                        // Cache goes to external cache storage, or to internal storage when that
                        // is unavailable; with neither, the player is prepared without a cache.
                        File cacheDir = service.getApplicationContext().getExternalCacheDir();
                        if (cacheDir == null) {
                            cacheDir = service.getApplicationContext().getCacheDir();
                        }
                        if (cacheDir != null) {
                            RadioService.vitamioPlayer.setUseCache(true);
                            RadioService.vitamioPlayer.setCacheDirectory(cacheDir.getAbsolutePath());
                        }

                        // Preparation is asynchronous, so starting playback is left to the
                        // prepared callback on the shared listener.
                        RadioService.vitamioPlayer.prepareAsync();
                        StatsLogger.log(service.getApplicationContext(), RadioService.playerType);
                    } catch (Exception e) {
                        System.out.println("---Throwable3-2");
                        e.printStackTrace();
                    }
                } else if (msg.what == 220) {
                    // Play a file from the saved folder through Vitamio
                    Vitamio.isInitialized(service.getApplicationContext());
                    try {
                        if (RadioService.getVitamioListener(service) == null) {
                            RadioService.setVitamioListener(service, new PlayerEventListener(service));
                        }

                        boolean useHardwareDecode = AppPreferences.getPrefs(
                                service.getApplicationContext()).getBoolean("hardwareDecode", false);
                        if (useHardwareDecode) {
                            if (RadioService.vitamioPlayer == null) {
                                RadioService.vitamioPlayer = new RecordingMediaPlayer(service, 0);
                            }
                        } else if (RadioService.vitamioPlayer == null) {
                            RadioService.vitamioPlayer = new RecordingMediaPlayer(service);
                        }

                        // Unlike code 200, no buffering listener or video quality is set here; the
                        // other listeners are set once the file is open.
                        RadioService.vitamioPlayer.setWakeMode(service, 1);

                        // DocumentFile.fromTreeUri needs API 21, so on older versions this message
                        // does nothing.
                        if (Build.VERSION.SDK_INT >= 21) {
                            Uri savedUri = Uri.parse(AppPreferences.getSaveFolderUri(service.getApplicationContext()));
                            // Access to the saved folder URI is requested before the folder is
                            // opened.
                            DatabaseHelper.requestUriPermission(service.getApplicationContext(), savedUri);
                            DocumentFile documentFile = DocumentFile.fromTreeUri(service.getApplicationContext(), savedUri);

                            // streamUrl holds the file name looked up inside the saved folder, not a
                            // URL.
                            if (documentFile != null && documentFile.findFile(AppPreferences.streamUrl) != null) {
                                DocumentFile mediaFile = documentFile.findFile(AppPreferences.streamUrl);
                                if (mediaFile != null) {
                                    // The opened descriptor is kept on the service while the
                                    // player reads from it.
                                    RadioService.setLocalFileDescriptor(service,
                                            service.getContentResolver().openFileDescriptor(mediaFile.getUri(), "r"));

                                    if (RadioService.getLocalFileDescriptor(service) != null
                                            && RadioService.getLocalFileDescriptor(service).getFileDescriptor() != null) {
                                        FileDescriptor fd = RadioService.getLocalFileDescriptor(service).getFileDescriptor();
                                        RadioService.vitamioPlayer.setDataSource(fd);
                                        RadioService.vitamioPlayer.setOnPreparedListener(RadioService.getVitamioListener(service));
                                        RadioService.vitamioPlayer.setOnInfoListener(RadioService.getVitamioListener(service));
                                        RadioService.vitamioPlayer.setOnHWRenderFailedListener(RadioService.getVitamioListener(service));
                                        RadioService.vitamioPlayer.setOnErrorListener(RadioService.getVitamioListener(service));
                                        RadioService.vitamioPlayer.setOnCompletionListener(RadioService.getVitamioListener(service));

                                        if (RadioService.isPlayCancelled(service)) {
                                            return;
                                        }

                                        // prepare is synchronous, so this handler's thread waits
                                        // until the file is ready; a missing file or descriptor
                                        // ends the message silently.
                                        RadioService.vitamioPlayer.prepare();
                                        StatsLogger.log(service.getApplicationContext(), RadioService.playerType);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("Throwable3-3");
                        e.printStackTrace();
                    }
                } else if (msg.what == 230) {
                    try {
                        // Stops the players; a failure is only logged.
                        RadioService.stopPlayers(service);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 9991) {
                    // Register the client messenger and answer it
                    try {
                        // Only player modes 20, 30 and 40 register the sender's replyTo messenger;
                        // in any other mode the message is ignored.
                        int currentPlayerMode = AppPreferences.getPlayerMode(service.getApplicationContext());
                        if (currentPlayerMode == 30 || currentPlayerMode == 20 || currentPlayerMode == 40) {
                            System.out.println("Receiver client message------");

                            RadioService.setClientMessenger(service, msg.replyTo);
                            try {
                                // Code 9992 acknowledges the registration; a failed send is logged
                                // and the messenger stays registered.
                                Message screenOnMsg = Message.obtain(null, 9992);
                                if (RadioService.getClientMessenger(service) != null) {
                                    RadioService.getClientMessenger(service).send(screenOnMsg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 9990) {
                    try {
                        // With the client dropped, later forwards such as code 510 send nothing.
                        RadioService.setClientMessenger(service, null);
                        System.out.println("Receiver client message------remove messenger");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 900) {
                    // Retry playback, or report that it cannot play after several retries
                    try {
                        // The stored retry count plus one; playback gives up only at 4 or more and
                        // only on a mobile network. Example: a stored 3 gives 4, so on mobile the
                        // retry stops, while on any other network retryPlay runs at any count.
                        int retryCount = AppPreferences.getPrefs(
                                service.getApplicationContext()).getInt(1, "retryCount") + 1;
                        System.out.println("---retryCount:" + retryCount);
                        if (retryCount >= 4
                                && DatabaseHelper.isMobileNetwork(service.getApplicationContext())) {
                            Context appCtx = service.getApplicationContext();
                            // Same give-up path as a too-short URL in code 200.
                            if (!NetworkChangeReceiver.isReadyState(appCtx)) {
                                RadioApplication.scheduleReplacing(
                                        new ServiceActionTask(appCtx, 2),
                                        600,
                                        "playCantRadioPlay");
                            }
                            return;
                        }
                        RadioService.retryPlay(service);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 510) {
                    // Forward the program info to the client
                    try {
                        if (AppPreferences.programInfo == null) {
                            return;
                        }
                        // A new message, code 110, carries the program bundle to the client; the
                        // incoming one is still in use while it is handled.
                        msg = Message.obtain(null, 110);
                        Bundle pushBundle = new Bundle();
                        // Needs at least three entries; for "News", "08:00" and "09:00" the text
                        // is "News<br/>08:00~09:00". With fewer entries, the call throws and the
                        // error is only logged.
                        pushBundle.putString("program",
                                String.format("%s<br/>%s~%s",
                                        AppPreferences.programInfo.get(0),
                                        AppPreferences.programInfo.get(1),
                                        AppPreferences.programInfo.get(2)));
                        msg.setData(pushBundle);

                        if (RadioService.getClientMessenger(service) != null) {
                            RadioService.getClientMessenger(service).send(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 300) {
                    // Show the connecting message with the network in use
                    try {
                        // Type 0 shows no toast; 2 is labelled mobile and any other non-zero type
                        // WiFi.
                        int networkType = DatabaseHelper.getNetworkType(service.getApplicationContext());
                        String connectingText = service.getApplicationContext()
                                .getResources().getString(R.string.play_connecting_buffering);
                        if (networkType == 0) {
                            return;
                        }
                        String networkLabel = networkType == 2 ? "Mobile Connected" : "WiFi Connected";
                        String displayMessage = String.format("%s\r\n(Use >> %s)", connectingText, networkLabel);
                        int count = AppPreferences.getPrefs(
                                service.getApplicationContext()).getInt(1, "retryCount");
                        // From the second attempt on, the retry number is shown, one less than the
                        // stored count, formatted with Locale.US. Example: a count of 3 on mobile
                        // gives "...(Retry:2)\r\n(Use >> Mobile Connected)".
                        if (count > 1) {
                            String suffix = networkType == 2 ? "Mobile Connected" : "WiFi Connected";
                            displayMessage = String.format(Locale.US,
                                    "%s(Retry:%d)\r\n(Use >> %s)",
                                    connectingText, count - 1, suffix);
                        }
                        RadioApplication.showCenteredShortToast(service.getApplicationContext(), displayMessage);
                    } catch (Throwable e) {
                        System.out.println("Throwable1");
                        e.printStackTrace();
                    }
                } else if (msg.what == 500) {
                    // Play is marked as requested and retries are reset to 1 before default
                    // playback starts, so later 900 messages count from a fresh start.
                    AppPreferences.setPlayRequested(service.getApplicationContext(), true);
                    AppPreferences.setRetryCount(service.getApplicationContext(), 1);
                    NetworkChangeReceiver.startRadioPlayDefault(service.getApplicationContext());
                }
            } catch (Throwable e) {
                // No error leaves handleMessage, so a failing message never stops the looper from
                // handling later ones.
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
