package app.sort;

import java.util.Comparator;

import tw.com.privaza.twradio.controller.FavoriteChannel;
import tw.com.privaza.twradio.controller.RadioChannel;

/**
 * Orders channel lists by a mode: 6 sorts favourite channels newest first (FavoriteChannel's own
 * order), 7 sorts names and categories by the rules of the Taiwan locale.
 */
public final class ChannelComparator implements Comparator<Object> {
    private final int mode;

    public ChannelComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object first, Object second) {
        // Mode 6 needs FavoriteChannel items and every other mode needs String items; any other
        // element type throws ClassCastException.
        if (mode == 6) {
            return ((FavoriteChannel) first).compareTo((FavoriteChannel) second);
        }
        return compareNames((String) first, (String) second);
    }

    /**
     * Works on plain strings whatever the mode.
     */
    public int compareNames(String first, String second) {
        return RadioChannel.compareTaiwan(first, second);
    }
}
