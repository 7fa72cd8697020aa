/*
 * Fills the search-result list from GlobalSearchActivity.channels and lets each row's star toggle
 * that channel as a favorite. getView binds each row: the hyphen-split channel name, a country
 * name looked up in the activity's parallel code and name arrays, the category, and a star whose
 * tag carries position, channel id and state. onClick reads that tag back to choose a branch.
 * Removing updates FavoriteChannelStore and the shared static
 * FavoriteChannelAdapter.favoriteChannels list. Adding updates both and may insert a
 * ChannelProgram row. Either branch then posts message 8002 through MainActivity.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;

import program.ProgramDao;
import app.util.FavoriteChannelStore;
import tw.com.privaza.twradio.GlobalSearchActivity;
import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.controller.FavoriteChannel;
import tw.com.privaza.twradio.controller.RadioChannel;
import tw.com.privaza.twradio.model.FavoriteChannelAdapter;

public final class ChannelListAdapter extends BaseAdapter implements View.OnClickListener {
    public final Context context;
    public final GlobalSearchActivity searchActivity;
    public final LayoutInflater inflater;

    public ChannelListAdapter(GlobalSearchActivity globalSearchActivity, Context context) {
        searchActivity = globalSearchActivity;
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null channel list counts as empty, so the list shows no rows.
        return searchActivity.channels != null ? searchActivity.channels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return searchActivity.channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GlobalSearchActivity activity = searchActivity;
        ChannelItemHolder holder;
        // A new row is inflated and given a holder in its tag only when no old view is passed in;
        // otherwise the holder stored earlier is reused.
        if (view == null) {
            view = this.inflater.inflate(R.layout.listview_item, null);
            holder = new ChannelItemHolder(view);
            view.setTag(holder);
        } else {
            holder = (ChannelItemHolder)view.getTag();
        }

        // Each nested try only prints its failure; the view is returned either way, holding just
        // the fields set before the failure.
        try {
            // The name is split on each hyphen: "Alpha-Beta" gives title "Alpha" and subtitle
            // "Beta". "Alpha-Beta-Gamma" shows only the first two parts. A name with no hyphen
            // gets an empty subtitle, so a recycled row does not keep its old text.
            String[] nameParts = activity.channels.get(position).getChannelName().split("-");
            ImageView favoriteIcon = holder.favoriteIcon;
            try {
                holder.title.setText(nameParts[0]);
                int partCount = nameParts.length;
                TextView subTitle = holder.subTitle;

                try {
                    if (partCount >= 2) {
                        subTitle.setText(nameParts[1]);
                    } else {
                        subTitle.setText("");
                    }
                    TextView countryName = holder.countryName;
                    String[] countryCodes = GlobalSearchActivity.countryCodes;
                    String[] countryNames = GlobalSearchActivity.countryNames;
                    String countryCode = activity.channels.get(position).getCountryCode();
                    // Show the country name matching the channel's country code, if any
                    try {
                        // The two arrays are matched by index, and the first equal code swaps in
                        // its name. With no match, or if the lookup throws, the raw code itself is
                        // shown.
                        for (int i = 0; i < countryCodes.length; i++) {
                            if (countryCodes[i].equals(countryCode)) {
                                countryCode = countryNames[i];
                                break;
                            }
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                    countryName.setText(countryCode);
                    TextView categoryName = holder.categoryName;
                    String categoryName1 = activity.channels.get(position).getCategoryName();
                    categoryName.setText(categoryName1);
                    String channelID = activity.channels.get(position).getChannelID();
                    // Every row starts as unselected and the scan below may flip it. The reset
                    // matters because a recycled row may still carry the previous channel's
                    // selected icon and tag.
                    favoriteIcon.setOnClickListener(this);
                    // unselected favorite icon
                    favoriteIcon.setImageResource(2131231020);
                    // onClick depends on this tag, so its position, id and state must stay in step
                    // with the icon shown.
                    favoriteIcon.setTag(new FavoriteTag(position, channelID, "unselected"));

                    Iterator it = FavoriteChannelAdapter.favoriteChannels.iterator();
                    
                    while(it.hasNext()) {
                        if (((FavoriteChannel)it.next()).getChannelID().equals(channelID)) {
                            // selected favorite icon
                            favoriteIcon.setImageResource(2131231019);
                            favoriteIcon.setTag(new FavoriteTag(position, channelID, "selected"));
                            break;
                        }
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        ImageView favoriteIcon = (ImageView)view;
        FavoriteTag tag = (FavoriteTag)favoriteIcon.getTag();
        GlobalSearchActivity activity = searchActivity;
        // This is set before the tag is read, so the activity is marked for refresh even when the
        // click returns early below.
        activity.shouldRefreshOnDestroy = true;
        String channelId;
        int pos;
        boolean equals;
        try {
            channelId = tag.channelId;
            pos = tag.position;
            // The stored state picks the branch: "selected" means the channel is already a
            // favorite, and this click removes it.
            equals = tag.state.equals("selected");
        } catch (Exception exc) {
            exc.printStackTrace();
            return;
        }

        try {
            if (equals) {
                // Removing deletes from the store and, as the add path adds, from the in-memory
                // favorites list.
                FavoriteChannelStore.removeFavorite(context, channelId);
                FavoriteChannelAdapter.favoriteChannels.removeIf(favorite -> favorite.getChannelID().equals(channelId));
                favoriteIcon.setImageResource(2131231020);
                favoriteIcon.setTag(new FavoriteTag(pos, channelId, "unselected"));
            } else {
                // The position saved in the tag at bind time is used here, so the channels list
                // must still match that binding when the star is clicked.
                RadioChannel radioChannel = activity.channels.get(pos);
                if (radioChannel != null) {
                    FavoriteChannelStore.addFavorite(context, radioChannel);
                    String channelID = radioChannel.getChannelID();
                    // The entry added to the shared list comes from findFavorite for the same id,
                    // not from the RadioChannel itself.
                    FavoriteChannel favoriteChannel = FavoriteChannelStore.findFavorite(context, channelID);
                    FavoriteChannelAdapter.favoriteChannels.add(favoriteChannel);
                    // A hasProgram value of "None", in any letter case, skips the program table.
                    // Any other value adds a ChannelProgram row holding only the channel id.
                    if (!radioChannel.getHasProgram().equalsIgnoreCase("None")) {
                        String value = radioChannel.getChannelID();
                        SQLiteDatabase database = null;
                        try {
                            database = ProgramDao.openDatabase(context);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("ChannelID", value);
                            database.insert("ChannelProgram", "", contentValues);
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        } finally {
                            if (database != null) {
                                // The close sits in finally, so the handle is released whether the
                                // insert worked or threw.
                                database.close();
                            }
                        }
                    }
                }

                favoriteIcon.setImageResource(2131231019);
                favoriteIcon.setTag(new FavoriteTag(pos, channelId, "selected"));
            }

            try {
                // The message is posted after either branch. A failure to send is printed on its
                // own and does not undo the change above.
                MainActivity.sendHandlerMessage(8002);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
