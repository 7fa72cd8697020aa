/*
 * Looks up the five child views of one channel list row once. ChannelListAdapter keeps the holder
 * as the row's tag and rebinds a recycled row without calling findViewById again. Any id absent
 * from the row leaves its field null.
 */
package tw.com.privaza.twradio.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.privaza.twradio.R;

public final class ChannelItemHolder {
    public final ImageView progListButton;
    public final ImageView favoriteButton;
    public final TextView titleView;
    public final TextView categoryView;
    public final LinearLayout itemLayout;

    public ChannelItemHolder(View v) {
        this.progListButton = (ImageView) v.findViewById(R.id.imagebuttonProgList);
        this.favoriteButton = (ImageView) v.findViewById(R.id.imagebuttonFavorite);
        this.titleView = (TextView) v.findViewById(R.id.textviewTitle);
        this.categoryView = (TextView) v.findViewById(R.id.textviewCategoryName);
        this.itemLayout = (LinearLayout) v.findViewById(R.id.channelListItemLayout);
    }
}
