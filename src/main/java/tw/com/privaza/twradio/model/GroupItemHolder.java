/*
 * Caches the title, subtitle and expand icon views of one group header, which
 * ChannelListAdapter.getGroupView keeps as the row's tag and fills on each bind.
 */
package tw.com.privaza.twradio.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.privaza.twradio.R;

public final class GroupItemHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView groupIcon;

    public GroupItemHolder(View v) {
        this.titleView = (TextView) v.findViewById(R.id.textViewGroupTitle);
        this.subtitleView = (TextView) v.findViewById(R.id.textViewGroupSubtitle);
        this.groupIcon = (ImageView) v.findViewById(R.id.imageViewGroup);
    }
}
