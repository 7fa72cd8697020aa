package tw.com.privaza.twradio.model;

/** Per-row favorite/channel-list tag carried by the ChannelListAdapter favorite button. */
public final class ChannelTag {
    /**
     * Tag for a channel-list favorite button. state 1 = favorite, 2 = not favorite.
     */
    public final String channelId;
    public int state;
    /**
     * Index of the group the row belongs to, or -1 if none.
     */
    public int groupIndex = -1;

    public ChannelTag(String channelId, int state, int groupIndex) {
        this.channelId = channelId;
        this.state = state;
        this.groupIndex = groupIndex;
    }
}
