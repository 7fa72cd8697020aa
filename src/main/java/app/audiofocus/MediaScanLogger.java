/*
 * Media scanner client that only prints to standard output when the scanner connects and when a
 * scan finishes, giving the scanned path and the URI it produced.
 */
package app.audiofocus;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanLogger implements MediaScannerConnection.MediaScannerConnectionClient {

    @Override
    public final void onMediaScannerConnected() {
        System.out.println("onMediaScannerConnected");
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        System.out.println("onScanCompleted path:" + path + " ,uri:" + uri);
    }
}
