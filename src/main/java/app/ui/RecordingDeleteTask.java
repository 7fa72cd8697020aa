package app.ui;

import android.media.MediaScannerConnection;
import android.os.Build;
import android.widget.AdapterView;

import java.io.File;

import app.audiofocus.RecordingItem;
import app.prefs.AppPreferences;

/**
 * Kind 16 deletes the recording picked in RecorderFragment's delete dialog (posted by
 * SslDialogListener kind 0, which it keeps in {@link #w}).
 */
public final class RecordingDeleteTask implements Runnable {
    public final int kind;
    public final Object w;

    public RecordingDeleteTask(int kind, Object w) {
        this.kind = kind;
        this.w = w;
    }

    @Override
    public final void run() {
        if (kind == 16) {
            deleteRecording();
        }
    }

    private void deleteRecording() {
        // w must be an SslDialogListener whose owner is a RecorderFragment and whose sslHandler is
        // the menu info; these casts run outside the try.
        SslDialogListener listener = (SslDialogListener) w;
        RecorderFragment fragment = (RecorderFragment) listener.owner;
        int position = ((AdapterView.AdapterContextMenuInfo) listener.sslHandler).position;
        try {
            // The position dates from when the context menu opened.
            RecordingItem recording = fragment.recorderAdapter.recordings.get(position);
            if (AppPreferences.getStorageMode(fragment.W()) == 1) {
                File file = new File(fragment.recorderAdapter.recordDir, recording.fileName);
                if (Build.VERSION.SDK_INT >= 30) {
                    // From API 30 the file is removed through its MediaStore row, which may need
                    // the user's consent (311); the list is reloaded once the row is handled.
                    MediaScanCompletedListener deleter = new MediaScanCompletedListener(this);
                    MediaScannerConnection.scanFile(fragment.W(), new String[]{file.getAbsolutePath()}, null,
                            (path, uri) -> {
                                deleter.onScanCompleted(path, uri);
                                // Here 101 is sent only after the MediaStore row is handled; the
                                // return below keeps it from being sent early as well.
                                fragment.handler.sendEmptyMessage(101);
                            });
                    return;
                }
                // The result of delete is ignored; the scan lets MediaStore drop the file's row.
                file.delete();
                MediaScannerConnection.scanFile(fragment.W(), new String[]{file.getAbsolutePath()}, null, null);
            } else {
                androidx.documentfile.provider.DocumentFile document = androidx.documentfile.provider.DocumentFile
                        .fromTreeUri(fragment.W(), fragment.recorderAdapter.treeUri).findFile(recording.fileName);
                // If no document is found, nothing is deleted, but the list is still reloaded
                // below.
                if (document != null) document.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent even after an exception, so the list is always enabled again.
        fragment.handler.sendEmptyMessage(101);
    }
}
