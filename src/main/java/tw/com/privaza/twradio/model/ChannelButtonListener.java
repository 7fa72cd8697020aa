/*
 * Handles clicks on the two buttons of a channel list row. One instance per mode is shared by
 * every row of a ChannelListAdapter, so all per-row data comes from the clicked view's tag. Mode 0
 * flips a row between tag state 2 and state 1: it swaps the icon, saves or removes the favorite
 * through FavoriteChannelStore, adds to the shared FavoriteChannelAdapter.favoriteChannels list,
 * and then sends code 2 to MainActivity. Any other mode opens the program page for the channel ID
 * held in the view's tag.
 */
package tw.com.privaza.twradio.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.compat.DatabaseHelper;
import app.ui.ProgramPageTask;
import app.util.FavoriteChannelStore;
import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.RadioApplication;
import tw.com.privaza.twradio.controller.FavoriteChannel;
import tw.com.privaza.twradio.controller.RadioChannel;
import util.ChannelStateUtil;

/**
 * 收藏按鈕 & 節目表按鈕，以 mode 分辨。
 *   mode 0 = 收藏按鈕
 *   mode 1 = 節目表按鈕
 */
public final class ChannelButtonListener implements View.OnClickListener {

    /**
     * 0 selects the favorite toggle; any other value takes the program page branch.
     */
    public final int mode;
    public final ChannelListAdapter owner;

    public ChannelButtonListener(ChannelListAdapter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0: {
                try {
                    ImageView imageButtonFavorite = (ImageView) v;
                    ChannelTag tag = (ChannelTag) imageButtonFavorite.getTag();
                    // ChannelListAdapter gives state 2 to rows not found in the favorites list, so
                    // this branch adds the favorite, while the else branch undoes state 1.
                    boolean favChecked = ChannelStateUtil.matches(tag.state, 2);
                    String channelId = tag.channelId;
                    try {
                        if (favChecked) {
                            imageButtonFavorite.setImageResource(2131231019);
                            // groupIndex is the row's group position, so for tags built by
                            // ChannelListAdapter it is at least 0 and the check below passes; the
                            // static is not reset here.
                            ChannelListAdapter.pendingIndex = tag.groupIndex;
                            tag.state = 1;
                            imageButtonFavorite.setTag(tag);

                            Context context = this.owner.context;
                            RadioChannel ch = DatabaseHelper.getRadioChannel(context, channelId);

                            // With no stored channel, the icon and tag still change and message 2
                            // is still sent, but nothing is saved or added to the shared list.
                            if (ch != null) {
                                FavoriteChannelStore.addFavorite(context, ch);
                                FavoriteChannel fch = FavoriteChannelStore.findFavorite(context, ch.getChannelID());
                                if (ChannelListAdapter.pendingIndex >= 0) {
                                    FavoriteChannelAdapter.favoriteChannels.add(fch);
                                }
                            }
                        } else {
                            imageButtonFavorite.setImageResource(2131231020);
                            tag.state = 2;
                            imageButtonFavorite.setTag(tag);
                            Context context = this.owner.context;
                            FavoriteChannelStore.removeFavorite(context, channelId);
                        }

                        MainActivity.sendHandlerMessage(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default: {
                Context ctx1 = this.owner.context;
                RadioApplication.showCenteredShortToast(ctx1, ctx1.getString(R.string.please_wait));
                // Reads the channel ID that ChannelListAdapter sets as the tag when it makes the
                // program button visible; a null tag throws here, outside any catch.
                String channelId1 = v.getTag().toString();
                Context ctx2 = this.owner.context;
                RadioApplication.scheduleDelayed(new ProgramPageTask(ctx2, channelId1, 15), 0L);
                break;
            }
        }
    }
}
