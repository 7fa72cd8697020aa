package tw.com.privaza.twradio.model;

/** View tag carrying a channelId (favorite button). */
public final class ChannelIdTag {
    /**
     * Channel id for the favorite-list delete button; FavoriteButtonListener casts the button's
     * tag to this.
     */
    public final String channelId;

    public ChannelIdTag(String channelId) {
        this.channelId = channelId;
    }
}
