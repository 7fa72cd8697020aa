/*
 * Names the two channel kinds, RadioChannel and FavoriteChannel.
 */
package app.audiofocus;

public enum ChannelType {
    RadioChannel,
    FavoriteChannel;
}
