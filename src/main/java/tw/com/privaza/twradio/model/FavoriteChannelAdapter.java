/*
 * Backs the favorites list view with a static list of favorite channels shared by every instance
 * of this adapter. refreshFavoriteItems reloads that list from FavoriteChannelStore, initialises
 * ChannelProgramCache, rebuilds the channel-ID-to-position map and loads the country code and name
 * arrays into the cache once. getView then reads the list, the cache's favorite IDs and those
 * country arrays to fill each row, so a refresh should come before the list is drawn. getItem and
 * getItemId work through channel IDs rather than channel objects.
 */
package tw.com.privaza.twradio.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.audiofocus.FavoriteDataListener;
import app.util.FavoriteChannelStore;
import tw.com.privaza.twradio.GlobalSearchActivity;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.controller.BaseChannel;
import tw.com.privaza.twradio.controller.FavoriteChannel;
import app.ui.BaseThemedFragment;

public final class FavoriteChannelAdapter extends BaseAdapter implements FavoriteDataListener {
    /**
     * After a refresh this holds the very same list object as favoriteChannels, not a separate
     * copy.
     */
    public static ArrayList<FavoriteChannel> favoriteChannelsCopy = null;
    /**
     * Static, so every adapter instance and any other reader sees the list loaded by the last
     * refresh.
     */
    public static ArrayList<FavoriteChannel> favoriteChannels = new ArrayList<>();
    /**
     * Rebuilt on each refresh; with a duplicated channel ID the later position overwrites the
     * earlier one.
     */
    public final HashMap<String, Integer> channelIndexMap = new HashMap<>();
    /**
     * One listener of each kind is created per adapter and attached to every row; the row is
     * identified through the clicked view's tag.
     */
    public final FavoriteButtonListener addClickListener = new FavoriteButtonListener(this, 0);
    public final FavoriteButtonListener removeClickListener = new FavoriteButtonListener(this, 1);
    public final Context context;

