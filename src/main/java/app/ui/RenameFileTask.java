/*
 * Renames one recording, taking the new name from the dialog field and the recording from the
 * long-pressed list position. In storage mode 1 with API 30 or later it scans the file to get its
 * content Uri and then changes the display name through the content resolver. Below API 30 it
 * renames the file directly to the new name plus ".mp3" and rescans it. Any other storage mode
 * renames the document inside the chosen tree. Successful renames reload the list and show a
 * toast, and run always sends message 101 to the fragment's handler when it exits.
 */
package app.ui;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;

import app.audiofocus.RecordingItem;
import app.prefs.AppPreferences;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.RadioApplication;

public final class RenameFileTask implements Runnable {
    public final RenameDialogClickListener renameListener;

    public RenameFileTask(RenameDialogClickListener renameDialogClickListener) {
        renameListener = renameDialogClickListener;
    }

    private void renameToNewName(Uri uri, String newName) {
        RenameDialogClickListener renameDialogClickListener = renameListener;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name", newName);
            RecorderFragment recorderFragment = renameDialogClickListener.fragment;
            try {
                // update returns the number of changed rows; zero rows means no refresh and no
                // toast.
                if (recorderFragment.W().getContentResolver().update(uri, contentValues, null, null) > 0) {
                    Handler handler = recorderFragment.handler;
                    RecordingListReloadTask refreshTask = new RecordingListReloadTask(9, this);
                    handler.post(refreshTask);
                    RadioApplication.showShortToast(recorderFragment.W(), R.string.update_success);
                }
                return;
            }
            catch (RecoverableSecurityException recoverableSecurityException) {
                // Ask the user for write access to the media item
                PendingIntent pendingIntent = MediaStore.createWriteRequest(renameDialogClickListener.fragment.W().getContentResolver(), Arrays.asList(new Uri[]{uri}));
                // The user's answer comes back to the fragment under REQUEST_RENAME; the rename
                // itself is not retried here.
                renameDialogClickListener.fragment.startIntentSenderForResult(pendingIntent.getIntentSender(), RecorderFragment.REQUEST_RENAME, null, 0, 0, 0, null);
                recoverableSecurityException.printStackTrace();
                return;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    @Override
    public final void run() {
        RenameDialogClickListener renameDialogClickListener = renameListener;
        // Spaces at the ends, hyphens and underscores are removed, so " my-song_1 " becomes
        // "mysong1".
        String newName = renameDialogClickListener.nameInput.getText().toString().trim().replace("-", "").replace("_", "").trim();
        int position = renameDialogClickListener.menuInfo.position;
        RecorderFragment recorderFragment = renameDialogClickListener.fragment;
        String fileName = ((RecordingItem) recorderFragment.recorderAdapter.recordings.get(position)).fileName;
        try {
            File file = new File(recorderFragment.recorderAdapter.recordDir, fileName);
            // The flag first records whether storage mode is 1 and is then reused to hold the
            // rename result.
            boolean renamed = AppPreferences.getStorageMode(recorderFragment.W()) == 1;
            if (renamed) {
                if (Build.VERSION.SDK_INT >= 30) {
                    // The rename completes later in the scan callback, and there the display name
                    // gets the cleaned name without the ".mp3" suffix added on the other paths.
                    MediaScannerConnection.scanFile(recorderFragment.W(), new String[]{file.getAbsolutePath()}, null, new MediaScanCompletedListener2(this, newName));
                    // The finally still sends 101 on this return, before the scan and rename have
                    // finished.
                    return;
                }
                File newFile = new File(recorderFragment.recorderAdapter.recordDir, newName + ".mp3");
                renamed = file.renameTo(newFile);
                MediaScannerConnection.scanFile(recorderFragment.W(), new String[]{newFile.getAbsolutePath()}, null, null);
            } else {
                // The document is looked up by its current file name; if it is not found, the null
                // document throws here and the exception is caught below.
                androidx.documentfile.provider.DocumentFile document = androidx.documentfile.provider.DocumentFile.fromTreeUri(recorderFragment.W(), recorderFragment.recorderAdapter.treeUri).findFile(fileName);
                renamed = document.renameTo(newName + ".mp3");
                // The document's Uri changes with its name, so the stored item Uri is refreshed to
                // match.
                recorderFragment.recorderAdapter.recordings.get(position).uri = document.getUri();
            }
            // The list is reloaded only after a successful rename.
            if (renamed && recorderFragment.recorderAdapter != null) {
                recorderFragment.recorderAdapter.loadRecordings();
                recorderFragment.recorderAdapter.notifyDataSetChanged();
            }
            if (renamed) {
                RadioApplication.showShortToast(recorderFragment.W(), R.string.update_success);
                return;
            }
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        finally {
            // Runs on every exit, including exceptions and the early return on API 30 and later.
            recorderFragment.handler.sendEmptyMessage(101);
        }
    }

    /**
     * Static entry point that lets the scan callback reach the private rename method.
     */
    public static void callRename(RenameFileTask renameFileTask, String newName, Uri uri) {
        renameFileTask.renameToNewName(uri, newName);
    }
}
