package app.ui;

/**
 * The tag of a channel row's favourite icon: the row's position, the channel id, and whether the
 * channel is a favourite ("selected") or not ("unselected").
 */
public final class FavoriteTag {
    public final int position;
    public final String channelId;
    /**
     * Held as a string, "selected" or "unselected", not as a boolean.
     */
    public final String state;

    public FavoriteTag(int position, String channelId, String state) {
        this.position = position;
        this.channelId = channelId;
        this.state = state;
    }
}
