/*
 * Shows channels as an expandable list of groups, backed by a ChannelListAdapter whose group
 * names, channel lists and saved positions are static fields shared by all instances.
 * onSaveInstanceState writes those statics into the bundle, and onActivityCreated reads them back,
 * rebuilds the adapter when there are no groups and calls refreshChannelList to attach it and
 * restore the open group and selected child. A child click stores its position and schedules a
 * ChannelPlayTask; a group click leaves at most that group open and flips its arrow icon.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.grandcentrix.tray.core.ItemNotFoundException;

import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.RadioApplication;
import tw.com.privaza.twradio.controller.NetworkChangeReceiver;
import tw.com.privaza.twradio.controller.RadioChannel;
import tw.com.privaza.twradio.model.ChannelListAdapter;
import tw.com.privaza.twradio.model.ChannelProgramCache;
import app.prefs.AppPreferences;
import net.grandcentrix.tray.PreferenceStore;
import app.audiofocus.ChannelType;

public class ChannelFragment extends BaseThemedFragment
        implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Created in onCreate and replaced in onActivityCreated whenever the shared group list is null
     * or empty; onResume creates one only if it is still null.
     */
    public ChannelListAdapter adapter;
    /**
     * Stays null until onCreateView finds the list, so refreshChannelList checks it before use.
     */
    public ExpandableListView listView = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps adapter and listView when the configuration changes instead
        // of recreating the fragment.
        setRetainInstance(true);
        adapter = new ChannelListAdapter(getSafeContext());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_channel, container, false);
        try {
            listView = rootView.findViewById(R.id.channelExpandableListView);

            listView.setTextFilterEnabled(true);

            // With the default indicator removed, the arrow shown is the ImageView that
            // onGroupClick switches.
            listView.setGroupIndicator(null);
            listView.setOnGroupClickListener(this);
            listView.setOnChildClickListener(this);
        } catch (Exception e) { e.printStackTrace(); }
        System.out.println("ChannelFragment onCreateView");
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Keys match those written in onSaveInstanceState: groupPosition goes into
            // pendingIndex and childPosition into lastGroupIndex, the same pairing onChildClick
            // uses.
            if (savedInstanceState != null) {
                if (adapter == null)
                    adapter = new ChannelListAdapter(getSafeContext());
                try {
                    ChannelListAdapter.groupNames = savedInstanceState.getStringArrayList("categorys");
                    ChannelListAdapter.channelLists = (ArrayList) savedInstanceState.getSerializable("channels");
                    ChannelProgramCache.favoriteIds = (HashSet) savedInstanceState.getSerializable("channelProgramList");
                    ChannelListAdapter.pendingIndex = savedInstanceState.getInt("groupPosition");
                    ChannelListAdapter.lastGroupIndex = savedInstanceState.getInt("childPosition");
                } catch (Exception e) { e.printStackTrace(); }
            }

            // A null and an empty group list are handled alike with a fresh adapter and reload. If
            // that throws a NullPointerException, the handler tries the same steps once more.
            try {
                // ListView data initialization
                if (ChannelListAdapter.groupNames == null) {
                    adapter = new ChannelListAdapter(getSafeContext());
                    adapter.reload();
                } else if (ChannelListAdapter.groupNames.size() == 0) {
                    adapter = new ChannelListAdapter(getSafeContext());
                    adapter.reload();
                }
            } catch (NullPointerException npe) {
                adapter = new ChannelListAdapter(getSafeContext());
                adapter.reload();
                npe.printStackTrace();
            }

            refreshChannelList(true);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * With no groups it only shows a toast, the phone-time message when the stored tokenInvalid
     * flag is true and the no-channel one otherwise, and returns. With groups but isVisibleToUser
     * false it returns without touching the view.
     */
    public final void refreshChannelList(boolean isVisibleToUser) {

        try {
            System.out.println("refreshChannelExpandableListView");
            String zone;
            PreferenceStore pToNow;

            if (ChannelListAdapter.groupNames == null || ChannelListAdapter.groupNames.size() == 0) {
                boolean needToFix = AppPreferences.getStore(getSafeContext()).getBoolean("tokenInvalid", false);
                if (needToFix)
                    RadioApplication.showLongToast(getSafeContext(), R.string.phone_time_incurr);
                else
                    RadioApplication.showLongToast(getSafeContext(), R.string.no_channel_display);
                return;
            } else if (!isVisibleToUser)
                return;

            if (listView != null && adapter != null)
                listView.setAdapter(adapter);

            // a single group: expand and select it
            if ((ChannelListAdapter.groupNames != null && ChannelListAdapter.groupNames.size() == 1) || (listView != null && listView.getCount() == 1)) {
                if (listView != null) {
                    if (!listView.isGroupExpanded(0))
                        listView.expandGroup(0);
                    listView.setSelectedGroup(0);
                }
            } else {
                // restore the saved position only if the country has not changed
                try {
                    zone = AppPreferences.getCountry(getSafeContext());
                    pToNow = AppPreferences.getStore(getSafeContext());
                    String playZoneInCache = null;

                    try {
                        playZoneInCache = pToNow.getString("PlayCountry");
                    } catch (ItemNotFoundException e) {
                        // no country stored yet
                    }

                    // The saved position is restored only when both indexes are non-negative and
                    // the current country equals the stored PlayCountry. For example, pendingIndex
                    // 2 and lastGroupIndex 5 with matching countries collapse every group, expand
                    // group 2 and select its sixth child. A missing PlayCountry leaves the string
                    // null, so equals fails and the values are only printed.
                    if (listView != null &&
                            ChannelListAdapter.pendingIndex >= 0 && ChannelListAdapter.lastGroupIndex >= 0 &&
                            zone.equals(playZoneInCache)) {

                        // 1. collapse all expanded groups
                        for (int groupPosition = 0; groupPosition < ChannelListAdapter.groupNames.size(); groupPosition++) {
                            if (listView.isGroupExpanded(groupPosition))
                                listView.collapseGroup(groupPosition);
                        }

                        // 2. expand the saved group
                        listView.expandGroup(ChannelListAdapter.pendingIndex, true);

                        // 3. select the saved child
                        listView.setSelectedChild(ChannelListAdapter.pendingIndex, ChannelListAdapter.lastGroupIndex, true);
                    }
                    else {
                        System.out.println("-----------------");
                        System.out.println(listView); // class ExpandableListView
                        System.out.println(ChannelListAdapter.pendingIndex);
                        System.out.println(ChannelListAdapter.lastGroupIndex);
                        System.out.println(zone);
                        System.out.println(playZoneInCache == null ? "" : playZoneInCache);
                        System.out.println("-----------------");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * The values come from static fields, so the bundle holds whatever any instance last set;
     * channelProgramList stores ChannelProgramCache.favoriteIds.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {

        try {
            outState.putStringArrayList("categorys", ChannelListAdapter.groupNames);
            outState.putSerializable("channels", ChannelListAdapter.channelLists);

            outState.putSerializable("channelProgramList", ChannelProgramCache.favoriteIds);
            outState.putInt("groupPosition", ChannelListAdapter.pendingIndex);
            outState.putInt("childPosition", ChannelListAdapter.lastGroupIndex);
            System.out.println("onSaveInstanceState-ChannelFragment");

        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Reloads and notifies on every resume, creating the adapter first if it is null.
     */
    @Override
    public final void onResume() {
        super.onResume();
        try {
            if (adapter == null)
                adapter = new ChannelListAdapter(getSafeContext());
            adapter.reload();
            adapter.notifyDataSetChanged();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Looks up the clicked RadioChannel in the shared channelLists by group index, then child
     * index, and ignores channels whose name contains *Closed*. Otherwise it stores the position
     * for the next restore and schedules a ChannelPlayTask with delay 600 under the
     * fragmentItemClickProcess key. Returning true in every case consumes the click.
     */
    @Override
    public final boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

        try {
            RadioChannel channel = (RadioChannel) ((List) ChannelListAdapter.channelLists.get(groupPosition)).get(childPosition);
            if (channel.getChannelName().contains("*Closed*")) {
                // do nothing
            } else {

                ChannelListAdapter.pendingIndex = groupPosition;
                ChannelListAdapter.lastGroupIndex = childPosition;

                final Context ctx = getSafeContext();
                final String cId = channel.getChannelID();
                final ChannelType ct = ChannelType.RadioChannel;
                int networkType = NetworkChangeReceiver.DEFAULT_VALUE;
                RadioApplication.scheduleReplacing(
                        new ChannelPlayTask(6, ctx, ct, cId),
                        600, "fragmentItemClickProcess");
            }
        } catch (Exception e) { e.printStackTrace(); }
        return true;
    }

    /**
     * Handles expansion itself and returns true so the list's own toggling does not run. All other
     * groups are collapsed first, so at most this one stays open.
     */
    @Override
    public final boolean onGroupClick(ExpandableListView parent, final View v, int groupPosition, long id) {

        try {

            // collapse all groups, BUT don't collapse this one
            int count = 0;
            while (count < ChannelListAdapter.groupNames.size()) {
                if (count != groupPosition)
                    parent.collapseGroup(count);
                count = count + 1;
            }

            ImageView mIcon = v.findViewById(R.id.imageViewGroup);

            try {
                // The tag holds the state: groupUp means expanded, so the click collapses the
                // group and sets groupDown; any other tag expands it with animation and sets
                // groupUp. A null tag throws here, the exception is printed, and this group stays
                // as it was.
                if (mIcon.getTag().equals("groupUp")) {
                    // group UP; so, it want 'do collapse'
                    parent.collapseGroup(groupPosition);
                    mIcon.setImageResource(2131230896);
                    mIcon.setTag("groupDown");
                } else {
                    // group DOWN; so, it want 'do expand'
                    parent.expandGroup(groupPosition, true);
                    mIcon.setImageResource(2131230897);
                    mIcon.setTag("groupUp");
                }
            } catch (Exception e) { e.printStackTrace(); }

        } catch (Exception e) { e.printStackTrace(); }

        try {
            // Runs even when the toggle failed. Because every other group is collapsed, the flat
            // position groupPosition is this group's row.
            parent.setSelection(groupPosition);
        } catch (Exception e) { e.printStackTrace(); }

        return true;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the flat position to a packed group and child position, prints the pair only
        // for child rows, and consumes the long click.
        long packedPosition = listView.getExpandableListPosition(position);
        int itemType = ExpandableListView.getPackedPositionType(packedPosition);
        int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);

        if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
            System.out.println(groupPosition + "," + childPosition);

        return true;
    }

}
