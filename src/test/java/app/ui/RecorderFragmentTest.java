package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.compat.DatabaseHelper;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.model.RecorderItemHolder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderFragmentTest.MediaScanner.class)
public class RecorderFragmentTest {
    /** The system's media scanner: every scanned file gets a MediaStore row at once. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        /**
         * A path's index in this list is the row id that ends its content URI.
         */
        static final List<String> rows = new ArrayList<>();

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                rows.add(path);
                // MediaStoreProvider.file reads the path back from this number.
                if (callback != null) callback.onScanCompleted(path, Uri.parse("content://media/external/audio/media/" + (rows.size() - 1)));
            }
        }
    }

    /** The system's MediaStore for those rows: a new display name renames the file, a delete removes it. */
    public static class MediaStoreProvider extends ContentProvider {
        private static File file(Uri uri) {
            return new File(MediaScanner.rows.get(Integer.parseInt(uri.getLastPathSegment())));
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return file(uri).delete() ? 1 : 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) {
            // Like MediaStore, a new display name without an extension keeps the file's one.
            File file = file(uri);
            String name = values.getAsString("_display_name");
            // "Morning talk" on "TW0002_202402011200.mp3" becomes "Morning talk.mp3".
            name = name.contains(".") ? name : name + file.getName().substring(file.getName().lastIndexOf('.'));
            return file.renameTo(new File(file.getParentFile(), name)) ? 1 : 0;
        }
    }

    private static void write(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    private static String title(RecorderFragment fragment, int position) {
        return ((RecorderItemHolder) fragment.recorderAdapter.getView(position, null, fragment.listView).getTag())
                .titleView.getText().toString();
    }

    private static void choose(RecorderFragment fragment, int itemId, int position) {
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
        fragment.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return info; }
        });
    }

    @Test
    public void listsRecordingsNewestFirstAndRenamesAndDeletesThem() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                activity.getString(R.string.recorder_folder));
        dir.mkdirs();
        write(new File(dir, "TW0001_202401051830.mp3"), 2048);
        write(new File(dir, "TW0002_202402011200.mp3"), 1024);
        // Not an .mp3, so it is left out of the list, which the count of 2 below shows.
        write(new File(dir, "notes.txt"), 10);
        // Titles come from these stored names: "City Talk-AM 720" shows as "City Talk".
        DatabaseHelper.saveRecorderChannel(activity, "TW0001", "Harbour News-FM 89.3");
        DatabaseHelper.saveRecorderChannel(activity, "TW0002", "City Talk-AM 720");

        RecorderFragment fragment = new RecorderFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(2, fragment.listView.getAdapter().getCount());
        // The recording of 2024-02-01 comes before the one of 2024-01-05.
        assertEquals("City Talk", title(fragment, 0));
        assertEquals("Harbour News", title(fragment, 1));

        // Item 103 on the first row opens the rename dialog.
        choose(fragment, 103, 0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Morning talk");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the queued rename work and the list refresh run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(new File(dir, "Morning talk.mp3").exists());
        assertFalse(new File(dir, "TW0002_202402011200.mp3").exists());
        // The list is usable again once the rename is done.
        assertTrue(fragment.listView.isEnabled());

        // After the rename the order is not fixed, so the Harbour row is found by its file name.
        int harbour = fragment.recorderAdapter.recordings.get(0).fileName.startsWith("TW0001") ? 0 : 1;
        // Item 101 deletes, after the dialog's confirmation.
        choose(fragment, 101, harbour);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(new File(dir, "TW0001_202401051830.mp3").exists());
        assertEquals(1, fragment.listView.getAdapter().getCount());
        assertEquals("Morning talk.mp3", fragment.recorderAdapter.recordings.get(0).fileName);
    }
}
