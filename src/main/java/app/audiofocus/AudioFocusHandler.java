/*
 * Abstract audio focus change listener that adds no members; subclasses supply onAudioFocusChange.
 */
package app.audiofocus;

import android.media.AudioManager;

public abstract class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
}
