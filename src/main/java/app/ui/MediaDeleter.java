/*
 * Deletes the content at a media URI through the given resolver and returns the number of rows
 * removed.
 */
package app.ui;

import android.content.ContentResolver;
import android.net.Uri;

public abstract class MediaDeleter {

    public static int deleteMedia(ContentResolver resolver, Uri uri) {
        return resolver.delete(uri, null);
    }

}
