package filter;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks the recordings out of the recorder folder. Type 2, the one RecorderAdapter passes, is
 * the recorder's own format, MP3; other types take every file.
 */
public final class AudioFileFilter implements FileFilter {
    public final int type;

    public AudioFileFilter(int type) {
        this.type = type;
    }

    @Override
    public boolean accept(File file) {
        // Directories and other non-files are never accepted, whatever the type.
        if (!file.isFile()) {
            return false;
        }
        // The extension test ignores case, so ".MP3" also passes.
        return type != 2 || file.getName().toLowerCase().endsWith(".mp3");
    }
}
