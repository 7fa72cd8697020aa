/*
 * Shows the favorite channels in a draggable list whose data lives in static fields of
 * FavoriteChannelAdapter and ChannelProgramCache rather than in the fragment. onCreate builds the
 * adapter, onCreateView finds the list and makes the host activity its drag callback, and
 * onActivityCreated restores the statics from a saved bundle before attaching the adapter.
 * onResume reloads and redraws the favorites, and onSaveInstanceState writes the same statics back
 * under matching keys. Every step catches its exceptions and only prints them.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;

import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.controller.BaseChannel;
import tw.com.privaza.twradio.controller.DynamicListView;
import tw.com.privaza.twradio.model.ChannelProgramCache;
import tw.com.privaza.twradio.model.FavoriteChannelAdapter;

public class DrapFavoriteChannelFragment
extends BaseThemedFragment {
    public FavoriteChannelAdapter adapter = null;
    public DynamicListView channelListView = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the adapter field across configuration changes instead of
        // being rebuilt with the activity.
        setRetainInstance(true);
        adapter = new FavoriteChannelAdapter(requireActivity());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drap_favorite_channel, container, false);
        try {
            channelListView = (DynamicListView)rootView.findViewById(R.id.draplistview);
            // The host activity must implement DragCallback; if it does not, the list view is
            // already assigned but gets no callback, and the exception is only printed.
            channelListView.setCallback(
                    (DragCallback)
                            requireActivity());
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        System.out.println("DrapFavoriteChannelFragment onCreateView");
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Only a restore from saved state overwrites the statics; the keys match
            // onSaveInstanceState, with "countrysCode" feeding channelTypes and "countrysName"
            // feeding channelNames.
            if (savedInstanceState != null) {
                if (adapter == null) {
                    adapter = new FavoriteChannelAdapter(requireActivity());
                }
                try {
                    FavoriteChannelAdapter.favoriteChannels = (ArrayList)savedInstanceState.getSerializable("favoriteChannels");
                    ChannelProgramCache.favoriteIds = (HashSet)savedInstanceState.getSerializable("channelProgramList");
                    // The copy is pointed at the same restored list object, not read from the
                    // saved "mObjects" entry.
                    FavoriteChannelAdapter.favoriteChannelsCopy = FavoriteChannelAdapter.favoriteChannels;
                    ChannelProgramCache.channelTypes = savedInstanceState.getStringArray("countrysCode");
                    ChannelProgramCache.channelNames = savedInstanceState.getStringArray("countrysName");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // An empty or missing list is rebuilt by a fresh adapter; otherwise the existing
                // list is kept and only the id-to-position map is redone.
                if (FavoriteChannelAdapter.favoriteChannels == null || FavoriteChannelAdapter.favoriteChannels.size() == 0) {
                    adapter = new FavoriteChannelAdapter(requireActivity());
                    adapter.refreshFavoriteItems();
                } else {
                    try {
                        if (adapter.channelIndexMap != null) {
                            adapter.channelIndexMap.clear();
                            // Clearing first drops stale ids; a list of channels A then B gives
                            // the map A's id to 0 and B's id to 1.
                            for (int i = 0; i < FavoriteChannelAdapter.favoriteChannels.size(); ++i) {
                                adapter.channelIndexMap.put(((BaseChannel)FavoriteChannelAdapter.favoriteChannels.get(i)).getChannelID(), i);
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                channelListView.setAdapter(adapter);
            }
            catch (NullPointerException n) {
                adapter = new FavoriteChannelAdapter(requireActivity());
                adapter.refreshFavoriteItems();
                channelListView.setAdapter(adapter);
                n.printStackTrace();
            }
            channelListView.setChoiceMode(1);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // Reloading on each resume makes the list reflect the current favorites every time the
            // fragment comes back into view.
            if (adapter == null) {
                adapter = new FavoriteChannelAdapter(requireActivity());
            }
            adapter.refreshFavoriteItems();
            adapter.notifyDataSetChanged();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        try {
            outState.putSerializable("favoriteChannels", FavoriteChannelAdapter.favoriteChannels);
            outState.putSerializable("channelProgramList", ChannelProgramCache.favoriteIds);
            outState.putSerializable("mObjects", FavoriteChannelAdapter.favoriteChannelsCopy);
            // A null adapter throws here after the first three entries are written, so the two
            // string arrays are not saved in that case.
            outState.putSerializable("mIdMap", adapter.channelIndexMap);
            outState.putStringArray("countrysName", ChannelProgramCache.channelNames);
            outState.putStringArray("countrysCode", ChannelProgramCache.channelTypes);
            System.out.println("onSaveInstanceState-DrapFavoriteChannelFragment");
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
