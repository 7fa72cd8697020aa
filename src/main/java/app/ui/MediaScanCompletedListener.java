/*
 * After a media scan finishes, deletes the scanned item's URI and stores in the RecorderFragment's
 * mediaDeleted whether any row was removed. Each access reaches that fragment by casting through
 * the host task.
 */
package app.ui;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Arrays;
import java.util.List;

public final class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

    public final RecordingDeleteTask host;

    public MediaScanCompletedListener(RecordingDeleteTask host) {
        this.host = host;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        try {
            try {
                // If the delete throws RecoverableSecurityException, a delete request for this one
                // URI is launched with REQUEST_DELETE so the user can confirm, and mediaDeleted is
                // left unchanged.
                int deleteCount = MediaDeleter.deleteMedia(((RecorderFragment) ((SslDialogListener) host.w).owner).getSafeContext().getContentResolver(), uri);
                ((RecorderFragment) ((SslDialogListener) host.w).owner).mediaDeleted = deleteCount > 0;
            } catch (RecoverableSecurityException rse) {
                // ask the user for permission to delete the media item
                PendingIntent pendingIntent =
                        MediaStore.createDeleteRequest(((RecorderFragment) ((SslDialogListener) host.w).owner).getSafeContext().getContentResolver(),
                                (List<Uri>) Arrays.asList(uri));
                ((RecorderFragment) ((SslDialogListener) host.w).owner).startIntentSenderForResult(pendingIntent.getIntentSender(), RecorderFragment.REQUEST_DELETE, null,
                        0, 0, 0, null);
                rse.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
