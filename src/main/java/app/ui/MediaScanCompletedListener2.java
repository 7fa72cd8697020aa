/*
 * Bridges a finished media scan back to a pending rename by handing the Uri the scanner reports,
 * together with the new name, to RenameFileTask.
 */
package app.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanCompletedListener2
implements MediaScannerConnection.OnScanCompletedListener {
    public final RenameFileTask renameTask;
    public final String newName;

    public MediaScanCompletedListener2(RenameFileTask renameFileTask, String name) {
        renameTask = renameFileTask;
        newName = name;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        RenameFileTask.callRename(renameTask, newName, uri);
    }
}
