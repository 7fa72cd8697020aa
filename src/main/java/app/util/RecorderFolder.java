package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import app.prefs.AppPreferences;
import tw.com.privaza.twradio.R;

/**
 * The recording folder as the About screen shows it: Music/&lt;recorder folder&gt; in the default
 * mode (recorderPathState 1, where RecorderAdapter lists the files), else the chosen folder's
 * tree URI.
 */
public final class RecorderFolder {
    private RecorderFolder() {
    }

    public static String getRecorderPath(Context context) {
        // Mode 1 returns a file path under the public Music folder; any other mode returns the
        // stored custom value.
        if (AppPreferences.getStorageMode(context) == 1) {
            File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            return new File(music, context.getString(R.string.recorder_folder)).getAbsolutePath();
        }
        return AppPreferences.getCustomRecorderPath(context);
    }
}
