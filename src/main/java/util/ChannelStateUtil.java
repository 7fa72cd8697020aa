package util;

/**
 * The favourite state of a channel-list row, as kept in its ChannelTag: 1 = favourite,
 * 2 = not a favourite yet.
 */
public final class ChannelStateUtil {

    /**
     * Compare a row's state with 1 (favourite) or 2 (not yet).
     */
    public static boolean matches(int state, int expected) {
        return state == expected;
    }
}
