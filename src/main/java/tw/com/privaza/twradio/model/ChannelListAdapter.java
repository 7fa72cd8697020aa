/*
 * Feeds an expandable list of channel groups: group i is named by groupNames.get(i), and its
 * children are the RadioChannel entries in channelLists.get(i). These two static lists are shared
 * by every adapter instance, and reload() clears and refills them in the same order from the
 * database. getChildView rebuilds each row's favorite tag and icon from
 * FavoriteChannelAdapter.favoriteChannels, shows the program button only for IDs in
 * ChannelProgramCache.favoriteIds, and splits the channel name into title and category. Clicks go
 * to two ChannelButtonListener objects that read the tags set here. reload() does not notify
 * observers itself.
 */
package tw.com.privaza.twradio.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.compat.DatabaseHelper;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.controller.FavoriteChannel;
import tw.com.privaza.twradio.controller.RadioChannel;
import app.ui.BaseThemedFragment;

public final class ChannelListAdapter extends BaseExpandableListAdapter {
    public final Context context;
    /**
     * Parallel to channelLists by index; if the two differ in length, getChildrenCount and the
     * catch in getGroupView absorb the difference.
     */
    public static ArrayList groupNames = new ArrayList();
    public static ArrayList channelLists = new ArrayList();
    /**
     * Written by ChannelButtonListener with the group index of the last row marked as a favorite;
     * starts at -1.
     */
    public static int pendingIndex = -1;
    public static int lastGroupIndex = -1;
    /**
     * Shared by all rows: mode 0 serves the favorite button and mode 1 the program list button.
     */
    public final ChannelButtonListener favoriteListener = new ChannelButtonListener(this, 0);
    public final ChannelButtonListener channelListener = new ChannelButtonListener(this, 1);

    public ChannelListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((List) channelLists.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Context ctx = this.context;
        View v0;
        ChannelItemHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService("layout_inflater");

            // With a non-null root and no attachToRoot argument, LayoutInflater attaches the item
            // to the new LinearLayout and returns that wrapper, which then serves as the row; the
            // holder's findViewById calls still reach the item's children through it.
            v0 = inflater.inflate(R.layout.expandablelistview_item, new LinearLayout(ctx));

            holder = new ChannelItemHolder(v0);
            v0.setTag(holder);
        } else {
            v0 = convertView;

            holder = (ChannelItemHolder) v0.getTag();
        }

        RadioChannel channel = (RadioChannel) ((List) channelLists.get(groupPosition)).get(childPosition);

        // A null entry leaves the row as freshly inflated or as last bound, with none of its views
        // updated.
        if (channel == null) {
            System.out.println(ctx.getPackageName() + ": tempChannel is null");

            return v0;
        }

        ImageView imagebuttonFavorite;
        TextView cateNameText;
        TextView titleText;
        ImageView progListButton;
        try {
            imagebuttonFavorite = holder.favoriteButton;
            cateNameText = holder.categoryView;
            titleText = holder.titleView;
            progListButton = holder.progListButton;
        } catch (Exception e) {
            e.printStackTrace();
            return v0;
        }

