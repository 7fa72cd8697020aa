package tw.com.privaza.twradio.model;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Parcel;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.audiofocus.RecordingItem;
import app.compat.DatabaseHelper;
import app.util.FavoriteChannelStore;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.controller.FavoriteChannel;
import tw.com.privaza.twradio.controller.RadioChannel;

@RunWith(RobolectricTestRunner.class)
public class RecorderAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // A recording is named <channel id>_yyyyMMddHHmm.mp3; its title is the channel's name before "-",
    // from the Recorder table (kept when the recording started), else the channel lists, else the file name.
    @Test
    public void recordingsAreTitledByTheirChannel() throws Exception {
        // The second save for TW0001 does not replace the first, since the expected title is
        // "Harbour News", not "Renamed News".
        DatabaseHelper.saveRecorderChannel(context, "TW0001", "Harbour News-FM 89.3");
        DatabaseHelper.saveRecorderChannel(context, "TW0001", "Renamed News-FM 90.1");
        RadioChannel channel = new RadioChannel();
        channel.setChannelID("TW0003");
        channel.setChannelName("Blue Sky Music-FM 98.1");
        SQLiteDatabase db = DatabaseHelper.openDatabase(context);
        // TW0003 is named only in the channel lists, and HK0002 only in the favourites.
        DatabaseHelper.insertChannel(db, new ContentValues(), channel);
        db.close();
        FavoriteChannel favourite = new FavoriteChannel();
        favourite.setChannelID("HK0002");
        favourite.setChannelName("Bay Hits-FM 88.1");
        FavoriteChannelStore.insertFavorite(context, favourite);

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                context.getString(R.string.recorder_folder));
        folder.mkdirs();
        // JP0009 is in no table, so only its id is used. "notes.txt" is not an .mp3 and is
        // skipped, leaving five titles from six files.
        for (String name : new String[] { "TW0001_202612121800.mp3", "TW0003_202612121700.mp3",
                "HK0002_202612121600.mp3", "JP0009_202612121500.mp3", "Morning show.mp3", "notes.txt" }) {
            new File(folder, name).createNewFile();
        }

        RecorderAdapter adapter = new RecorderAdapter(context);
        adapter.loadRecordings();
        ArrayList<String> titles = new ArrayList<>();
        FrameLayout parent = new FrameLayout(context);
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, parent).findViewById(R.id.textviewTitle)).getText().toString());
        }
        // Sorted so the check does not depend on the adapter's date order.
        Collections.sort(titles);
        assertEquals("[Bay Hits, Blue Sky Music, Harbour News, JP0009, Morning show]", titles.toString());

        // Recordings passed through a Parcel keep their dates and still sort newest first.
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(adapter.recordings);
        // Reading starts from where writing ended unless the position is reset to 0.
        parcel.setDataPosition(0);
        ArrayList<RecordingItem> copies = parcel.createTypedArrayList(RecordingItem.CREATOR);
        // After the shuffle, only RecordingItem's own ordering can restore the adapter's order, so
        // this checks compareTo after unparcelling.
        Collections.shuffle(copies);
        Collections.sort(copies);
        assertEquals(adapter.recordings.toString(), copies.toString());
    }
}
