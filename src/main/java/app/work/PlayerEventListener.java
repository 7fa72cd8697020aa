/*
 * Routes events from a Vitamio media player, a menu search box and a listener set through one
 * object whose role is chosen by flag, and the role decides what obj holds. In role 6, obj is the
 * RadioService that owns the player: completion replays or advances according to stored
 * preferences, code 705 can trigger a network reconnect, and prepare, hardware-failure and error
 * events are passed on to the service. The int-only constructor instead gives obj either a
 * main-looper Handler or, for flag 3, an insertion-ordered set that removeListener edits.
 */
package app.work;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;


import io.vov.vitamio.MediaPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashSet;
import java.util.Set;

import app.prefs.AppPreferences;
import tw.com.privaza.twradio.controller.NetworkChangeReceiver;
import app.audiofocus.RecordingMediaPlayer;
import tw.com.privaza.twradio.controller.RadioService;

/**
 * 監聽聽播放器交付的事件
 */
public final class PlayerEventListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
        android.view.MenuItem.OnActionExpandListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnHWRenderFailedListener, MediaPlayer.OnErrorListener {
    /**
     * Final and set once in each constructor. The player callbacks cast it to RadioService,
     * removeListener casts it to a Set, toString casts it to a String in role 1, and role 4 casts
     * it to an Activity.
     */
    public final Object obj;
    /** Role of this instance; decides what {@code obj} holds */
    public int flag;

    public PlayerEventListener(int flag, Object obj) {
        this.flag = flag;
        this.obj = obj;
    }

    /**
     * Every player callback here casts obj to RadioService, so a player must get a listener built
     * this way or with another RadioService as obj.
     */
    public PlayerEventListener(RadioService owner) {
        this(6, owner);
    }

    /**
     * Flag 3 gets an empty LinkedHashSet. Any other flag gets a Handler on the main looper.
     * Reflection failures are handled inside the constructor rather than passed to the caller.
     */
    public PlayerEventListener(int flag) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        this.flag = flag;
        if (this.flag != 3) {
            Looper mainLooper = Looper.getMainLooper();
            Handler handler;
            // API 28 and later have the public Handler.createAsync. Older releases reach the
            // three-argument constructor by reflection and pass true for async.
            if (Build.VERSION.SDK_INT >= 28) {
                handler = Handler.createAsync(mainLooper);
            } else {
                try {
                    Constructor<Handler> constructor = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class);
                    // Async handler on the main looper, without a callback
                    handler = constructor.newInstance(mainLooper, null, true);
                } catch (IllegalAccessException e) {
                    Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                    // When the reflective call cannot be made, a plain synchronous main-looper
                    // Handler is used, so obj is still assigned.
                    handler = new Handler(mainLooper);
                } catch (InstantiationException e) {
                    Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                    handler = new Handler(mainLooper);
                } catch (NoSuchMethodException e) {
                    Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                    handler = new Handler(mainLooper);
                } catch (InvocationTargetException e) {
                    // An exception thrown by the Handler constructor itself is unwrapped.
                    // Unchecked causes are rethrown as they are, and checked ones are wrapped in a
                    // RuntimeException.
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    } else if (cause instanceof Error) {
                        throw (Error) cause;
                    } else {
                        throw new RuntimeException(cause);
                    }
                }
            }
            this.obj = handler;
        } else {
            this.obj = new LinkedHashSet<Object>();
        }
    }

    /**
     * Valid only when obj is the set, as in role 3. Removing a listener that is not in the set
     * leaves the set unchanged.
     */
    public final synchronized void removeListener(Object listener) {
        ((Set<Object>) obj).remove(listener);
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        System.out.println("onCompletion");

        final RadioService mService = (RadioService) obj;

        // Replay mode "R" requests a restart and stores 0 as the elapsed time. Otherwise, advance
        // mode "P" moves to the next item, and any other value does nothing.
        if (AppPreferences.getReplayMode(mService.getApplicationContext()).equals("R"))
        {
            // 重播播放器
            NetworkChangeReceiver.restartPlayback(mService.getApplicationContext());

            AppPreferences.setElapsedTime(mService.getApplicationContext(), 0L);
        }
        else
        {
            if (AppPreferences.getAdvanceMode(mService.getApplicationContext()).equals("P"))
                mService.playNext();
        }

    }

    @Override
    public void onInfo(MediaPlayer mp, int what, int extra) {
        // obj is cast only for code 705. Every other code just logs.
        final Object mService = obj;
        try {
            switch (what) {
                case 700:
                    System.out.println("DownloadRateChange: " + what + " , " + extra);
                    break;
                case 704:   // MEDIA_INFO_FILE_OPEN_OK
                    // The audio track is initialized as soon as the file opens, and the result is
                    // handed back to the player.
                    mp.audioInitedOk(mp.audioTrackInit());
                    System.out.println("MEDIA_INFO_FILE_OPEN_OK");
                    break;
                case 701:   // MEDIA_INFO_BUFFERING_START
                    System.out.println(Thread.currentThread().getName() + ">>Buffering Start: " + what + " , " + extra);
                    break;
                case 702:
                    System.out.println("Buffering End: " + what + " , " + extra);
                    break;
                case 901:   // MEDIA_INFO_DOWNLOAD_RATE_CHANGED
                    if (extra == 0) {
                        System.out.println("DownloadRateChange: " + what + " , " + extra);
                    }
                    break;
                default:
                    System.out.println("UNKNOWN: " + what + " , " + extra);
                    // The pending flag is cleared before the network check. So each pending
                    // request leads to at most one reconnect attempt, and none if no network is
                    // available at that moment.
                    if (what == 705 && RadioService.reconnectPending) {
                        RadioService.reconnectPending = false;
                        if (NetworkChangeReceiver.isNetworkAvailable(((RadioService) mService).getApplicationContext())) {
                            NetworkChangeReceiver.reconnect(((RadioService) mService).getApplicationContext());
                        }
                    }
                    break;
            }
        } catch (Throwable t) {
            // Any throwable from the handling above is printed and swallowed, so it is not passed
            // back to the player.
            System.out.println("Throwable8");
            t.printStackTrace();
        }

    }

    /**
     * The prepared player becomes the playing one and starts (RadioService.onVitamioPrepared).
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // The cast requires the player to be a RecordingMediaPlayer. Failures in the service are
        // printed and dropped.
        try {
            ((RadioService) obj).onVitamioPrepared((RecordingMediaPlayer) mp);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        System.out.println("Buffering: " + percent);
    }

    /**
     * Hardware decoding failed: the player is dropped so the next start makes a software one.
     */
    @Override
    public void onFailed() {
        // The static stop runs before the owning service's restart.
        RadioService.stopPlayback();
        ((RadioService) obj).restartPlayback();
    }

    /**
     * As with an ExoPlayer error: "can't play", then a restart while starting is allowed.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        System.out.println("onError: " + what + " , " + extra);
        ((RadioService) obj).onPlayerError();
        // Returning true reports the error as handled.
        return true;
    }

    @Override
    public final String toString()
    {
        // In role 1, obj is a String shown in angle brackets, so "abc" gives "<abc>". Other roles
        // fall back to Object.toString.
        if (flag == 1)
            return '<' + (String) obj + '>';
        else
            return super.toString();
    }

    /** Role 4: the search screen's search box; it is open while the screen is. */
    @Override
    public final boolean onMenuItemActionExpand(android.view.MenuItem item) {
        // Returning true allows the search box to expand.
        return true;
    }

    /** Role 4: closing the search box leaves the search screen. */
    @Override
    public final boolean onMenuItemActionCollapse(android.view.MenuItem item) {
        // Collapse is always allowed, but only role 4 also finishes the Activity held in obj.
        if (flag == 4) {
            ((android.app.Activity) obj).finish();
        }
        return true;
    }
}
