/*
 * Runs one of four background jobs chosen by mode, and target must match the mode because each
 * branch casts it. Mode 2 runs a delayed network test on a Context; it is also what the
 * Context-only constructors run. Mode 0 saves favourite timestamps under a DynamicListView's lock.
 * Mode 1 encodes audio for a RecordingMediaPlayer. Any other value reports playback progress for a
 * RadioService.
 */
package app.audiofocus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Process;

import com.czt.mp3recorder.util.LameUtil;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

import app.prefs.AppPreferences;

import app.compat.DatabaseHelper;

import app.util.FavoriteChannelStore;

import tw.com.privaza.twradio.controller.DynamicListView;
import tw.com.privaza.twradio.controller.NetworkChangeReceiver;
import tw.com.privaza.twradio.controller.RadioService;
import tw.com.privaza.twradio.model.FavoriteChannelAdapter;

public final class WorkerThread extends Thread {
    public final Object target;
    /**
     * Starts at 2, so the constructor that takes only a Context runs the network test.
     */
    public int mode = 2;

    public WorkerThread(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
    }

    /**
     * When connected, radio playback starts with play state 1 and auto-play on, unless the on-air
     * preference is C, S, A or H. A null from getOnAir would throw and end in the failure path. On
     * failure or any exception, the network-failed flag is set and playAfterNetFail runs.
     */
    public void reportNetworkStatus(boolean isConnected) {
        try {
            Context context = (Context) target;
            System.out.println("send NetworkTestingThread.");

            if (isConnected) {
                final String onAir = AppPreferences.getOnAir(context);
                if (!onAir.equals("C") &&
                        !onAir.equals("S") &&
                        !onAir.equals("A") &&
                        !onAir.equals("H")) {
                    AppPreferences.setPlayState(context, 1);
                    AppPreferences.setAutoPlay(context, true);
                    NetworkChangeReceiver.startRadioPlayDefault(context);
                }
            } else {
                AppPreferences.setNetworkFailed(context, true);
                NetworkChangeReceiver.playAfterNetFail(context);
            }
        } catch (Exception e) {
            AppPreferences.setNetworkFailed((Context) target, true);
            NetworkChangeReceiver.playAfterNetFail((Context) target);
        }
    }

    public void run() {
        switch (mode) {
            case 2:
                try {
                    // The 3000 ms wait comes before the availability check; an interrupt during it
                    // is caught below and reported as no network.
                    sleep(3000);
                    if (!DatabaseHelper.isNetworkAvailable((Context) target)) {
                        reportNetworkStatus(false);
                        break;
                    }
                } catch (Exception e) {
                    // After an exception only the failure is reported; the code below is skipped
                    // so that success is not reported too.
                    e.printStackTrace();
                    reportNetworkStatus(false);
                    break;
                }
                reportNetworkStatus(true);
                break;
            case 0:
                //Looper 初始化
                if (Looper.myLooper() == null) {
                    // Looper.prepare throws if the thread already has a looper, hence the check.
                    Looper.prepare();
                }

                if (FavoriteChannelAdapter.favoriteChannelsCopy != null) {
                    // Holding the list's lock keeps other users of that lock out while the copy is
                    // written.
                    synchronized (((DynamicListView)target).lock) {
                        SQLiteDatabase db = DatabaseHelper.openDatabase(((DynamicListView)target).getContext());
                        try {
                            db.beginTransaction();
                            int i = FavoriteChannelAdapter.favoriteChannelsCopy.size();
                            // Walks the copied favourites from the last index to the first,
                            // touching each channel's timestamp with at least 2 ms between calls.
                            while (--i >= 0) {
                                ((DynamicListView)target).getContext();
                                FavoriteChannelStore.touchFavoriteTimestamp(db,
                                        FavoriteChannelAdapter.favoriteChannelsCopy.get(i).getChannelID());
                                try {
                                    sleep(2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The updates commit together only if this line is reached; after any
                            // exception, endTransaction rolls the whole batch back.
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // endTransaction must come before close, and both run even after an
                            // error.
                            db.endTransaction();
                            db.close();
                        }
                    }
                }

                // Blocks this thread processing messages until the Looper is quit.
                // Quit at once: nothing posts to this looper, so the thread ends after the save.
                Looper.myLooper().quitSafely();
                Looper.loop(); //object has looper

                break;
            case 1:
                // Urgent-audio priority keeps encoding ahead of ordinary threads.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

                // Encodes queued audio until interrupted; catching InterruptedException sets the
                // interrupt flag again, which ends this loop.
                while (!isInterrupted()) {
                    try {
                        ((RecordingMediaPlayer)target).encoder.encodeQueued();
                    } catch (InterruptedException e) {
                        // Allow thread to exit
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                }

                try {
                    // A return here still runs the finally block that closes the encoder, but it
                    // skips the log line below.
                    if (((RecordingMediaPlayer)target).outputStream == null) {
                        return;
                    }
                    // flush returns the number of final encoded bytes left in encodeBuffer; they
                    // are written before the stream closes.
                    int flushResult = LameUtil.flush(((RecordingMediaPlayer)target).encodeBuffer);
                    ((RecordingMediaPlayer)target).outputStream.write(((RecordingMediaPlayer)target).encodeBuffer, 0, flushResult);
                    ((RecordingMediaPlayer)target).outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, so the native encoder is released and outputStream ends
                    // as null.
                    try { if (((RecordingMediaPlayer)target).outputStream != null) ((RecordingMediaPlayer)target).outputStream.close(); } catch (IOException e) { e.printStackTrace(); }
                    LameUtil.close();
                    ((RecordingMediaPlayer)target).outputStream = null;
                }
                System.out.println("Push Record End");
                break;
            default:
                try {
                    while (!isInterrupted()) {
                        // Once a second while the service's player is playing, sends message 112
                        // with the stored mpDuration and the position in whole seconds: 83500 ms
                        // gives 83.
                        MediaPlayer player = RadioService.mediaPlayer;
                        if (player != null && player.isPlaying()) {
                            int duration = AppPreferences.getPreferenceStore((((RadioService)this.target).getApplicationContext())).getInt(0, "mpDuration");
                            int progress = (int) (RadioService.mediaPlayer.getCurrentPosition() / 1000);
                            RadioService.sendMessage(((RadioService)this.target), 112, duration, progress);
                        }
                        sleep(1000);
                    }
                } catch (Exception e) {
                    // Any exception, including an interrupt during sleep, ends the loop;
                    // interrupt() then marks the thread as interrupted.
                    e.printStackTrace();
                    this.interrupt();
                }
                break;
        }
    }

    // The mode argument is ignored; this constructor always runs the network test.
    public WorkerThread(Context context, int mode) {
        this(context);
    }

    /**
     * mode keeps its starting value of 2, so run performs the network test.
     */
    public WorkerThread(Context target) {
        super();
        this.target = target;
    }

}