    public FavoriteChannelAdapter(Context ctx){
         context = ctx;
    }
    @Override
    public final void refreshFavoriteItems(){
        Context ctx = this.context;
        // Without a context nothing is reloaded and the previous list stays in place.
        if (ctx == null) {
            System.out.println("------refreshDrapFavoriteDataItems mContext is null");
            return;
        }
        try {
            // Clearing first also empties the list that favoriteChannelsCopy still points to; if
            // the store call then throws, the adapter is left showing an empty list.
            favoriteChannels.clear();
            favoriteChannels= FavoriteChannelStore.getFavoriteChannels(ctx);
            ChannelProgramCache.initCache(ctx);
            FavoriteChannelAdapter.favoriteChannelsCopy = FavoriteChannelAdapter.favoriteChannels;

            // The map is built from scratch so positions match the new list, for example channels
            // [A, B] give {A: 0, B: 1}.
            this.channelIndexMap.clear();
            for (int i = 0; i < favoriteChannels.size(); i++) {
                this.channelIndexMap.put(favoriteChannels.get(i).getChannelID(), i);
            }

            Resources resources = ctx.getResources();
            // Loaded only while the cache fields are null, so the resources are read once per
            // process; channelNames receives the country-name array and channelTypes the
            // country-code array, which getView pairs by index.
            if (ChannelProgramCache.channelNames == null) ChannelProgramCache.channelNames = resources.getStringArray(R.array.countrysName);
            if (ChannelProgramCache.channelTypes == null) ChannelProgramCache.channelTypes = resources.getStringArray(R.array.countrysCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        return favoriteChannels != null && favoriteChannels.size() > 0 ? 	favoriteChannels.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (channelIndexMap == null) return -1;
        try {
            // Positions are checked against the map size, which is smaller than the list size when
            // channel IDs repeat.
            if (this.channelIndexMap.size() == 0 || position < 0 || position >= this.channelIndexMap.size())
                return -1;

            // The item at a position is its channel ID, so the ID found here is normally the
            // position itself: position 1 in [A, B] gives "B", then 1; a missing key or any
            // failure yields -1.
            Integer index = this.channelIndexMap.get(this.getItem(position));
            return index != null ? index : -1L;
        } catch (Exception ex) {
            return -1L;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the channel ID string, not the channel object; getItemId relies on this to look
        // the ID up in the map.
        return favoriteChannels.get(position).getChannelID();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteItemHolder holder;
        View itemView;
        // The labelled block lets a null channel skip all binding and still return the inflated or
        // recycled view.
        bindItem: {
            Context ctx = this.context;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With a non-null root the inflater attaches the layout to the new LinearLayout
                // and returns that wrapper, so the holder searches inside it.
                View inflated = inflater.inflate(R.layout.dynamiclistview_item, new LinearLayout(ctx));
                holder = new FavoriteItemHolder(inflated);
                inflated.setTag(holder);
                itemView = inflated;
            } else {
                holder = (FavoriteItemHolder) convertView.getTag();
                itemView = convertView;
            }

            BaseChannel channel = favoriteChannels.get(position);
            if (channel == null) break bindItem;

            View favoriteButton = holder.favoriteButton;
            TextView subtitleView = holder.subtitleView;
            TextView titleView = holder.titleView;
            ImageView progListButton = holder.progListButton;
            // The tag carries this row's channel ID for the shared click listener.
            favoriteButton.setTag(new ChannelIdTag(channel.getChannelID()));
            holder.favoriteButton.setImageResource(R.drawable.heart_red_dark);

            try {
                // Hidden first because rows are recycled; it is shown, tagged with the channel ID,
                // only when the trimmed ID is among the cache's favorite IDs.
                progListButton.setVisibility(View.INVISIBLE);
                if (ChannelProgramCache.favoriteIds != null && ChannelProgramCache.favoriteIds.size() > 0 &&
                        ChannelProgramCache.favoriteIds.contains(channel.getChannelID().trim())) {
                    progListButton.setVisibility(View.VISIBLE);
                    progListButton.setTag(channel.getChannelID());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                titleView.setText(channel.getChannelName());
                subtitleView.setText("");
                if (channel.getChannelName() != null) {
                    String[] nameParts;
                    // A hyphenated name is split: "Alpha-Beta" shows title "Alpha" and subtitle
                    // "Beta", or "Beta." when the type is "C"; the limit of -1 keeps a trailing
                    // empty part, so "Alpha-" yields an empty subtitle instead of an index error.
                    if (channel.getChannelName().indexOf("-") >= 0) {
                        nameParts = channel.getChannelName().split("-", -1);
                        String channelType = channel.getChannelType();
                        titleView.setText(nameParts[0]);
                        subtitleView.setText(String.format("%s%s", nameParts[1], channelType.equals("C") ? "." : ""));
                    } else
                        subtitleView.setText(channel.getChannelType().equals("C") ? "." : "");
                }

                TextView countryView = holder.countryView;
                String[] countryCodes = ChannelProgramCache.channelTypes;
                String[] countryNameList = ChannelProgramCache.channelNames;
                String country = channel.getCountryCode();
                String[] searchCountryNames = GlobalSearchActivity.countryNames;

                try {
                    // Linear search of the code array; the matching index picks the name from the
                    // name array, and with no match, or arrays not yet loaded, the raw country
                    // code is shown.
                    for (int i = 0; countryCodes.length > i; i++) {
                        if (countryCodes[i].equals(country)) {
                            country = countryNameList[i];
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                countryView.setText(country);
                holder.categoryView.setText(channel.getCategoryName());
                favoriteButton.setOnClickListener(this.addClickListener);
                progListButton.setOnClickListener(this.removeClickListener);
                // Border styling is chosen per channel ID.
                BaseThemedFragment.applyBorderStyle(ctx, holder.itemLayout, channel.getChannelID());
            } catch (Exception ex) {
                // Any failure while binding leaves the row with a placeholder title.
                titleView.setText(itemView.getResources().getString(R.string.no_channel_display));
            }
        }
        return itemView;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are reported as stable only below API level 20.
        return Build.VERSION.SDK_INT < 20;
    }

}