        try {
            // The tag is rebuilt on every bind so a recycled row never keeps the previous
            // channel's state. It defaults to state 2 with its icon and switches to state 1 with
            // the other icon when the channel is in the favorites list; ChannelButtonListener
            // reads this state to choose add or remove.
            imagebuttonFavorite.setTag(new ChannelTag(channel.getChannelID(), 2, groupPosition));
            imagebuttonFavorite.setImageResource(2131231020);
            FavoriteChannel fChannel = FavoriteChannel.getChannelObj(channel.getChannelID());

            // indexOf relies on FavoriteChannel.equals to match the object returned by
            // getChannelObj.
            int favIndex = FavoriteChannelAdapter.favoriteChannels.indexOf(fChannel);
            if (favIndex >= 0) {
                imagebuttonFavorite.setTag(new ChannelTag(channel.getChannelID(), 1, groupPosition));
                imagebuttonFavorite.setImageResource(2131231019);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return v0;
        }

        try {
            progListButton.setVisibility(View.INVISIBLE);

            // The lookup uses the trimmed ID, but the tag keeps the ID as stored; the button stays
            // invisible when the set is null or empty.
            if (ChannelProgramCache.favoriteIds != null
                    && ChannelProgramCache.favoriteIds.size() > 0
                    && ChannelProgramCache.favoriteIds.contains(channel.getChannelID().trim())) {
                progListButton.setVisibility(View.VISIBLE);
                progListButton.setTag(channel.getChannelID());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            titleText.setText("Unknown");
            cateNameText.setText("");

            String channelNameString = channel.getChannelName();
            if (channelNameString != null) {
                // Both checks are needed because split drops trailing empty parts. "ABC-News" with
                // type "C" gives title "ABC" and category "News.", and "A-B-C" gives "A" and "B".
                // "ABC-" splits to one part and falls to the else branch, showing "ABC". A name
                // with no dash is shown whole.
                int dashIndex = channelNameString.indexOf("-");
                String[] nameParts = channelNameString.split("-");
                if (dashIndex >= 0 && nameParts.length > 1) {
                    String channelType = channel.getChannelType();
                    titleText.setText(nameParts[0]);
                    cateNameText.setText(String.format("%s%s", nameParts[1], channelType.equals("C") ? "." : ""));
                } else {
                    String channelType = channel.getChannelType();
                    titleText.setText(channelNameString.replace("-", ""));
                    cateNameText.setText(channelType.equals("C") ? "." : "");
                }
            }

            imagebuttonFavorite.setOnClickListener(this.favoriteListener);
            progListButton.setOnClickListener(this.channelListener);
            // 套用列的邊框樣式
            BaseThemedFragment.applyBorderStyle(ctx, holder.itemLayout, channel.getChannelID());
        } catch (Exception e) {
            // Any exception in this block, including a null channel type or a failure in
            // applyBorderStyle, replaces the title with the no_channel_display text and clears the
            // category.
            titleText.setText(v0.getResources().getString(R.string.no_channel_display));
            cateNameText.setText("");
            e.printStackTrace();
        }

        return v0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null or empty channelLists gives 0 for every group.
        if (channelLists != null && channelLists.size() > 0) {
            try {
                // A group past the end of the channel lists has no children.
                return ((List) channelLists.get(groupPosition)).size();
            } catch (IndexOutOfBoundsException e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Reports -1 only if groupNames is null; reload clears it in place rather than replacing
        // it.
        return groupNames != null ? groupNames.size() : -1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Context ctx = this.context;
        View v0 = convertView;
        GroupItemHolder holder;

        ImageView groupIcon;
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService("layout_inflater");
                // Unlike getChildView, this inflates against the parent without attaching, so the
                // returned view is the group item itself.
                v0 = inflater.inflate(R.layout.expandablelistview_group_item, parent, false);

                holder = new GroupItemHolder(v0);
                v0.setTag(holder);
            } else {
                holder = (GroupItemHolder) v0.getTag();
            }

            holder.titleView.setText((CharSequence) groupNames.get(groupPosition));

            // Builds the count title, a space, then the group's channel count; for example, 12
            // channels gives "<title> 12". If channelLists has no entry for this group, the catch
            // returns the row with only its title updated, and a failed inflation returns null.
            String subtitle = String.format(Locale.getDefault(), "%s %s"
                    , ctx.getResources().getString(R.string.channel_counts_title)
                    , ((List) channelLists.get(groupPosition)).size());

            holder.subtitleView.setText(subtitle);
            groupIcon = holder.groupIcon;
        } catch (Exception e) {
            e.printStackTrace();
            return v0;
        }

        try {
            if (isExpanded) {
                // The icon and a "groupUp" or "groupDown" tag follow isExpanded on every bind, so
                // recycled group rows match their current state.
                groupIcon.setImageResource(2131230897);
                groupIcon.setTag("groupUp");
            } else {
                groupIcon.setImageResource(2131230896);
                groupIcon.setTag("groupDown");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // 重新載入群組名稱與各群組的頻道
    public void reload() {
        Context ctx = this.context;
        // With no context nothing is cleared, so the lists keep their old content.
        if (ctx == null) return;

        try {
            groupNames.clear();
            DatabaseHelper.loadGroupNames(ctx, groupNames);
            // A failure in loadGroupNames returns before this line, leaving the old channel lists
            // beside a possibly partial name list.
            channelLists.clear();

            // One database handle, closed by try-with-resources after the loop, serves every
            // group. Lists are appended in name order, so index i of both lists refers to the same
            // group. A failure mid-loop leaves channelLists shorter than groupNames.
            try (SQLiteDatabase db = DatabaseHelper.openDatabase(ctx)) {
                for (String groupName : (ArrayList<String>) groupNames) {
                    ArrayList channels = DatabaseHelper.getChannelsByGroup(db, groupName);
                    channelLists.add(channels);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // Refreshed after the lists so the program buttons match the new data; it is skipped
            // when the group names fail to load, and a failure here is only logged.
            ChannelProgramCache.initCache(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
