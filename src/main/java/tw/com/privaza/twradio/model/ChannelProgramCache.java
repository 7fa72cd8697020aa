/*
 * Holds the set of channel IDs that ProgramDao loads; ChannelListAdapter shows a row's program
 * button only when this set contains the row's trimmed ID.
 */
package tw.com.privaza.twradio.model;

import android.content.Context;

import java.util.HashSet;

import program.ProgramDao;

public abstract class ChannelProgramCache {
    public static String[] channelTypes;
    public static String[] channelNames;
    public static HashSet favoriteIds = new HashSet();

    public static void initCache(Context context) {
        try {
            // Clears the set in place so the same object stays shared; a load failure is only
            // logged and leaves the set empty or partly filled.
            if (favoriteIds != null) {
                favoriteIds.clear();
            } else {
                favoriteIds = new HashSet();
            }

            ProgramDao.loadProgramChannelIds(context, favoriteIds);
            System.out.println("---initInstance ChannelProgramList B");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
